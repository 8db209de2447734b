/*
 * Full-screen activity that loads one native express ad, with any video starting muted. It closes
 * when the user taps either the exit image or the background layout. The listeners registered in
 * onCreate only log whether the loaded ad carries video and when playback ends; they do not change
 * the screen.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.dradalia.camerafi.liveice.R;

public class NativeAdActivity extends Activity
{
   /**
    * Log tag shared by the video and ad-load messages.
    */
   private static String TAG = "NATIVE_AD";

   NativeExpressAdView adView;
   VideoController videoController;
   RelativeLayout mainLayout;
   ImageView exitButton;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_native_ad);

      mainLayout = (RelativeLayout) findViewById(R.id.rLayout_native_ad_main);
      mainLayout.setOnClickListener(clickListener);
      exitButton = (ImageView) findViewById(R.id.iView_native_ad_exit);
      exitButton.setOnClickListener(clickListener);

      adView = (NativeExpressAdView) findViewById(R.id.adView);
      // Video options are set before loadAd so that they apply to this request.
      adView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());

      // The same controller is queried later in onAdLoaded, which is why it is kept in a field.
      videoController = adView.getVideoController();
      videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
                                                {
                                                   @Override
                                                   public void onVideoEnd()
                                                   {
                                                      Log.d(TAG, "Video playback is finished.");
                                                      super.onVideoEnd();
                                                   }
                                                });

      // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
      // loading.

      adView.setAdListener(new AdListener()
                           {
                              @Override
                              public void onAdLoaded()
                              {
                                 // hasVideoContent is read only after the load, when the
                                 // controller knows whether the delivered ad has video.
                                 if (videoController.hasVideoContent())
                                 {
                                    Log.d(TAG, "Received an ad that contains a video asset.");
                                 }
                                 else
                                 {
                                    Log.d(TAG, "Received an ad that does not contain a video asset.");
                                 }
                              }
                           });

      AdRequest adRequest = new AdRequest.Builder().build();

      adView.loadAd(adRequest);
   }

   /**
    * This field is initialised with the instance, before onCreate runs, so the listener already
    * exists when onCreate registers it on both views.
    */
   private final View.OnClickListener clickListener = new View.OnClickListener()
   {
      public void onClick(View arg0)
      {
         // Both registered ids finish the activity, so a tap on the background closes it just as
         // the exit image does.
         switch (arg0.getId())
         {
            case R.id.iView_native_ad_exit:
               finish();
               break;
            case R.id.rLayout_native_ad_main:
               finish();
               break;
         }
      }
   };
}
