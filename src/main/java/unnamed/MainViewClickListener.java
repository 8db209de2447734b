/*
 * Handles clicks on the main broadcast screen, branching on the id of the clicked view. Taps on
 * the preview report a status and request autofocus. The resolution, privacy and mic icons show a
 * toast built from string resources, chosen by their tag "1", "2" or "3". The shot button starts,
 * stops or resumes a broadcast, depending on RunState and the account state. Other ids switch the
 * camera or open a help page in a browser. The context passed in must be a MainActivity, because
 * the constructor casts it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

public class MainViewClickListener implements View.OnClickListener {
    Context context;
    /**
     * The same object as context, already cast.
     */
    MainActivity activity;

    public MainViewClickListener(Context context){
        this.context = context;
        this.activity = (MainActivity)this.context;
    }

    private LiveBroadcastPresenter youtubeController;
    public void setYoutubeController(LiveBroadcastPresenter youtubeController){
        this.youtubeController = youtubeController;
    }

    /**
     * These copy the static values once, when the listener is built. The shot button reads
     * MainActivity's usbDeviceState itself, so a device attached later is seen.
     */
    float previewScale = MainActivity.previewScale;
    int usbDeviceState = MainActivity.usbDeviceState;
    boolean cameraAvailable = MainActivity.cameraAvailable;
    float previewOffsetX = MainActivity.previewOffsetX;
    float previewOffsetY = MainActivity.previewOffsetY;

    /**
     * Shared by every preview tap; its callback body is empty, so the focus result triggers
     * nothing.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    @Override
    public void onClick(View view) {
        // These strings are resolved on every click, including clicks on ids that never use them.
        String message = "";
        String broadcastSettingString = this.activity.getString(R.string.broadcast_setting_is);
        String broadcastValueString = this.activity.getString(R.string.is);
        String broadcastVideoSettingString = this.activity.getString(R.string.broadcast_video_setting_is);
        String broadcastAudioSettingString = this.activity.getString(R.string.broadcast_audio_setting_is);
        switch(view.getId()) {

            case R.id.surfaceViewPreview:
                // Status 6 is reported only outside USB camera mode and once the camera is ready,
                // but autofocus below is attempted in either mode.
                if(!this.activity.deviceState.usbCameraMode) {
                    if(activity.isCameraReady()) {
                        this.activity.notifyStatus(6, false);
                    }
                }

                // Camera.autoFocus throws RuntimeException when focusing fails, and catching it
                // here keeps a tap from crashing the screen.
                try {
                    CameraHolder.getCamera().autoFocus(autoFocusCallback);
                }catch(RuntimeException rte) {
                    rte.printStackTrace();
                }
                break;
            case R.id.imageViewResolution:

                // The view's tag must not be null; a tag other than "1", "2" or "3" shows no
                // toast. For example, tag "2" gives the video-setting text, a space, "720p (HD
                // 16:9) " and then the "is" string.
                if(view.getTag().toString().equals("1")){
                    message = broadcastVideoSettingString + " " + "480p (SD 4:3) " + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("2")){
                    message = broadcastVideoSettingString + " " + "720p (HD 16:9) " + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("3")){
                    message = broadcastVideoSettingString + " " + "1080p (FHD 16:9) " + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                break;
            case R.id.imageViewPrivacy:

                if(view.getTag().toString().equals("1")){
                    // Unlike the resolution case, no space is inserted between the setting name
                    // and the "is" string.
                    message = broadcastSettingString + " " + this.activity.getString(R.string.public_text) + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("2")){
                    // Tag "2" names a different privacy setting depending on whether YouTube
                    // is selected.
                    if(this.activity.isGoogleSelected()){
                        message = broadcastSettingString + " " + this.activity.getString(R.string.unlisted_text) + broadcastValueString;
                    }
                    else{
                        message = broadcastSettingString + " " + this.activity.getString(R.string.myfriends_text) + broadcastValueString;
                    }
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("3")){
                    message = broadcastSettingString + " " + this.activity.getString(R.string.private_text) + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                break;
            case R.id.imageViewMic:

                if(view.getTag().toString().equals("1")){
                    message = broadcastAudioSettingString + " " + this.activity.getString(R.string.disable) + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("2")){
                    message = broadcastAudioSettingString + " " + this.activity.getString(R.string.usb_audio) + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                else if(view.getTag().toString().equals("3")){
                    message = broadcastAudioSettingString + " " + this.activity.getString(R.string.built_in_mic) + broadcastValueString;
                    this.activity.showToast(this.activity, message);
                }
                break;

            case R.id.UVCCameraTextureView1:

                // Mirrors the preview case for USB camera mode: status 5 is reported only when the
                // camera is ready, and no autofocus is requested.
                if(this.activity.deviceState.usbCameraMode) {
                    if(activity.isCameraReady()) {
                        this.activity.notifyStatus(5, false);
                    }
                }
                break;


            case R.id.imageViewShot:
                // Does nothing while MainActivity counts no USB device.
                if(MainActivity.usbDeviceState == 0){
                    break;
                }

                // Outside legacy mode, a signed-in account opens the device dialog; otherwise a
                // confirm dialog is shown. In legacy mode the button toggles: it stops if
                // YouTube or Facebook is selected, and resumes otherwise.
                if (!RunState.broadcastActive) {
                    if((this.activity.broadcastState.isYoutubeSignedIn() || this.activity.broadcastState.isFacebookSignedIn())){
                        this.activity.showDeviceDialog();
                    }
                    else{
                        // The "Go" dialog is shown first, and then the activity is told the state
                        // changed with false.
                        this.activity.showConfirmDialog("Go");
                        this.activity.onStateChanged(false);
                    }
                }
                else {
                    // The "Stop" dialog is shown in both branches, before stopBroadcast or
                    // resumeLive is called.
                    this.activity.showConfirmDialog("Stop");
                    if(this.activity.isGoogleSelected() || this.activity.isFacebookSelected()) {
                        this.activity.stopBroadcast();
                    }
                    else{
                        this.activity.resumeLive();
                    }
                }
                break;
            case R.id.buttonViewLog:
            case R.id.buttonResetLog:

                // Both log button ids end up here and do nothing.
                break;

            case R.id.imageViewCameraSwitch:
                this.activity.switchCamera();
                break;

            case R.id.linkImgConnectUSBforFacebook:
                String faqUrl;
                // The help page address depends on whether the purchase-alert string contains a
                // fixed marker.
                if(this.activity.getString(R.string.alert_purchase_app).contains("store.example")){
                    faqUrl = "http://community.example/live/267";
                }else{
                    faqUrl = "http://faq.example/faqs-live-facebook-live/";
                }
                // ACTION_VIEW needs an app that can open the address; without one, startActivity
                // throws ActivityNotFoundException.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl));
                this.activity.startActivity(intent);
                break;
        }
    }
}
