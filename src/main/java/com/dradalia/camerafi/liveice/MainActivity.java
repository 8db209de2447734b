/*
 * Builds the whole camera and broadcast screen in onCreate in a fixed order: library first, then
 * the inherited layout, then the event handler, the library's own create call, and the controllers
 * that depend on one another. Other classes reach it through the static fields cameraFi, instance
 * and context, and read broadcast state through RunState.broadcastActive. onResume and
 * onActivityResult refresh the RTMP URL and the account info so changes made on other screens take
 * effect. Broadcast start and stop requests go to BroadcastController, except that a Facebook live
 * is ended through FacebookApi first.
 */
package com.dradalia.camerafi.liveice;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.liveice.intro.IntroActivity;

import unnamed.ActivityLauncher;
import unnamed.AudioCapturer;
import unnamed.BroadcastActivity;
import unnamed.BroadcastController;
import unnamed.BroadcastRestarter;
import unnamed.CameraSetupChecker;
import unnamed.FacebookApi;
import unnamed.InternalCameraController;
import unnamed.LiveBroadcastPresenter;
import unnamed.LoadingDialog;
import unnamed.LoadingIndicator;
import unnamed.ModeListener;
import unnamed.NativeEventHandler;
import unnamed.RunState;
import unnamed.StreamController;
import unnamed.TakePictureCompleteThread;
import unnamed.VaultDeviceMonitorThread;
import unnamed.WatermarkController;

/**
 * The main camera and broadcast screen. It owns the one CameraFi instance (published as the
 * static cameraFi that the other classes use), creates the parts nothing else creates and joins
 * them: the camera library with the layout's UVC view, its event handler, the built-in camera
 * controller, the stream client, the watermark, the device monitor and the broadcast restarter.
 */
public class MainActivity extends BroadcastActivity {
    /** System property holding the camera-library licence key; none is shipped. */
    public static final String LICENSE_KEY_PROPERTY = "camerafi.licenseKey";
    /** Request code of the settings screen (ActivityLauncher.openSettingsForResult). */
    public static final int SETTINGS_REQUEST = 9000;
    /** Format mask handed to the camera library: keep every video format the camera offers. */
    public static final int ALL_FORMATS = 0xff;

    /**
     * Static so screens and helper threads reach the library without holding the activity; set in
     * onCreate before super.onCreate runs, and onDestroy calls destroy() on it.
     */
    public static CameraFi cameraFi;

    /**
     * Cleared in onDestroy only when it still points at this activity, so a newer instance created
     * before the old one is destroyed keeps its reference.
     */
    public static MainActivity instance;
    public static Context context;
    public static Context appContext;

    /**
     * True only between onResume and onPause.
     */
    public static boolean isRunning = false;
    public static boolean isPremium = false;
    public static boolean licensed = false;
    public static boolean adFree = false;
    /** The camera library starts a USB camera's preview as soon as it is attached. */
    public static boolean canAutoStart = true;
    public static boolean cameraAvailable = false;

    /** Number of USB devices present when the screen was created. */
    public static int usbDeviceState = 0;
    /** Input volume slider value, 0-100 (MenuActivity). */
    public static int inputVolume = 100;
    /** Volume handed to the camera library after each preview start: the slider scaled to 90%. */
    public static int audioVolume = 90;
    public static int baseHubCount = 0;

    public static float previewScale = 1.0f;
    public static float previewOffsetX = 0.0f;
    public static float previewOffsetY = 0.0f;

    public BroadcastController broadcastController;
    public LoadingIndicator loadingIndicator;
    public ImageView recordButton;
    public LiveBroadcastPresenter presenter;
    public VaultDeviceMonitorThread deviceMonitorThread;

