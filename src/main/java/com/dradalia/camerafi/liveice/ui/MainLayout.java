/*
 * Builds the main camera screen from a layout resource and keeps its controls in step with the
 * stream settings held in the activity's StreamPrefs. initViews finds each child view and routes
 * their clicks to one shared MainViewClickListener. The owner then supplies the side layout, run
 * state, stream callback and broadcast presenter through setters, and the refresh and layout
 * methods read those values. updateWindowInfo computes a preview size from the screen and video
 * dimensions into windowInfo. setLayoutMode reads that size to show one camera full screen and the
 * other as a quarter-size inset, and refreshControls redraws the mic, resolution and privacy icons
 * from the current settings.
 */
package com.dradalia.camerafi.liveice.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.builtin.Preview;
import com.dradalia.widget.UVCCameraTextureView;

import unnamed.AppUtils;
import unnamed.AudioCapturer;
import unnamed.BaseActivity;
import unnamed.EncodingParams;
import unnamed.FrameListener;
import unnamed.LiveBroadcastPresenter;
import unnamed.MainViewClickListener;
import unnamed.RunState;
import unnamed.StreamPrefs;
import unnamed.VaultStateCallback;
import unnamed.VideoResolution;

/**
 * Custom view holding the camera previews and the action-bar controls. Its Context must be a
 * CameraActivity, and updateRecordIcon also casts it to MainActivity. It is also the built-in
 * camera preview's FrameListener: the camera id, the preview size and whether to hide it.
 */
public class MainLayout extends  RelativeLayout implements FrameListener {
    public RelativeLayout actionBar;
    /**
     * Run state whose start and stop calls follow the inset switch and whose idle flag picks the
     * USB mic icon. It must be set through setCurrentState before any of those methods run.
     */
    private RunState currentState;
    private RelativeLayout baseLayout = null;
    /**
     * One listener shared by every clickable child; setYoutubeManager also hands it the broadcast
     * presenter.
     */
    public MainViewClickListener clickListener;
    private Context context;
    public ImageView cameraSwitchButton;
    private ImageView previewImage;
    public UVCCameraTextureView uvcCameraView;
    public Preview previewView;
    private RelativeLayout previewLayout;
    private ImageView selectCameraButton;
    public ImageView connectUsbImage;
    public FrameLayout connectUsbLayout;
    public FrameLayout uvcCameraLayout;
    public FrameLayout internalCamLayout;
    public ImageView resolutionButton;
    public ImageView privacyButton;
    public ImageView micButton;
  public ProgressBar audioProgress;
    private SideLayout sideLayout;
    private TextView timeText;
    private TextView debugText;
    private Button viewLogButton;
    private Button resetLogButton;
    /**
     * Taken from the activity's broadcastState in initViews and read for resolution, privacy,
     * camera facing and frame rate.
     */
    private StreamPrefs settings;
    private VaultStateCallback streamController;
    private LiveBroadcastPresenter youtubeManager;
    /**
     * Preview geometry filled by updateWindowInfo and read by the full-screen and inset methods;
     * getWindowInfo returns this same instance.
     */
    private EncodingParams windowInfo = new EncodingParams();

    public MainLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public void initViews(Context context) {
        // Attaches the inflated children to this view, so the findViewById calls below find them
        // here.
        LayoutInflater.from(context).inflate(R.layout.activity_base_layout, this, true);
        this.clickListener = new MainViewClickListener(context);
        // Throws ClassCastException unless the context is a BaseActivity.
        this.settings = ((BaseActivity) context).broadcastState;
        this.baseLayout = (RelativeLayout) findViewById(R.id.base_relativelayout);
        this.previewImage = (ImageView) findViewById(R.id.imageViewPreView);
        this.previewImage.setOnClickListener(this.clickListener);
        this.previewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPreView);
        this.viewLogButton = (Button) findViewById(R.id.buttonViewLog);
        this.viewLogButton.setOnClickListener(this.clickListener);
        this.resetLogButton = (Button) findViewById(R.id.buttonResetLog);
        this.resetLogButton.setOnClickListener(this.clickListener);
        this.selectCameraButton = (ImageView) findViewById(R.id.imageViewSelectCamera);
        this.selectCameraButton.setOnClickListener(this.clickListener);
        this.cameraSwitchButton = (ImageView) findViewById(R.id.imageViewCameraSwitch);
        this.cameraSwitchButton.setOnClickListener(this.clickListener);
        this.privacyButton = (ImageView) findViewById(R.id.imageViewPrivacy);
        this.privacyButton.setOnClickListener(this.clickListener);
        this.resolutionButton = (ImageView) findViewById(R.id.imageViewResolution);
        this.resolutionButton.setOnClickListener(this.clickListener);
        this.micButton = (ImageView) findViewById(R.id.imageViewMic);
        this.micButton.setOnClickListener(this.clickListener);

