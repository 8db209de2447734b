/*
 * Hosts the broadcast screen. onCreate inflates the main layout, stores the screen size in
 * VideoResolution, and gives one LiveBroadcastPresenter to both the side layout and the main
 * layout. startTimer and stopTimer run a static CountDownTimer. On each one-second tick it
 * recomputes the elapsed hours, minutes and seconds from startTime and triggers periodic YouTube
 * status and info requests and Facebook live-status updates. The account-info methods copy fields
 * from broadcastState into the side layout. The device dialog is kept in a static field, so
 * opening a new one first dismisses any that is showing. Several steps cast this to MainActivity,
 * so the running instance must be one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ui.MainLayout;
import com.dradalia.camerafi.liveice.ui.SideLayout;

/**
 * Suppresses lint's API-level warnings; the status bar call in onCreate is guarded by its own SDK
 * check.
 */
@SuppressLint("NewApi")
public class BroadcastActivity extends GooglePlayDialogActivity {

    /**
     * Static, so it outlives any one instance; startTimer cancels the previous timer before
     * replacing it, which keeps a single timer ticking across instances.
     */
    public static CountDownTimer elapsedTimer;
    /**
     * Holds the most recently created instance, set in onCreate and cleared when it is destroyed.
     */
    public static Activity currentActivity;

    /**
     * The three elapsed fields below are recomputed on every tick from startTime, not by counting
     * ticks, so a late or missed tick does not shift the shown time.
     */
    public TextView recordingTimeText;
    protected int elapsedSeconds;
    protected int elapsedMinutes;
    protected int elapsedHours;

    public ImageView logoImage;
    public ImageView shotButton;
    public FrameLayout watermarkLayout;
    public ImageView watermarkImage;
    public ImageView watermarkOverlay;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;