    /**
     * Receives the camera library's events; given to cameraFi before create() and returned by
     * getCameraFiManager.
     */
    private NativeEventHandler cameraFiManager;
    private InternalCameraController internalCamera;
    private StreamController streamController;
    private WatermarkController watermarkController;
    private BroadcastRestarter broadcastRestarter;
    private LoadingDialog progressDialog;
    /**
     * -1 while no progress dialog exists, otherwise the mode given to showProgress (0 starting, 1
     * stopping, 2 restarting); isConnecting and isUploadProgress read it.
     */
    private int progressMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        context = this;
        appContext = getApplicationContext();
        // Counts the attached USB devices once, at creation; a missing USB service counts as zero.
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        usbDeviceState = usbManager == null ? 0 : usbManager.getDeviceList().size();
        // Any built-in camera makes isNoDevice false even when no USB camera is attached.
        cameraAvailable = Camera.getNumberOfCameras() > 0;

        // The camera library must exist before the layouts are inflated: they read it.
        CameraFi library = new CameraFi();
        cameraFi = library;

        // The inherited fields read below (shotButton, youtubeController, broadcastState,
        // mainLayout) are used only after the base onCreate has run.
        super.onCreate(savedInstanceState);

        recordButton = shotButton;
        presenter = youtubeController;
        broadcastController = BroadcastController.getInstance();
        loadingIndicator = new LoadingIndicator(this, broadcastState);

        cameraFiManager = new NativeEventHandler(this);
        // Set before create() so the handler is already in place while the library is being
        // created.
        cameraFi.setCameraFiManager(cameraFiManager);
        // a live screen: the library records in VLIVE mode, to cameraFi.RtmpUrl
        cameraFi.setRecLiveMode();
        // The licence key falls back to an empty string when the system property is unset;
        // ALL_FORMATS keeps every video format the camera offers.
        cameraFi.create(this, mainLayout.uvcCameraView, canAutoStart, getString(R.string.app_name),
                getString(R.string.app_name), System.getProperty(LICENSE_KEY_PROPERTY, ""), null, ALL_FORMATS, true, false);
        // RtmpUrl is set again in onResume and after the settings screen returns, so a server
        // chosen elsewhere is used by the next broadcast.
        cameraFi.RtmpUrl = broadcastState.getRtmpUrl();
        // The network camera's streamer opens its encoder through the library created above.
        streamController = new StreamController(this);
        // Built after streamController, which it takes; broadcastRestarter below takes
        // internalCamera in turn, so these three must stay in this order.
        internalCamera = new InternalCameraController(this, streamController);

        mainLayout.setStreamingInterface(this);
        // The built-in camera's preview opens the camera the main layout names, and a tap focuses it.
        mainLayout.previewView.setPreviewCallback(mainLayout);
        mainLayout.previewView.setOnClickListener(mainLayout.clickListener);
        // Every picture the library takes is reported here; a taken one flashes the screen.
        cameraFi.setOnPictureTakeListener(new ModeListener() {
            @Override
            public void onPictureTaken(int action, boolean taken) {
                // A failed picture (taken false) does nothing; action is not used.
                if (taken) new TakePictureCompleteThread(MainActivity.this).start();
            }
        });
        watermarkController = new WatermarkController(this, watermarkImage);
        broadcastRestarter = new BroadcastRestarter(this, internalCamera);
        deviceMonitorThread = new VaultDeviceMonitorThread(this);
        // The monitor thread starts here and is stopped first thing in onDestroy.
        deviceMonitorThread.startMonitor();

        mainLayout.updateWindowInfo();
        mainLayout.updateLayout(deviceState.usbCameraMode);
        initAccountInfo();

        // The main screen's banner place holds its own banner; taking it here also makes the ad
        // pool on the main thread before the intro waits for it.
        View banner = getAdManager(this).getMainBannerView();
        // A View can have only one parent, so the shared banner is detached from wherever it was
        // last placed; addView would otherwise throw IllegalStateException.
        if (banner.getParent() != null) ((android.view.ViewGroup) banner.getParent()).removeView(banner);
        ((android.view.ViewGroup) findViewById(R.id.rLayout_BannerMain)).addView(banner);