      // The audio level bar starts hidden; only the mic-on and USB states show it again.
      audioProgress = (ProgressBar) findViewById(R.id.progressBarAudioinput);
      audioProgress.setVisibility(View.INVISIBLE);

        this.uvcCameraLayout = (FrameLayout) findViewById(R.id.UVCCameraTextureViewLayout);
        this.uvcCameraView = (UVCCameraTextureView) findViewById(R.id.UVCCameraTextureView1);
        this.uvcCameraView.setOnClickListener(this.clickListener);

        this.internalCamLayout = (FrameLayout) findViewById(R.id.InternalcamPreviewLayout);
        this.previewView = (Preview) findViewById(R.id.surfaceViewPreview);
        // Starting visibility: the preview image and time text take no space, while the debug text
        // and log buttons keep their space but are hidden.
        this.previewImage.setVisibility(View.GONE);
        this.debugText = (TextView) findViewById(R.id.textViewDebug);
        this.debugText.setVisibility(View.INVISIBLE);
        this.viewLogButton.setVisibility(View.INVISIBLE);
        this.resetLogButton.setVisibility(View.INVISIBLE);
        this.actionBar = (RelativeLayout) findViewById(R.id.relativeLayoutActionbar);
        this.timeText = (TextView) findViewById(R.id.textViewTime);
        this.timeText.setVisibility(View.GONE);
        this.connectUsbLayout = (FrameLayout) findViewById(R.id.layConnectUSBforFacebook);
        this.connectUsbImage = (ImageView) findViewById(R.id.linkImgConnectUSBforFacebook);
        this.connectUsbImage.setOnClickListener(this.clickListener);
    }

    public void setSideLayout(SideLayout sideLayout ){
        this.sideLayout = sideLayout;

    }
    public void setCurrentState(RunState currentState)
    {
        this.currentState = currentState;
    }
    public void setStreamingInterface(VaultStateCallback streamController) {
        this.streamController = streamController;
    }

    public void setYoutubeManager(LiveBroadcastPresenter youtubeManager)
    {
        this.youtubeManager = youtubeManager;
        // Also passed to the click listener so that its handlers can reach the presenter.
        this.clickListener.setYoutubeController(youtubeManager);

    }

    /**
     * A value of 0 only swaps the icon. When RunState.broadcastActive is off, the preview and side menu
     * are shown and the settings button is hidden while Google or Facebook is active. When it is
     * on, the preview and side menu are hidden. setSideLayout must have been called first.
     */
    public void updateRecordIcon(int recording) {
        if (recording == 0) {
            ((MainActivity) this.context).recordButton.setImageResource(R.drawable.record_c);
        } else if (!RunState.broadcastActive) {
            // Outside a broadcast, an idle Google state shows the ready icon instead of the record
            // one.
            if (this.settings.isGoogleIdle()) {
                ((MainActivity) this.context).recordButton.setImageResource(R.drawable.ready_c);
            } else {
                ((MainActivity) this.context).recordButton.setImageResource(R.drawable.record_c);
            }
            this.previewLayout.setVisibility(View.VISIBLE);
            this.sideLayout.setSideMenuVisibility(View.VISIBLE);
            int btnVisibility = View.INVISIBLE;
            if(!(settings.isGoogleActive() || settings.isFacebookActive()))btnVisibility = View.VISIBLE;
            ((MainActivity) this.context).getSettingsButton().setVisibility(btnVisibility);
        } else {
            ((MainActivity) this.context).recordButton.setImageResource(R.drawable.recording_c);
            this.previewLayout.setVisibility(View.INVISIBLE);
            this.sideLayout.setSideMenuVisibility(View.INVISIBLE);
        }
    }

  public void updateMicState() {
    // A disabled AudioCapturer shows the disabled icon whatever value getCurrentAudio gives.
    int audioIcon = getCurrentAudio();
    if (audioIcon == 0 || AudioCapturer.getInstance(MainActivity.cameraFi).isAudioDisabled()) {
      showMicDisabled();
    } else if (audioIcon == 1) {
      // With value 1, an idle run state tries the USB mic, which falls back to the disabled icon
      // when none is usable; otherwise the capturer is restarted as for value 2.
      if (currentState.idle) {
        showMicUsb();
      } else {
        showMicOn();
      }
    } else if (audioIcon == 2) {
      showMicOn();
    }
  }

    public void showMicDisabled() {
      this.audioProgress.setVisibility(View.INVISIBLE);
        this.micButton.setImageResource(R.drawable.mic_disable);
        // The tag records the state shown: 1 disabled, 2 USB, 3 on.
        this.micButton.setTag(Integer.valueOf(1));
    }

    public void showMicOn() {
      this.audioProgress.setVisibility(View.VISIBLE);
        this.micButton.setImageResource(R.drawable.mic);
        this.micButton.setTag(Integer.valueOf(3));
        // Showing the on icon also restarts AudioCapturer recording.
        AudioCapturer.getInstance(MainActivity.cameraFi).restartRecording();
    }

    public void showMicUsb() {
        if (hasUsbMic()) {
          this.audioProgress.setVisibility(View.VISIBLE);
            this.micButton.setImageResource(R.drawable.mic_usb);
            this.micButton.setTag(Integer.valueOf(2));
            // While a USB mic is used, AudioCapturer recording is stopped, the reverse of
            // showMicOn.
            AudioCapturer.getInstance(MainActivity.cameraFi).stopRecording();
            return;
        }
        showMicDisabled();
    }

  /**
   * Treats an IndexOutOfBoundsException from either camera query as no usable mic; otherwise the
   * mic counts only when it is available and included.
   */
  private boolean hasUsbMic() {
    try {
      if (MainActivity.cameraFi.notAvailableMic() || !MainActivity.cameraFi.includeMic()) {
        return false;
      }
    } catch(IndexOutOfBoundsException e) {
      e.printStackTrace();

      return false;
    }
    return true;
  }

    private void updateResolutionIcon() {
        // Tags 1, 2 and 3 match the VGA, HD and FHD icons; a resolution matching none of the three
        // constants leaves the icon and tag as they were.
        if (this.settings.getResolution().equals(StreamPrefs.resolution480p)) {
            this.resolutionButton.setImageResource(R.drawable.vga);
            this.resolutionButton.setTag(Integer.valueOf(1));
        } else if (this.settings.getResolution().equals(StreamPrefs.resolution720p)) {
            this.resolutionButton.setImageResource(R.drawable.hd);
            this.resolutionButton.setTag(Integer.valueOf(2));
        } else if (this.settings.getResolution().equals(StreamPrefs.resolution1080p)) {
            // With Facebook selected, 1080p shows the HD icon and tag 2 while the stored
            // resolution stays 1080p.
            if (this.settings.isFacebookSelected()) {
                this.resolutionButton.setImageResource(R.drawable.hd);
                this.resolutionButton.setTag(Integer.valueOf(2));
                return;
            }
            this.resolutionButton.setImageResource(R.drawable.fhd);
            this.resolutionButton.setTag(Integer.valueOf(3));
        }
    }

    public void updatePrivacyIcon() {
        // When neither Google nor Facebook is selected, the icon is cleared with resource 0 and
        // the tag is left unchanged.
        if (this.settings.isGoogleSelected() || this.settings.isFacebookSelected()) {
            // Tags: public 1, unlisted or my-friends 2, private 3. A status matching none of the
            // four constants changes nothing.
            if (this.settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PUBLIC)) {
                this.privacyButton.setImageResource(R.drawable.public_icon);
                this.privacyButton.setTag(Integer.valueOf(1));
            } else if (this.settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PRIVATE)) {
                this.privacyButton.setImageResource(R.drawable.private_icon);
                this.privacyButton.setTag(Integer.valueOf(3));
            } else if (this.settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_UNLISTED)) {
                // Unlisted is kept only with Google selected; otherwise the stored status is
                // rewritten to public, so drawing the icon changes the settings.
                if (this.settings.isGoogleSelected()) {
                    this.privacyButton.setImageResource(R.drawable.unlisted_icon);
                    this.privacyButton.setTag(Integer.valueOf(2));
                    return;
                }
                this.settings.setPrivacyStatus(StreamPrefs.PRIVACY_PUBLIC);
                this.privacyButton.setImageResource(R.drawable.public_icon);
                this.privacyButton.setTag(Integer.valueOf(1));
            } else if (this.settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_MYFRIENDS)) {
                // My-friends is kept only with Facebook selected; otherwise it too is rewritten to
                // public.
                if (this.settings.isFacebookSelected()) {
                    this.privacyButton.setImageResource(R.drawable.myfriends_icon);
                    this.privacyButton.setTag(Integer.valueOf(2));
                    return;
                }
                this.settings.setPrivacyStatus(StreamPrefs.PRIVACY_PUBLIC);
                this.privacyButton.setImageResource(R.drawable.public_icon);
                this.privacyButton.setTag(Integer.valueOf(1));
            }
        } else {
          this.privacyButton.setImageResource(0);
        }
    }
    public void refreshControls() {
        // The inset methods bring camera layouts to the front. Raising the action bar again keeps
        // the controls drawn above them, which is why updateLayout calls this after switching the
        // layout.
        this.actionBar.bringToFront();
        updateMicState();
        updateResolutionIcon();
        updatePrivacyIcon();
    }

    @Override
    public void requestPreviewSize(int[] resolution) {
        if (this.settings.getResolution().equals(StreamPrefs.resolution480p)) {
            resolution[0] = 640;
            resolution[1] = 480;
        } else if (this.settings.getResolution().equals(StreamPrefs.resolution720p)) {
            resolution[0] = 1280;
            resolution[1] = 720;
        } else {
            resolution[0] = 1920;
            resolution[1] = 1080;
        }
    }

    public void showUvcPip() {
        // windowInfo keeps the long side in height and the short side in width, so they go in
        // swapped as layoutUvcView's width and height. With the 1020 and 1813 from
        // updateWindowInfo's example, the inset is 1813/4 = 453 wide and 1020/4 = 255 high.
        int width = this.windowInfo.getWidth() / 4;
        int height = this.windowInfo.getHeight() / 4;
        this.uvcCameraLayout.bringToFront();
        layoutUvcView(height, width, true);
        // Showing the UVC view as the inset starts the run state; showInternalPip stops it.
        currentState.start();
    }

    public void showUvcFullScreen() {
        int width = this.windowInfo.getWidth();
        layoutUvcView(this.windowInfo.getHeight(), width, false);
        // The built-in camera layout loses its background here, and setLayoutMode then calls
        // showInternalPip, which brings that layout to the front.
        this.internalCamLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showInternalPip() {
        int width = this.windowInfo.getWidth() / 4;
        int height = this.windowInfo.getHeight() / 4;
        this.internalCamLayout.bringToFront();
        layoutInternalView(height, width, true);
        currentState.stop();
    }

    public void showInternalFullScreen() {
        // Uses the same swapped argument order as the UVC methods, giving the full preview size.
        layoutInternalView(this.windowInfo.getHeight(), this.windowInfo.getWidth(), false);
    }

    /**
     * Margins are in raw pixels.
     */
    private void layoutUvcView(int width, int height, boolean asPIP) {
        // Changes the view's existing FrameLayout params in place and applies them again; the cast
        // fails unless the view sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.uvcCameraView.getLayoutParams();
        params.width = width;
        params.height = height;
        // An inset sits in the bottom-right corner, 20 pixels in from both edges; full screen is
        // centred with no margins.
        if (asPIP) {
            params.bottomMargin = 20;
            params.rightMargin = 20;
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.gravity = Gravity.CENTER;
        }
        this.uvcCameraView.setLayoutParams(params);
    }

    private void layoutInternalView(int width, int height, boolean asPIP) {
        // Mirrors layoutUvcView for the built-in preview, with the same 20-pixel bottom-right
        // inset.
        FrameLayout.LayoutParams paramsInternal = (FrameLayout.LayoutParams) this.previewView.getLayoutParams();
        if (asPIP) {
            paramsInternal.bottomMargin = 20;
            paramsInternal.rightMargin = 20;
            paramsInternal.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            paramsInternal.bottomMargin = 0;
            paramsInternal.rightMargin = 0;
            paramsInternal.gravity = Gravity.CENTER;
        }
        paramsInternal.width = width;
        paramsInternal.height = height;
        this.previewView.setLayoutParams(paramsInternal);
    }

    public void updateLayout(boolean uvcPip) {
        // During a broadcast the stream callback is told it finished before the layout changes, so
        // setStreamingInterface must have been called by then.
        if (RunState.broadcastActive) {
            resetStreamingLayout(uvcPip);
        } else {
            setLayoutMode(uvcPip);
        }
        refreshControls();
    }

    private void resetStreamingLayout(boolean isUvcPIP) {
        this.streamController.onFinished();
        setLayoutMode(isUvcPIP);
    }

    public void setLayoutMode(boolean isUvcPIP) {
        // true puts the UVC camera full screen with the built-in preview as the inset, and false
        // swaps them. In both branches the full-screen view is set first, so the inset's
        // bringToFront call runs last.
        if (isUvcPIP) {
            showUvcFullScreen();
            showInternalPip();
            return;
        }
        showInternalFullScreen();
        showUvcPip();
    }

    public int getCurrentAudio() {
        // The built-in mic setting wins: true gives 2 whatever audioRecording is; otherwise
        // audioRecording 1 gives 0 and any other value gives 1. For example, useBuiltInMic false
        // with audioRecording 1 gives 0, which updateMicState shows as disabled.
        int audio = 1;
        int audioRecording = MainActivity.cameraFi.getAudioRecording();
        boolean useBuiltInMic = MainActivity.cameraFi.getUseBuiltInMicrophone();
        if (useBuiltInMic) {
            audio = 2;
        } else if (audioRecording == 1) {
            audio = 0;
        }
        return audio;
    }

    /** The camera facing kept in the settings (0 until one is saved) is the camera opened. */
    @Override
    public int getCameraId() {
        return this.settings.getCameraFacing();
    }

    /** A phone without a camera hides the built-in preview. */
    @Override
    public boolean shouldHidePreview() {
        return !MainActivity.cameraAvailable;
    }

    /** The built-in camera could not be opened or started (CameraErrors -302). */
    @Override
    public void onError(int errorCode) {
        ((MainActivity) this.context).showError(-302);
    }

    @Override
    public int getFrameRate() {
        return this.settings.getFps();
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the activity's own camera check.
        return ((MainActivity) this.context).isCameraReady();
    }

    // The preview's other reports, and frames, audio and status, change nothing on this screen.
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPreviewSizeChanged(int[] size) {
    }

    @Override
    public void onResolutionResult(int result) {
    }

    @Override
    public void onFrame(byte[] buffer) {
    }

    @Override
    public void onAudioData(int[] data) {
    }

    @Override
    public void onStatus(int code) {
    }

    @Override
    public void onAudioLevels(int[] data) {
    }

    public EncodingParams getWindowInfo() {
        // Returns the live instance, so callers see later updateWindowInfo results and any change
        // they make is seen here.
        return this.windowInfo;
    }

    // Fits the preview area to the video aspect ratio in the space left below the status bar.
    public void updateWindowInfo() {
        // The status-bar height is subtracted from screenHeight below.
        this.windowInfo.setStatusBarHeight(AppUtils.getStatusBarHeight(this.context));
        // Video width over height; 1280x720 gives about 1.78.
        float aspectRatio = ((float)VideoResolution.width / VideoResolution.height);
        // With screenHeight 1080, status bar 60, screenWidth 1920 and a 1280x720 video, 1920/1020 ≈
        // 1.88 ≥ 1.78. That gives width 1020, height 1020*1280/720 = 1813 (integer division),
        // offset (1920-1813)/2 = 53, and zoom 1813/1280 ≈ 1.42.
        if (((float) VideoResolution.screenWidth / (VideoResolution.screenHeight - windowInfo.getStatusBarHeight())) >= aspectRatio) {
            this.windowInfo.setWidth(VideoResolution.screenHeight - this.windowInfo.getStatusBarHeight());
            this.windowInfo.setHeight((this.windowInfo.getWidth() * VideoResolution.width) / VideoResolution.height);
            this.windowInfo.setOffsetX((VideoResolution.screenWidth - this.windowInfo.getHeight()) / 2);
        } else {
            // For a screen narrower than the video ratio, take 1280x1024 with a 24-pixel status
            // bar: 1280/1000 = 1.28 < 1.78. Height is then the screen width 1280, width is
            // 1280*720/1280 = 720, and the offset (1024-720-24)/2 = 140 is taken along the screen
            // height.
            this.windowInfo.setHeight(VideoResolution.screenWidth);
            this.windowInfo.setWidth((this.windowInfo.getHeight() * VideoResolution.height) / VideoResolution.width);
            this.windowInfo.setOffsetX((VideoResolution.screenHeight - this.windowInfo.getWidth() - this.windowInfo.getStatusBarHeight()) / 2);
        }
        // Zoom scales the video width to the long side stored in height; the narrow example above
        // gives 1280/1280 = 1.0.
        this.windowInfo.setZoom((float) this.windowInfo.getHeight() / VideoResolution.width);
    }
}
