/*
 * Drives the main screen end to end: watermark picking and dragging, the device monitor thread,
 * the phone's camera preview and its streaming service, the viewer page with its banner, the
 * loading dialog and the shot button. Each test first calls launch, which starts the replacement
 * server, stubs the services the screen binds to, optionally attaches a USB camera and builds the
 * activity. The fields server and mainController are set only there, and tearDown stops that
 * server. Static state on MainActivity, such as its camera object and USB device count, outlives a
 * test, so tests that change it set it back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.liveice.AppHost;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ServerSelectActivity;
import com.dradalia.camerafi.liveice.ViewerPageActivity;
import com.dradalia.camerafi.liveice.builtin.CameraService;
import com.dradalia.camerafi.liveice.builtin.Preview;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dradalia.camerafinative.NativeCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import replacements.ReplacementServer;

/** J27 watermark, J28 built-in camera and tap to focus, J29 device events, J37 viewer page and J41 loading donut, from the main screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PartsMainTest {
    private ReplacementServer server;
    private ActivityController<? extends Activity> mainController;

    /**
     * The order matters: replacements and services must exist, and the USB camera must be
     * attached, before the activity is built, because the screen looks for them while it starts.
     * The controller is kept so a test can later move the activity through its lifecycle.
     */
    private MainActivity launch(boolean withCamera) throws Exception {
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        if (withCamera) AppHost.attachUsbCamera();
        // Binding to the advertising-identifier action is declared unbindable, so any bind to it
        // fails instead of reaching a missing service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        mainController = AppHost.launch();
        return (MainActivity) mainController.get();
    }

    @After
    public void tearDown() {
        // Every test must call launch first; otherwise server is null here. The host setting
        // property is cleared so URLs built in one test don't carry over to the next.
        server.stop();
        System.clearProperty(HostSetting.KEY);
    }

    @Test
    public void galleryImageBecomesTheCamerasWatermarkAndIsDraggedIntoPlace() throws Exception {
        MainActivity main = launch(true);
        Gallery gallery = new Gallery();
        // A 200x50 logo and a 1600x900 photo; only the logo should reach the dialog's list.
        gallery.add(1, image(main, "logo.png", 200, 50));
        gallery.add(2, image(main, "photo.png", 1600, 900));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);

        WatermarkController controller = new WatermarkController(main, main.watermarkImage);
        WatermarkDialog dialog = new WatermarkDialog(main, R.style.CreateDialogTheme);
        dialog.setListener(controller);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.filelist);
        assertEquals(1, list.getAdapter().getCount());   // the photo is too large for a watermark
        // Clicking the only row selects the logo. Progress 50 and the white-text box then set size
        // and look before OK applies them.
        list.getAdapter().getView(0, null, list).performClick();
        ((SeekBar) dialog.findViewById(R.id.seekBarWatermarkImgResizingControl)).setProgress(50);
        ((CheckBox) dialog.findViewById(R.id.the_white_text_watermark_checkbox)).setChecked(true);
        dialog.findViewById(R.id.watermark_dialog_ok_btn).performClick();
        assertFalse(dialog.isShowing());

        WatermarkImage user = MainActivity.cameraFi.getUserWatermark();
        // The 200-pixel-wide logo at progress 50 comes back 100 wide, with opacity 0 after the
        // checkbox was set.
        assertEquals(100, user.getWidth());
        assertEquals(0, user.getOpacity());

        EncodingParams window = main.mainLayout.getWindowInfo();
        View container = (View) main.watermarkImage.getParent();
        // Drops a quarter of the window's height to the right of the preview's left offset. The
        // watermark is centred on the drop point, so its left edge is dropX minus half its width.
        // Its stored position is that screen x taken back into camera pixels: subtract the offset,
        // then divide by zoom.
        int dropX = window.getOffsetX() + window.getHeight() / 4;
        drop(container, dropX, 100);
        float x = main.watermarkImage.getX();
        assertEquals(dropX - main.watermarkImage.getWidth() / 2, x, 1);
        assertEquals((int) ((x - window.getOffsetX()) / window.getZoom()), user.getPosX());

        drop(container, 100000, 100);   // beyond the right edge: kept inside the preview
        // The clamped left edge is the offset plus the window height, minus the 100-camera-pixel
        // watermark width scaled by zoom, so the watermark's right edge stays on the preview.
        assertEquals(window.getHeight() + window.getOffsetX() - (int) (100 * window.getZoom()), main.watermarkImage.getX(), 1);

        // The USB camera stays closed behind the licence gate: a camera given to the controller gets
        // the user watermark where it was dragged.
        NativeCamera camera = new NativeCamera();
        controller.applyUserWatermark(camera);
        // The native camera keeps its pending watermark in a private field, read here by
        // reflection. The expected values are 100 wide, 25 high (the 50-pixel height at the same
        // half scale), the dragged position and 0.
        int[] init = ReflectionHelpers.getField(camera, "userWatermarkInit");
        assertEquals("[100, 25, " + user.getPosX() + ", " + user.getPosY() + ", 0]", java.util.Arrays.toString(init));
    }

    @Test
    public void monitorEndsOnTheCameraAndNativeErrorsBecomeMessages() throws Exception {
        MainActivity main = launch(true);
        VaultDeviceMonitorThread monitor = main.deviceMonitorThread;
        // With a camera attached, the monitor thread must end within five seconds, and state 4 is
        // the state it ends in.
        monitor.join(5000);
        assertEquals(4, monitor.deviceState);

        // The camera CameraFi opened (not started behind the licence gate) reports to the handler
        // MainActivity gave CameraFi.
        NativeCamera uvc = MainActivity.cameraFi.getUVCCamera();
        // The error is raised off the main thread and reported through a handler, so the main
        // looper is idled before reading the toast. The first code keeps error reports enabled;
        // the second shows a retry message and turns them off.
        uvc.raiseError(16777217, "Timer expired");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.warn_network_timer_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCameraFiManager().errorReportEnabled);
        uvc.raiseError(16777218, "Broken pipe");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.warn_network_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(main.getCameraFiManager().errorReportEnabled);
    }

    @Test
    public void withoutACameraTheMonitorPollsUntilStoppedAndATakenPictureFlashes() throws Exception {
        MainActivity main = launch(false);
        VaultDeviceMonitorThread monitor = main.deviceMonitorThread;
        // After 1.5 seconds with no camera, the thread is still polling and the state is still 0.
        Thread.sleep(1500);
        assertTrue(monitor.isAlive());
        assertEquals(0, monitor.deviceState);
        monitor.stopMonitor();
        // Once stopMonitor returns, the thread has ended and the activity has cleared its
        // reference to it.
        assertFalse(monitor.isAlive());
        assertNull(main.deviceMonitorThread);

        // The failed picture of no camera flashes nothing; the library's report of a taken one
        // flashes the overlay white, once.
        View complete = main.findViewById(R.id.imageViewTakePictureComplete);
        // With no camera, takePicture returns false. Waiting 200 ms and idling the looper shows
        // that nothing flashed afterwards.
        assertFalse(MainActivity.cameraFi.takePicture());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(complete.getBackground());
        CameraFi.sendPictureTakefunc(1, true);
        // The success report arrives off the main thread, so this polls for up to 100 × 20 ms = 2
        // s until the overlay gets a background.
        for (int i = 0; i < 100 && complete.getBackground() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0xffffffff, ((ColorDrawable) complete.getBackground()).getColor());
        // The white flash lasts under 200 ms, after which the overlay is hidden again.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, complete.getVisibility());
    }

    @Test
    public void cameraSwitchShowsThePhoneCameraATapFocusesItAndItsServiceStreams() throws Exception {
        // Registers camera id 0 so the phone-camera path has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());   // the phone's own camera
        MainActivity main = launch(true);
        main.findViewById(R.id.imageViewCameraSwitch).performClick();
        assertFalse(main.deviceState.usbCameraMode);
        // The display gives the built-in preview its surface: the camera the settings name opens.
        Preview preview = main.mainLayout.previewView;
        SurfaceView surface = (SurfaceView) preview.getSurfaceView();
        // Robolectric creates no real surface, so each registered holder callback is told by hand
        // that the surface exists, as the display would do.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        Camera camera = CameraHolder.getCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // A tap on the preview must ask the opened camera to autofocus.
        preview.performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // The camera service streams the same camera's frames to it, handing each buffer back.
        CameraService service = Robolectric.buildService(CameraService.class).create().get();
        service.startStreaming(main.mainLayout);
        byte[] frame = {1, 2, 3};
        // A delivered frame must go back to the camera as a callback buffer, so the preview keeps
        // reusing the same buffers.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(frame));
        service.stopStreaming();
        service.release();
        assertFalse(service.isStreaming());
        // Stops the phone camera, since the test opened it itself and nothing else closes it.
        preview.stopCamera();
    }

    @Test
    public void viewerPageShowsTwoWebTabsPlaysTheTabAndWalksBack() throws Exception {
        MainActivity main = launch(true);
        // Clears earlier starts, so the next started activity is the viewer page's intent.
        shadowOf(main).clearNextStartedActivities();
        ActivityLauncher.openViewerPage(main, 1);
        ViewerPageActivity page = Robolectric.buildActivity(ViewerPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        WebView week = (WebView) adapter.getPage(0).getView();
        WebView live = (WebView) adapter.getPage(1).getView();
        // Both tab URLs pass through HostSetting.url, so each tab's loaded URL must equal the
        // string resource run through it.
        String weekUrl = HostSetting.url(main.getString(R.string.viewer_page_week_url));
        assertEquals(weekUrl, shadowOf(week).getLastLoadedUrl());
        assertEquals(HostSetting.url(main.getString(R.string.viewer_page_live_url)), shadowOf(live).getLastLoadedUrl());

        page.findViewById(R.id.imageViewYoutubePlayer).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play button opens the first tab's URL for an external viewer.
        assertEquals(Uri.parse(weekUrl), play.getData());

        shadowOf(week).getWebViewClient().onPageFinished(week, weekUrl);
        // A finished page load makes the banner visible.
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(page, "bannerView")).getVisibility());

        shadowOf(week).pushEntryToHistory(weekUrl);
        shadowOf(week).pushEntryToHistory(weekUrl + "/video");
        // With two history entries the first back press goes back inside the web view. The second
        // has no history left and finishes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // A failed banner load leaves no banner view: a reported URL then shows none.
        ReflectionHelpers.setField(page, "bannerView", null);
        shadowOf(week).getWebViewClient().onPageFinished(week, weekUrl);
    }

    @Test
    public void viewerPageLeftWhileTheMainScreenIsAwayFreesTheSharedBanner() throws Exception {
        MainActivity main = launch(false);
        shadowOf(main).clearNextStartedActivities();
        ActivityLauncher.openViewerPage(main, 1);
        // The main screen is paused before the viewer page is built, so the page runs while the
        // main screen is away.
        mainController.pause();
        ActivityController<ViewerPageActivity> page = Robolectric.buildActivity(ViewerPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View banner = ReflectionHelpers.getField(page.get(), "bannerView");
        assertTrue(banner.getParent() != null);

        page.get().onBackPressed();
        page.pause().stop().destroy();
        // Destroying the page must detach the banner from its layout, so the banner view can be
        // shown elsewhere.
        assertNull(banner.getParent());
    }

    @Test
    public void loadingDonutCountsUpAndOnlyTheStartOneCancelsOnTap() throws Exception {
        MainActivity main = launch(false);
        // Mode 1 is the stopping dialog. The test expects a tap on it to leave the upload in
        // progress, not cancel it.
        main.showProgress("Stopping", 1);
        shadowOf(Looper.getMainLooper()).idle();
        LoadingDialog stopping = (LoadingDialog) ShadowDialog.getLatestDialog();
        DonutProgress donut = (DonutProgress) stopping.findViewById(R.id.donut_progress);
        assertEquals("Stopping", donut.getInnerBottomText());
        donut.performClick();
        assertTrue(main.isUploadProgress());

        // A new progress call dismisses the dialog already showing and shows a fresh one.
        main.showProgress("Connecting", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopping.isShowing());
        LoadingDialog connecting = (LoadingDialog) ShadowDialog.getLatestDialog();
        donut = (DonutProgress) connecting.findViewById(R.id.donut_progress);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // After 200 ms the connecting donut has counted above 0, and a tap on it cancels the
        // connection and closes the dialog.
        assertTrue(donut.getProgress() > 0);
        assertTrue(main.isConnecting());
        donut.performClick();
        assertFalse(connecting.isShowing());
        assertFalse(main.isProgressShowing());
    }

    /**
     * Sends a full drag sequence of start, drop at (x, y) and end, because a drop handler may
     * ignore drops not preceded by a start.
     */
    private static void drop(View container, float x, float y) {
        container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y).build());
        container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
    }

    /**
     * Writes a blank PNG of the given size to the cache directory. It returns the row as path,
     * name, width and height, the order Gallery.add expects.
     */
    private static Object[] image(MainActivity main, String name, int width, int height) throws Exception {
        File file = new File(main.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new Object[] {file.getAbsolutePath(), name, width, height};
    }

    /** The phone's gallery (the host's part): MediaStore image rows. */
    static class Gallery extends ContentProvider {
        private final MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data", "_display_name", "width", "height"});

        void add(long id, Object[] row) {
            // Puts the id in front of the four row values to match the column order.
            rows.addRow(new Object[] {id, row[0], row[1], row[2], row[3]});
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection means every column, as content providers treat it.
            if (projection == null) projection = rows.getColumnNames();
            MatrixCursor result = new MatrixCursor(projection);
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                // With selection arguments, only rows whose display name (column 2) equals the
                // first argument are returned. The selection text itself is ignored.
                if (args != null && !args[0].equals(rows.getString(2))) continue;
                Object[] row = new Object[projection.length];
                // Every value is read back as a string, so width and height reach the caller as
                // text, and a null path or name stays null.
                for (int i = 0; i < projection.length; i++) row[i] = rows.getString(rows.getColumnIndex(projection[i]));
                result.addRow(row);
            }
            return result;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryRowsWithoutPathOrNameAreLeftOutAndAVideoListLooksUpVideos() throws Exception {
        MainActivity main = launch(true);
        // Recorded queries may arrive from a thread other than the test's, so the list is safe for
        // concurrent adds.
        final List<Uri> asked = new CopyOnWriteArrayList<Uri>();
        Gallery gallery = new Gallery() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                asked.add(uri);
                return super.query(uri, projection, selection, args, order);
            }
        };
        Object[] logo = image(main, "logo.png", 200, 50);
        gallery.add(1, logo);
        // Row 2 has no file path and row 3 no display name; the dialog must leave both out and
        // list only the logo.
        gallery.add(2, new Object[] {null, "gone.png", 200, 50});
        gallery.add(3, new Object[] {logo[0], null, 200, 50});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        WatermarkDialog dialog = new WatermarkDialog(main, R.style.CreateDialogTheme);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.filelist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("logo.png", ((MediaItem) list.getAdapter().getItem(0)).name);
        dialog.dismiss();

        // A list made for videos looks its items up among the videos.
        asked.clear();
        ArrayList<MediaItem> clips = new ArrayList<MediaItem>();
        clips.add(new MediaItem(0, "clip.mp4", "/clip.mp4", ""));
        // The final true marks the list as videos. Thumbnails load asynchronously, so the next
        // line polls up to 2 s for the first query URI.
        new MediaThumbnailAdapter(main, R.layout.watermark_dialog_item, clips, true).getView(0, null, list);
        for (int i = 0; i < 100 && asked.isEmpty(); i++) Thread.sleep(20);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, asked.get(0));
    }

    @Test
    public void shotButtonActsOnAUsbCameraAttachedAfterTheScreenWasBuilt() throws Exception {
        MainActivity main = launch(false);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.imageViewShot).performClick();
        // Without a USB device the shot button starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());   // no USB device: the button waits
        AppHost.attachUsbCamera();
        // The camera is attached after the screen was built, so the activity's static USB device
        // count is set by hand. It is reset right after the click so later tests start at 0.
        MainActivity.usbDeviceState = 1;   // the count MainActivity keeps
        main.findViewById(R.id.imageViewShot).performClick();
        MainActivity.usbDeviceState = 0;
        assertEquals(ServerSelectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