        // Only on a fresh start; after a recreate such as a rotation, savedInstanceState is
        // non-null and the intro is not shown again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Integer scaling: inputVolume 100 gives 90, 55 gives 49 (4950 / 100, truncated), 0 gives
        // 0.
        audioVolume = inputVolume * 90 / 100;
        cameraFi.RtmpUrl = broadcastState.getRtmpUrl();
        mainLayout.refreshControls();
        // State 1 while a broadcast is active and 0 otherwise; every other call in this class
        // passes 1.
        mainLayout.updateRecordIcon(RunState.broadcastActive ? 1 : 0);
        // back from the service choice or its sign-in: the drawer shows the account now chosen
        initAccountInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * The volume keys do what More camera settings chose (CameraFi.getVolumeKeyFunction): 0 their
     * usual volume change, 1 take a picture, 2 what the shot button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the first event of a press counts. Held-key repeats, function 0 and any other value
        // fall through to super, so the volume changes as usual.
        if ((keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP || keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN)
                && event.getRepeatCount() == 0) {
            switch (cameraFi.getVolumeKeyFunction()) {
                case 1:
                    cameraFi.takePicture();
                    // Returning true consumes the key, so the system volume stays as it is.
                    return true;
                case 2:
                    shotButton.performClick();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the monitor thread is null-checked; the other parts are expected to have been set
        // up by onCreate.
        if (deviceMonitorThread != null) deviceMonitorThread.stopMonitor();
        stopTimer();
        dismissProgress();
        cameraFi.destroy();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST) {
            // Settings may have changed the server, account, resolution or privacy.
            cameraFi.RtmpUrl = broadcastState.getRtmpUrl();
            // Passes the stored resolution back through its setter, so whatever setResolution does
            // runs with the value the settings screen left.
            broadcastState.setResolution(broadcastState.getResolution());
            mainLayout.updateWindowInfo();
            mainLayout.updateLayout(deviceState.usbCameraMode);
            initAccountInfo();
        }
    }

    // ---- parts --------------------------------------------------------------------------

    /** The app's one ad manager: the banner pool every screen takes its banner from. */
    public static unnamed.VaultAdViewManager getAdManager(Context context) {
        return unnamed.VaultAdViewManager.getInstance(context);
    }

    /** Makes new banners for the screen that asks (settings). */
    public static unnamed.VaultAdViewProvider getAdProvider(Context context) {
        // A new provider on every call, unlike getAdManager, which goes through getInstance.
        return new unnamed.VaultAdViewProvider(context);
    }

    public InternalCameraController getCameraController() {
        return internalCamera;
    }

    public NativeEventHandler getCameraFiManager() {
        return cameraFiManager;
    }

    /** The USB camera's session, started and stopped by the camera library's manager. */
    public InternalCameraController getSessionManager() {
        // Returns the same object as getCameraController.
        return internalCamera;
    }

    public StreamController getStreamClient() {
        return streamController;
    }

    /**
     * Builds a new checker on every call, filled with the device list as it stands at that moment.
     */
    public CameraSetupChecker getCreateDialogOption() {
        // the checker compares the chosen size with the format the camera reports
        CameraSetupChecker checker = new CameraSetupChecker(this, cameraFi);
        checker.setDeviceList(internalCamera.getDeviceList());
        return checker;
    }

    public View getSettingsButton() {
        return findViewById(R.id.main_MenuBtn);
    }

    // ---- state queries ------------------------------------------------------------------

