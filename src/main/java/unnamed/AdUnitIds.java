/*
 * Ad unit identifier strings for ad views. BannerViewPool uses the banner and close identifiers
 * for its pooled views, and the other four cover close-banner, banner, native and interstitial
 * units.
 */
package unnamed;

public class AdUnitIds
{
   public static final String MOPUB_BANNER_AD_UNIT_ID = "YOUR_MOPUB_BANNER_AD_UNIT_ID";
   public static final String MOPUB_CLOSE_AD_UNIT_ID = "YOUR_MOPUB_CLOSE_AD_UNIT_ID";
   public static final String ADMOB_CLOSE_BANNER_AD_UNIT_ID = "YOUR_ADMOB_CLOSE_BANNER_AD_UNIT_ID";
   public static final String ADMOB_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
   public static final String ADMOB_NATIVE_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
   public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
}
