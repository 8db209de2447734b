/*
 * Loads Google Mobile Ads banners and an interstitial. loadBanner builds a centred banner inside a
 * layout the caller supplies and keeps no reference to it. The interstitial lives in a field that
 * loadInterstitial must create before requestInterstitial, setupListener or showInterstitial is
 * called.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper
{
   /**
    * Null until loadInterstitial runs; each later call replaces it with a new ad object.
    */
   private InterstitialAd interstitialAd;

   public void loadBanner(final Context contextIn, final String bannerId, final AdSize bannerSize, final RelativeLayout adLayout)
   {
      // Create an ad.
      AdView adView = new AdView(contextIn);
      adView.setAdUnitId(bannerId);
      adView.setAdSize(bannerSize);

      adLayout.addView(adView);
      // addView without parameters gives the child RelativeLayout's default layout parameters, so
      // this cast holds for a RelativeLayout parent.
      RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams)adView.getLayoutParams();
      lParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      adView.setLayoutParams(lParam);
      AdRequest adRequest = new AdRequest.Builder().build();

      // Start loading the ad in the background.
      adView.loadAd(adRequest);
   }

   public void loadInterstitial(final Context contextIn, final String interstitialId)
   {
      // Create and load the interstitial ad.
      interstitialAd = new InterstitialAd(contextIn);
      interstitialAd.setAdUnitId(interstitialId);

      requestInterstitial();
   }

   public void requestInterstitial()
   {
      AdRequest adRequest = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest);
   }

   public void setupListener()
   {
      interstitialAd.setAdListener(new AdListener()
                                   {
                                      // Once setupListener has run, every successful load shows
                                      // the ad at once.
                                      public void onAdLoaded()
                                      {
                                         // Show the interstitial once loaded.
                                         showInterstitial();
                                      }
                                   });
   }

   public void showInterstitial()
   {
      // Does nothing while the ad is still loading or after a failed load.
      if (interstitialAd.isLoaded())
      {
         interstitialAd.show();
      }
   }

   public void onResume(Context contextIn)
   {

   }

   public void onPause(Context contextIn)
   {

   }
}
