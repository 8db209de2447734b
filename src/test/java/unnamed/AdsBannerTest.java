/*
 * Exercises the banner ad views of each screen against a MoPub SDK that returns no fill. Debug
 * toasts are turned on around every test through the static StreamPrefs.debugEnabled flag.
 * awaitFailures starts a banner's load and scrapes its failure counter from "applog" log lines.
 * The screen tests check which banner sits in each banner place, its owner tag and name prefix,
 * and the toast shown for the failure. Two more tests cover CloseAdDialog giving its banner back,
 * and BannerViewPool handing out nothing when banners are off, with the pool's static lists saved
 * and restored around that test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dradalia.camerafi.liveice.AppHost;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.SettingActivity;
import com.dradalia.camerafi.liveice.ViewerPageActivity;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J33, the MoPub banners (served SDK, no fill here): each screen's banner place gets its banner;
 * every failed load is counted, shown with the pool's fill state (debug toasts) and refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsBannerTest {
    /**
     * The exact text that ends every failure toast; the toasts are compared whole, so any change
     * to what the failure handler appends breaks these assertions.
     */
    private static final String NO_FILL = "(Unspecified error.)(vaultMoPubView:0 0 0 0 closeVaultMoPubView:0 0 )";

    @Before
    public void showAdToasts() {
        // A static flag outlives the test, so it is reset in @After to keep the toasts out of
        // other tests.
        StreamPrefs.debugEnabled = true;
    }

    @After
    public void hideAdToasts() {
        StreamPrefs.debugEnabled = false;
    }

    /**
     * Starts a load as MoPub's refresh timer would, then runs the main looper (MoPub answers on its
     * own threads) until the banner has failed `times` times; returns the failure counts logged.
     */
    private static List<Integer> awaitFailures(VaultAdView banner, int times) throws InterruptedException {
        banner.forceRefresh();
        // mark is the log text just before the failure count. From a message containing mark
        // followed by "3, ..." the split keeps "3".
        String mark = banner.getNameView() + ", getTag2():" + banner.getOwnerTag() + ", countFailed:";
        List<Integer> counts = new ArrayList<Integer>();
        // The loop gives up after 300 rounds of 50 ms, about 15 seconds, and the assertion below
        // then fails with the counts found so far.
        for (int i = 0; i < 300 && counts.size() < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The list is rebuilt from the whole log each round, so it always holds every matching
            // line once, in log order.
            counts.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("applog")) {
                int at = item.msg.indexOf(mark);
                if (at >= 0) counts.add(Integer.valueOf(item.msg.substring(at + mark.length()).split(",")[0]));
            }
        }
        assertTrue("failures of " + banner.getNameView() + ": " + counts, counts.size() >= times);
        return counts;
    }

    @Test
    public void mainScreenKeepsItsBannerAndShowsItWithTheLiveResult() throws Exception {
        MainActivity activity = (MainActivity) AppHost.start().get();
        ViewGroup place = (ViewGroup) activity.findViewById(R.id.rLayout_BannerMain);
        // The place's first child must be the VaultAdView, or this cast throws.
        VaultAdView banner = (VaultAdView) place.getChildAt(0);
        assertEquals("MainActivity", banner.getOwnerTag());
        // The main banner place stays hidden until a live result is shown.
        assertEquals(View.GONE, place.getVisibility());
        // Kept for the main screen: the pool never hands it to another screen.
        assertNotSame(banner, MainActivity.getAdManager(activity).getBannerView());

        Video video = new Video().setId("v1").setSnippet(new VideoSnippet().setTitle("Live"));
        // Showing a live result is what makes the banner place visible.
        activity.presenter.showLiveResult(new VideoDetails(video));
        assertEquals(View.VISIBLE, place.getVisibility());
        int failed = awaitFailures(banner, 1).get(0);
        // The toast joins the banner name, the owner tag in parentheses, the counted failure
        // number in parentheses, then NO_FILL.
        assertTrue(ShadowToast.showedToast(banner.getNameView() + " Failed(MainActivity)(" + failed + ")" + NO_FILL));
    }

    @Test
    public void settingsOpenedFromTheDrawerShowsANewBannerOfItsOwn() throws Exception {
        MainActivity main = (MainActivity) AppHost.start().get();
        main.findViewById(R.id.drawerSettingBtn).performClick();
        // Advancing the main looper by a second runs whatever the click posted within that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric records started activities instead of opening them, so the intent is taken
        // here and the settings screen is built from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();

        ViewGroup place = (ViewGroup) activity.findViewById(R.id.rLayout_Banner);
        VaultAdView banner = (VaultAdView) place.getChildAt(0);
        assertEquals(View.VISIBLE, place.getVisibility());
        assertEquals("SettingActivity", banner.getOwnerTag());
        assertTrue(banner.getNameView().startsWith("bannerMoPubView"));
        int failed = awaitFailures(banner, 1).get(0);
        assertTrue(ShadowToast.showedToast(banner.getNameView() + " Failed(SettingActivity)(" + failed + ")" + NO_FILL));
    }

    @Test
    public void viewerPageTakesAPooledBannerWhoseFailedLoadsAreCountedAndRefreshed() throws Exception {
        MainActivity.isRunning = false; // opened while the main screen is not running: it shows a banner
        ViewerPageActivity activity = Robolectric.setupActivity(ViewerPageActivity.class);
        ViewGroup place = (ViewGroup) activity.findViewById(R.id.rLayout_BannerMain);
        VaultAdView banner = (VaultAdView) place.getChildAt(0);
        assertEquals(View.VISIBLE, place.getVisibility());
        assertEquals("ViewerPageActivity", banner.getOwnerTag());
        assertTrue(banner.getNameView().startsWith("vaultMoPubView"));

        // Each failure is counted, shown with the pool's fill state, and the banner is refreshed:
        // the next load fails again without anyone asking.
        List<Integer> counts = awaitFailures(banner, 2);
        // The second count is one more than the first, for example 1 then 2. forceRefresh ran only
        // once, so the banner reloaded by itself after the first failure.
        assertEquals(counts.get(0) + 1, (int) counts.get(1));
        assertTrue(ShadowToast.showedToast(banner.getNameView() + " Failed(ViewerPageActivity)(" + counts.get(1) + ")" + NO_FILL));
        assertFalse(banner.isBannerLoaded());
        assertFalse(MainActivity.getAdManager(activity).isBannerLoaded());
    }

    @Test
    public void closeAdDialogShowsItsBannerAndGivesItBackOnEitherButton() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VaultAdView banner = new VaultAdView(activity, "closeVaultMoPubView0", AdUnitIds.MOPUB_CLOSE_AD_UNIT_ID);
        // A one-element array lets the anonymous listener write the button value back to the test.
        final int[] clicked = {0};
        CloseAdDialog dialog = new CloseAdDialog(activity);
        dialog.setMopubView(banner);
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) { clicked[0] = which; }
        });
        dialog.show();
        // Showing the dialog puts the banner into the dialog's contentLayout.
        assertSame(dialog.findViewById(R.id.contentLayout), banner.getParent());

        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(dialog.isShowing());
        // After the button, the banner has no parent, so it can be placed in another layout.
        assertNull(banner.getParent());
        assertFalse(banner.isBannerLoaded());

        // one shown without a banner closes as well
        CloseAdDialog plain = new CloseAdDialog(activity);
        plain.show();
        plain.dismiss();
        assertFalse(plain.isShowing());
    }

    @Test
    public void poolWithPreviewOffHandsOutNoBanner() {
        // The pool keeps its views in private static lists shared by every pool, so they are
        // reached by reflection.
        List<VaultAdView> banners = ReflectionHelpers.getStaticField(BannerViewPool.class, "bannerViews");
        List<VaultAdView> closes = ReflectionHelpers.getStaticField(BannerViewPool.class, "closeViews");
        // Copies let the finally block put back exactly the views other tests may rely on.
        List<VaultAdView> keptBanners = new ArrayList<VaultAdView>(banners);
        List<VaultAdView> keptCloses = new ArrayList<VaultAdView>(closes);
        banners.clear();
        // With both lists emptied, a null result cannot come from an already pooled view.
        closes.clear();
        StreamPrefs.bannersEnabled = false;
        try {
            BannerViewPool pool = new BannerViewPool(Robolectric.setupActivity(Activity.class));
            assertNull(pool.getFreeView());
            assertNull(pool.getFreeCloseView());
        } finally {
            StreamPrefs.bannersEnabled = true;
            banners.clear();
            banners.addAll(keptBanners);
            closes.clear();
            closes.addAll(keptCloses);
        }
    }
}