    public LiveBroadcastPresenter youtubeController;
    public SessionLogger broadcastSession;
    public SideLayout sideLayout;
    public MainLayout mainLayout;
    private RelativeLayout sideLayoutView;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_main);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        currentActivity = this;
        // Passes the stored resolution back through its own setter, so whatever setResolution
        // applies runs once at startup with the saved value.
        broadcastState.setResolution(broadcastState.getResolution());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size in pixels is kept in static fields, shared by every reader of
        // VideoResolution.
        VideoResolution.screenWidth = metrics.widthPixels;
        VideoResolution.screenHeight = metrics.heightPixels;

        mainLayout = (MainLayout)findViewById(R.id.base_layout);
        mainLayout.setCurrentState(deviceState);

        // Both casts need the running instance to be a MainActivity; otherwise a
        // ClassCastException is thrown here.
        youtubeController = new LiveBroadcastPresenter((MainActivity)this);
        broadcastSession = new SessionLogger((MainActivity)this);
        sideLayoutView = (RelativeLayout)findViewById(R.id.activity_main_side);
        sideLayout = (SideLayout) sideLayoutView;
        // The side and main layouts get the same presenter instance, so both act on one broadcast.
        sideLayout.setYoutubeManager(youtubeController);

        mainLayout.setSideLayout(sideLayout);
        mainLayout.setYoutubeManager(youtubeController);


        watermarkLayout = (FrameLayout)findViewById(R.id.watermarkLayout);
        watermarkImage = (ImageView)findViewById(R.id.watermarkImg);
        // A second image is created in code at 85% opacity and added last, so the FrameLayout
        // draws it above the watermark image.
        watermarkOverlay = new ImageView(this);
        watermarkOverlay.setAlpha(0.85f);
        watermarkLayout.addView(watermarkOverlay);

        shotButton = (ImageView)findViewById(R.id.imageViewShot);
        // Shot-button clicks go to the main layout's listener rather than to this activity.
        shotButton.setOnClickListener(mainLayout.clickListener);

        //recording timer
        recordingTimeText = (TextView)findViewById(R.id.textViewRecordingTime);

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has replaced it, since a later
        // onCreate can run before this instance is destroyed.
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    /**
     * Shared with the timer's onTick, which subtracts it from the current time on every tick.
     */
    long startTime;

    /**
     * Starts the elapsed time counter and its periodic status requests.
     */
    public void startTimer() {
        // YouTube resumes from its saved start time. Facebook reuses the saved time, or
        // records the current time when the saved value is 0. Otherwise the count starts now. This
        // lets elapsed time survive restarting the timer.
        if(isGoogleSelected()){
            startTime = broadcastState.getStartTime();
        }
        else if(isFacebookSelected()) {
            if(broadcastState.getStartTime() == 0){
                startTime = System.currentTimeMillis();
                broadcastState.setStartTime(startTime);
            }
            else{
                startTime = broadcastState.getStartTime();
            }
        }
        else{
            startTime = System.currentTimeMillis();
        }

        if(elapsedTimer != null)
            elapsedTimer.cancel();
        // 60 * 60 * 60 * 1000 ms is 216,000,000 ms, or 60 hours, ticking every 1000 ms; onFinish
        // is empty, so the ticks simply stop after that span.
        elapsedTimer = new CountDownTimer(60 * 60 * 60* 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms gives 3725 s, so 1 hour with 125 s left, then 2 minutes
                // and 5 seconds; hours are not capped at 24.
                long millis = System.currentTimeMillis() - startTime;
                long seconds = millis / 1000;

                elapsedHours = (int)(seconds / 3600);
                seconds = seconds % 3600;

                elapsedMinutes = (int)(seconds / 60);
                elapsedSeconds = (int)(seconds % 60);
                // Reports status code 2 on every tick, after the three elapsed fields are updated.
                notifyStatus(2, false);

                if(MainActivity.canAutoStart && RunState.broadcastActive) {
                    boolean autoStart = deviceState.autoStart;
                }

                // Fires at whole five-minute marks within the hour, such as 0:05:00 or 1:10:00.
                // Minutes wrap every hour, so 1:00:00 has minute 0 and sends nothing.
                if(isGoogleSelected() && elapsedMinutes != 0 && elapsedMinutes % 5==0 && elapsedSeconds==0){
                    updateYoutubeStats();
                }

                // Matches seconds 0 and 30 of every minute, including minute 0.
                if(isGoogleSelected() && elapsedSeconds % 30 == 0){
                    refreshYoutubeInfo();
                }
                // Within 0 to 59 the only nonzero multiple of 35 is 35, so this fires once a
                // minute, at second 35.
                if(elapsedSeconds!=0 && elapsedSeconds % 35 ==0 && broadcastState.isFacebookActive()){
                    updateFacebookLiveStatus();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        elapsedTimer.start();
        // Status 4 is reported once the new timer is running; stopTimer reports 3.
        notifyStatus(4, false);
    }
    /**
     * Checks again that Facebook is active before sending the live id, token and Facebook id, with
     * broadcastSession passed along.
     */
    private void updateFacebookLiveStatus() {
        if(broadcastState.isFacebookActive()){
            FacebookApi.getInstance().updateLiveStatus(this, broadcastState.getLiveId(), broadcastState.getAccessToken(), broadcastState.getFacebookId(), broadcastSession);
        }
    }

    /**
     * Both YouTube requests go through TaskManager with the broadcast id and access token, and
     * youtubeController is passed as the last argument.
     */
    private void updateYoutubeStats() {
            TaskManager.getInstance().startStatusRequest(this, broadcastState.getBroadcastId(), broadcastState.getAccessToken(), youtubeController);
    }

    private void refreshYoutubeInfo() {

            TaskManager.getInstance().startInfoRequest(this, broadcastState.getBroadcastId(), broadcastState.getAccessToken(), youtubeController);
    }

    /**
     * Callable from any thread, because the text update itself is always posted to the UI thread.
     */
    public void setCurrentViewers(final String viewers) {
        new Thread() {
            @Override
            public void run() {
                BroadcastActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                sideLayout.setTextCurrentViewers(viewers);
                            }
                        });
            }
        }.start();
    }

    /**
     * A null timer is skipped, so this also works before any startTimer; status 3 is reported
     * either way.
     */
    public void stopTimer() {
        if(elapsedTimer != null)
            elapsedTimer.cancel();

        notifyStatus(3, false);
    }

    public void showMainLayout() {
        // Shows both the internal camera layout and the preview's SurfaceView.
        mainLayout.internalCamLayout.setVisibility(View.VISIBLE);
        mainLayout.previewView.getSurfaceView().setVisibility(View.VISIBLE);
    }


    protected void initAccountInfo() {
        // With neither YouTube nor Facebook selected, the side menu falls back to a placeholder
        // account name, a reset drawer and a hidden YouTube channel panel; the drawer is refreshed
        // in both cases.
        if(isGoogleSelected() || isFacebookSelected()){
            updateAccountInfo();

        }else{
            sideLayout.setTextAccountName("User");
            sideLayout.resetDrawerMenu();

            sideLayout.setVisible_youtube_channel_info_layout(View.GONE);

        }
        sideLayout.refreshDrawerMenu();
    }

    protected void refreshAccountInfo() {
        // Does nothing when no service is selected; otherwise it also shows the share text.
        if(isGoogleSelected() || isFacebookSelected()){
            updateAccountInfo();
            sideLayout.setVisible_share_text(View.VISIBLE);

        }
    }

    public String getTransmissionStats(){
        // Returns an empty string when there is no UVC camera; otherwise it returns one name:value
        // line per counter, each ending in a newline.
        String stats = "";

        if(MainActivity.cameraFi.getUVCCamera() != null) {
            stats = "TransmissionperSec:" + MainActivity.cameraFi.getUVCCamera().getTransmissionperSec() + "\n";
            stats = stats + "AudioTransmissionperSec:" + MainActivity.cameraFi.getUVCCamera().getAudioTransmissionperSec() + "\n";
            stats = stats + "VideoTransmissionperSec:" + MainActivity.cameraFi.getUVCCamera().getVideoTransmissionperSec() + "\n";
            stats = stats + "AudioDropFrame:" + MainActivity.cameraFi.getUVCCamera().getAudioDropFrame() + "\n";
            stats = stats + "VideoDropFrame:" + MainActivity.cameraFi.getUVCCamera().getVideoDropFrame() + "\n";
        }
        return stats;
    }
    //return true if drop frame occurs
    public boolean logDropFrames(){
        if(MainActivity.cameraFi.getUVCCamera() != null) {
            int aDropFrame = MainActivity.cameraFi.getUVCCamera().getAudioDropFrame();
            int vDropFrame = MainActivity.cameraFi.getUVCCamera().getVideoDropFrame();

            // Logs only when either count is above zero, at debug level.
            if(aDropFrame > 0 || vDropFrame > 0){
                String stats = "AudioDropFrame:" + aDropFrame + "\n";
                stats = stats + "VideoDropFrame:" + vDropFrame + "\n";
                android.util.Log.d("bmw", "DropFrame info : \n"+stats);
                return true;
            }
        }
        return false;
    }

    public void updateAccountInfo() {
        sideLayout.setTextAccountName(broadcastState.getAccountName());
        sideLayout.setImgAccountPhoto(broadcastState.getPhotoUri());
        sideLayout.setTextTitle(broadcastState.getTitle());
        sideLayout.updateChatAdapter();

        // Only the selected service's panel is toggled; the other service's panel keeps its
        // current visibility.
        if(broadcastState.isGoogleSelected()){
            if(broadcastState.isGoogleActive()){
                sideLayout.setVisible_youtube_channel_info_layout(View.VISIBLE);
            }else{
                sideLayout.setVisible_youtube_channel_info_layout(View.GONE);
            }
        }
        else if(broadcastState.isFacebookSelected()){
            if(broadcastState.isFacebookActive()){
                sideLayout.setVisible_facebook_channel_info_layout(View.VISIBLE);
            }else{
                sideLayout.setVisible_facebook_channel_info_layout(View.GONE);
            }
        }

    }

    /**
     * Static, so a dialog shown from one instance can still be dismissed from another.
     */
    protected static CreateBroadcastDialog currentDialog;
    public void showDeviceDialog(){
        // With no device, a message is shown instead of the dialog. Otherwise any showing dialog
        // is dismissed first, and a new one is built from broadcastState and the activity's dialog
        // option.
        if(((MainActivity)this).isNoDevice()){
            this.showMessage(this.getString(R.string.no_device));
        }
        else{
            this.dismissDialog();
            MainActivity activity = (MainActivity)this;
            currentDialog = new CreateBroadcastDialog(activity, R.style.CreateDialogTheme, broadcastState, activity.getCreateDialogOption());
            currentDialog.show();
        }
    }

    public void dismissDialog(){
        // Skips a dialog that is null or already hidden.
        if(currentDialog != null && currentDialog.isShowing()){
            currentDialog.dismiss();
        }
    }
}
