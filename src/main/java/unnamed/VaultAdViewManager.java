/*
 * Lazily created singleton that owns one BannerViewPool, built from the first context passed to
 * getInstance. Most methods forward to the pool. getMainBannerView instead pins one pooled banner
 * for the main screen and moves it between that screen's successive instances.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The app's one ad manager, returned by MainActivity.getAdManager: it keeps the BannerViewPool
 * that the screens take their banners from.
 */
public class VaultAdViewManager
{
   private static VaultAdViewManager instance;

   private final BannerViewPool bannerViewPool;
   /**
    * Taken from the pool on the first request and kept for the manager's lifetime.
    */
   private VaultAdView mainBannerView;

   private VaultAdViewManager(Context context)
   {
      bannerViewPool = new BannerViewPool(context);
   }

   /**
    * The pool's banners are made (and start loading) on the first call, so that call must come
    * from the main thread.
    */
   public static synchronized VaultAdViewManager getInstance(Context context)
   {
      if (instance == null)
      {
         // Later calls return this instance whatever context they pass, so the pool stays bound to
         // the first caller's context.
         instance = new VaultAdViewManager(context);
      }
      return instance;
   }

   /**
    * True once every pooled banner has loaded.
    */
   public boolean isBannerLoaded()
   {
      return bannerViewPool.isAllLoaded();
   }

   /**
    * Which pooled banners hold an ad, e.g. "vaultMoPubView:1 0 1 1 closeVaultMoPubView:0 1 ".
    */
   public String getFillRate()
   {
      return bannerViewPool.describeViews();
   }

   /**
    * A free pooled banner, loaded ones first.
    */
   public VaultAdView getBannerView()
   {
      return bannerViewPool.getFreeView();
   }

   /**
    * The main screen's own banner: taken from the pool once and tagged "MainActivity", so the pool
    * never hands it to another screen; a recreated main screen takes it over from the old one.
    */
   public VaultAdView getMainBannerView()
   {
      if (mainBannerView == null)
      {
         mainBannerView = bannerViewPool.getFreeView();
         mainBannerView.setOwnerTag("MainActivity");
      }
      // A view can have only one parent, so it is detached from the old screen's layout before the
      // caller adds it to the new one; without this, addView would throw IllegalStateException.
      if (mainBannerView.getParent() != null)
      {
         ((ViewGroup) mainBannerView.getParent()).removeView(mainBannerView);
      }
      return mainBannerView;
   }

   /**
    * Shown banners refresh while visible and stop refreshing while hidden.
    */
   public void setVisible(boolean visible)
   {
      bannerViewPool.setAutorefreshEnabled(visible);
   }
}