    public boolean isCameraReady() {
        // False while the activity is finishing or while any progress dialog is shown.
        return !isFinishing() && !isProgressShowing();
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /** A start is in progress. */
    public boolean isConnecting() {
        // Only mode 0 counts; isLivePending gives the same answer.
        return isProgressShowing() && progressMode == 0;
    }

    /** A stop is in progress. */
    public boolean isUploadProgress() {
        return isProgressShowing() && progressMode == 1;
    }

    public boolean isDialogShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    public boolean isLiveRunning() {
        return RunState.broadcastActive;
    }

    public boolean isLivePending() {
        return isConnecting();
    }

    public boolean isNetworkAvailable() {
        return checkNetwork();
    }

    /** Neither a USB camera session nor a built-in camera. */
    public boolean isNoDevice() {
        // An open USB camera session makes this false even on a phone with no built-in camera.
        return cameraFi.getUVCCamera() == null && !cameraAvailable;
    }

    // ---- broadcast control --------------------------------------------------------------

    /** Starts (or, with restarting, resumes) the broadcast once an account and a broadcast exist. */
    @Override
    public void onStateChanged(boolean restarting) {
        // Checked in order: with no signed-in account the service choice opens and nothing starts;
        // with an account but no broadcast, a fresh start asks for one through the device dialog,
        // while a restart goes on without one.
        if (!broadcastState.isYoutubeSignedIn() && !broadcastState.isFacebookSignedIn()) {
            ActivityLauncher.openServerSelect(this);
            return;
        }
        if (broadcastState.hasNoBroadcast() && !restarting) {
            showDeviceDialog();
            return;
        }
        broadcastController.startBroadcast(this, deviceState.usbCameraMode, restarting);
    }

    /** The continue dialog was declined or the close-live warning accepted. */
    @Override
    public void onCancelled() {
        // An active broadcast is stopped; otherwise the pending session is dropped and its stored
        // broadcast cleared.
        if (RunState.broadcastActive) stopBroadcast();
        else resetSession(true);
    }

    /** A Facebook live is ended on Facebook first; its answer (SessionLogger) stops the stream. */
    public void stopBroadcast() {
        // Only the Facebook case skips broadcastController here; every other service is stopped at
        // once with restarting false.
        if (broadcastState.isFacebookActive())
            FacebookApi.getInstance().endLiveVideo(this, broadcastState.getAccessToken(), broadcastState.getLiveId(), broadcastState.getFacebookId(), broadcastSession);
        else broadcastController.stopBroadcast(this, deviceState.usbCameraMode, false);
    }

    public void stopLive() {
        stopBroadcast();
    }

    public void stopStreaming(boolean restarting) {
        // Unlike stopBroadcast, this always goes straight to broadcastController, also for
        // Facebook, and passes on the caller's restarting flag.
        broadcastController.stopBroadcast(this, deviceState.usbCameraMode, restarting);
    }

    /** Back to the idle main screen after a live ends or a progress is cancelled. */
    public void resumeLive() {
        // dismissProgress also sets progressMode back to -1, so isConnecting and isUploadProgress
        // turn false.
        dismissProgress();
        RunState.broadcastActive = false;
        mainLayout.updateRecordIcon(1);
        mainLayout.refreshControls();
        initAccountInfo();
    }

    /**
     * After a failed start or a stop: the session ends, and with clear the stored broadcast too. A
     * YouTube broadcast ends through its presenter: its event watch stops, and one whose stream
     * YouTube already saw stop ("ending") is ended there and its result shown.
     */
    public void resetSession(boolean clear) {
        RunState.broadcastActive = false;
        stopTimer();
        // Three cases: clear with Google selected ends the live through the YouTube presenter,
        // clear with any other service resets the stored broadcast, and clear false leaves the
        // broadcast untouched.
        if (clear && broadcastState.isGoogleSelected()) {
            youtubeController.stopLiveChatIfActive();
            youtubeController.requestLiveEnd();
        } else if (clear) broadcastState.resetBroadcast();
        mainLayout.updateRecordIcon(1);
        initAccountInfo();
    }

    /**
     * After a start, or when the side panel's broadcast is deleted: a live whose camera is no
     * longer the one it started with is restarted; the screen is refreshed.
     */
    public void restartIfNeeded() {
        if (RunState.broadcastActive) {
            startTimer();
            // The restarter runs only when the camera mode differs from deviceState.isConnected;
            // when no live is active, the stored broadcast is reset instead.
            if (deviceState.usbCameraMode != deviceState.isConnected) {
                broadcastRestarter.handleBroadcastState();
            }
        } else {
            broadcastState.resetBroadcast();
        }
        mainLayout.updateRecordIcon(1);
        refreshAccountInfo();
        sideLayout.refreshDrawerMenu();
    }

    public void onBroadcastCreated() {
        refreshAccountInfo();
        sideLayout.setVisible_share_text(View.VISIBLE);
    }

    public void onBroadcastComplete() {
        stopBroadcast();
    }

    public void pauseEncoder() {
        sideLayout.closeDrawer();
        // Audio delivery is switched on only while no broadcast runs; during a live the capturer
        // is left as it is.
        if (!RunState.broadcastActive) AudioCapturer.getInstance(cameraFi).setDelivering(true);
    }

    public void switchCamera() {
        // Flips between the USB camera and the built-in camera and lays the screen out for the new
        // mode.
        deviceState.usbCameraMode = !deviceState.usbCameraMode;
        mainLayout.updateLayout(deviceState.usbCameraMode);
    }

    // ---- messages, progress, events -----------------------------------------------------

    public void showError(int error) {
        showMessageResource(error);
    }

    /** mode: 0 starting, 1 stopping, 2 restarting. */
    public void showProgress(final String message, final int mode) {
        // Posted to the UI thread so any thread may call it; an earlier dialog is dismissed first,
        // so at most one is ever shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                progressMode = mode;
                // Only a start (mode 0) passes true as the dialog's third argument.
                progressDialog = new LoadingDialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar, mode == 0);
                progressDialog.show();
                progressDialog.setMessage(message);
                progressDialog.startTimer();
            }
        });
    }

    /**
     * May be called with no dialog present; it then only resets progressMode to -1.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.stopTimer();
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
        progressMode = -1;
    }

    /** Tracks a camera event ("Go", "Stop", "Create", "End"). */
    public void showConfirmDialog(String action) {
        // Shows no dialog; it only forwards the action to sendEvent.
        sendEvent(action);
    }

    public void sendEvent(String action) {
        // Nothing is tracked when the Application object is not an Analytics.
        if (getApplication() instanceof Analytics) {
            Analytics analytics = (Analytics) getApplication();
            analytics.trackCameraEvent(analytics.getTracker(Analytics.TrackerName.APP_TRACKER),
                    deviceState.usbCameraMode, action, broadcastState);
        }
    }

    public void cleanupAds() {
        setBannerVisible(false);
    }

    public void setBannerVisible(boolean visible) {
        View banner = findViewById(R.id.rLayout_BannerMain);
        // adFree hides the banner even when visible is true; a layout without the banner place is
        // ignored.
        if (banner != null) banner.setVisibility(visible && !adFree ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStatus(int status) {
        // Codes 0 and 5 switch the screen to the USB camera, 1 and 6 to the built-in camera, 2 to
        // 4 drive the recording clock, and 7, 10 or any other code do nothing.
        switch (status) {
            case 0:
            case 5:
                deviceState.usbCameraMode = true;
                mainLayout.updateLayout(true);
                break;
            case 1:
            case 6:
                deviceState.usbCameraMode = false;
                mainLayout.updateLayout(false);
                break;
            case 2:
                // Example: 1 h 5 min 9 s reads 01:05:09; %02d pads but never cuts, so 100 hours
                // shows as 100.
                recordingTimeText.setText(String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds));
                break;
            case 3:
                recordingTimeText.setVisibility(View.INVISIBLE);
                break;
            case 4:
                recordingTimeText.setVisibility(View.VISIBLE);
                break;
            case 8:
                mainLayout.updateMicState();
                break;
            case 11:
                // a broadcast was created: go live on it
                broadcastController.startBroadcast(this, deviceState.usbCameraMode, false);
            case 9:
                mainLayout.updateRecordIcon(1);
                initAccountInfo();
                refreshAccountInfo();
                break;
        }
    }
}
