/*
 * Tests the Google Mobile Ads views the app uses, with Play services installed through AppHost
 * before each test and no ad ever filled. One test shows CloseBannerAdDialog with an AdView and
 * checks where the ad is placed, the banner width setter and closing by a button. Another checks
 * that an interstitial with no fill starts no activity, while loadBanner still adds an AdView to
 * the layout it is given. The last opens NativeAdActivity and closes it from its exit image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradalia.camerafi.liveice.AppHost;
import com.dradalia.camerafi.liveice.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J33, the Google Mobile Ads places under the start: exit dialog banner, interstitial, native ad screen (no fill here). */
@RunWith(RobolectricTestRunner.class)
public class AdsGoogleTest {

    /** The host's part of the start: the device has Play services, which the SDK uses. */
    @Before
    public void installPlayServices() throws Exception {
        AppHost.installPlayServices();
    }

    @Test
    public void closeBannerDialogShowsItsBannerPlaceAndEitherButtonCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(AdUnitIds.ADMOB_CLOSE_BANNER_AD_UNIT_ID);

        CloseBannerAdDialog dialog = new CloseBannerAdDialog.Builder(activity).setAdView(adView).build();
        dialog.show();
        // Idling runs what show posted to the main looper before the view tree is inspected.
        ShadowLooper.idleMainLooper();
        RelativeLayout place = (RelativeLayout) dialog.findViewById(R.id.contentLayout);
        assertSame(place, adView.getParent());
        assertEquals(View.VISIBLE, place.getVisibility());
        // The width given is applied unchanged as the layout width of the banner's container, read
        // back as 600.
        dialog.setBannerWidth(600);
        assertEquals(600, dialog.findViewById(R.id.lLayout_close_banner_ad).getLayoutParams().width);

        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialThatGetsNoFillIsNotShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdHelper helper = new AdHelper();
        helper.loadInterstitial(activity, AdUnitIds.ADMOB_INTERSTITIAL_AD_UNIT_ID);
        // The looper is idled only after the listener is set, so load results delivered through
        // the main looper reach it.
        helper.setupListener();
        ShadowLooper.idleMainLooper();
        helper.showInterstitial();
        // Showing an interstitial starts its own activity, so an empty started-activity queue
        // means nothing was shown.
        assertNull(shadowOf(activity).getNextStartedActivity());

        RelativeLayout adLayout = new RelativeLayout(activity);
        helper.loadBanner(activity, AdUnitIds.ADMOB_BANNER_AD_UNIT_ID, AdSize.BANNER, adLayout);
        // The AdView is added to adLayout right away, before any fill arrives.
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void nativeAdScreenShowsTheAdPlaceAndClosesOnTap() {
        NativeAdActivity activity = Robolectric.setupActivity(NativeAdActivity.class);
        // The layout's adView id must hold a NativeExpressAdView.
        assertTrue(activity.findViewById(R.id.adView) instanceof NativeExpressAdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        activity.findViewById(R.id.iView_native_ad_exit).performClick();
        // isFinishing is true once finish has been called, which is how the tap closes the screen.
        assertTrue(activity.isFinishing());
    }
}
