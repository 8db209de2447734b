/*
 * Hands each caller a new banner view with a unique name, built outside the shared pool.
 */
package unnamed;

import android.content.Context;

/**
 * The ad provider MainActivity.getAdProvider returns: it makes a new MoPub banner for the screen
 * that asks (the settings screen), apart from the shared pool.
 */
public class VaultAdViewProvider
{
   /**
    * Static so names stay distinct across providers: the first banner is bannerMoPubView0, the
    * next bannerMoPubView1.
    */
   private static int createdCount = 0;

   private final Context context;

   public VaultAdViewProvider(Context context)
   {
      this.context = context;
   }

   /**
    * The new banner starts loading at once.
    */
   public VaultAdView createBannerView()
   {
      String nameView = String.format("bannerMoPubView%d", createdCount++);
      return new VaultAdView(context, nameView, AdUnitIds.MOPUB_BANNER_AD_UNIT_ID);
   }
}
