/*
 * Drives Facebook live broadcasting from the main screen against the replacement server that
 * LiveTestBase starts. A broadcast is created through the create dialog. The camera library
 * refuses every start, so onAir stores the live video id and plays a successful start result to
 * put the app on air. The tests check the stored stream URL and permalink, the comments shown in
 * the chat panel, the end alert when the status check finds the video no longer live, the summary
 * logged on stop, and a preview stop after a device change under an open dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.facebook.login.FacebookLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Facebook live from the main screen (J21, J22). */
@RunWith(RobolectricTestRunner.class)
public class LiveFacebookTest extends LiveTestBase {

    /** J21: the live video is created, its stream URL and permalink stored, and the go-live refused. */
    @Test
    public void createdLiveVideoGoesLiveUntilTheLibraryRefuses() throws Exception {
        launch(StreamPrefs.facebookServer);
        useUsbCamera();
        // The alert showing now is kept so awaitAlert waits for a new one instead of returning
        // this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(openCreateDialog(), "Friday gig");
        String message = awaitAlert(before);

        String permalink = prefs.getPermalinkUrl();
        // The pattern keeps the digits between "/videos/" and the trailing slash, so
        // "/7/videos/42/" gives "42". A permalink of any other shape is returned whole and the
        // lookup finds nothing.
        Map<String, String> live = server.facebookLive(permalink.replaceAll(".*/videos/(\\d+)/$", "$1"));
        assertEquals("Friday gig", live.get("title"));
        // The stream URL of the created live video is what the camera library object was given to
        // stream to.
        assertEquals(live.get("stream_url"), MainActivity.cameraFi.RtmpUrl);
        assertEquals(live.get("permalink_url"), prefs.getPermalinkUrl());
        assertTrue(message, message.endsWith("CAMERAFI_ERR_UNKNOWN(600)"));
        // created on the signed-in user's timeline, and logged under the user's name
        assertTrue(permalink, permalink.startsWith("/" + FacebookLogin.USER_ID + "/videos/"));
        assertEquals(FacebookLogin.USER_NAME, awaitLogged("Title", "Friday gig").get("UserName"));
    }

    /** J22: on air, the chat panel shows the comments, and a live video no longer LIVE stops. */
    @Test
    public void commentsShowAndAnEndedLiveVideoStops() throws Exception {
        launch(StreamPrefs.facebookServer);
        final String id = onAir();

        server.addFacebookComment(id, "Fan", "great show");
        activity.findViewById(R.id.youtube_chat_btn).performClick();
        final ListView chat = activity.sideLayout.chatListView;
        // await idles the main looper between 25 ms sleeps for up to 600 rounds, while the chat
        // fetch answers from another thread.
        await(new Condition() {
            public boolean holds() {
                return chat.getCount() == 1;
            }
        });
        // The row is built straight from the adapter, so no layout pass is needed to read the
        // writer's name.
        TextView name = (TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.text_writer_name);
        assertEquals("Fan", name.getText().toString());

        // the timer asks for the live video's status at second 35 of each minute
        server.setFacebookStatus(id, "LIVE_STOPPED");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With the start time 35.3 seconds back, the elapsed time reads 35 seconds when the timer
        // starts, so its first tick falls on the status check.
        prefs.setStartTime(System.currentTimeMillis() - 35 * 1000 - 300);
        activity.startTimer();
        assertEquals(app.getString(R.string.broadcast_has_end), awaitAlert(before));
        await(new Condition() {
            public boolean holds() {
                // The alert alone does not show the stream stopped; the flag going false does.
                return !RunState.broadcastActive;
            }
        });
    }

    /** J22: the shot button's stop ends the live video on Facebook, then logs its summary and stops the stream. */
    @Test
    public void stopEndsTheLiveVideoAndLogsItsSummary() throws Exception {
        launch(StreamPrefs.facebookServer);
        String id = onAir();
        // The 12 views set here come back as the string "12" in the logged summary.
        server.setFacebookLiveViews(id, 12);
        activity.findViewById(R.id.imageViewShot).performClick();
        assertEquals("Friday gig", awaitLogged("LiveViews", "12").get("Title"));
        // The server reports "VOD" once the live video has been ended.
        assertEquals("VOD", server.facebookLive(id).get("status"));
        await(new Condition() {
            public boolean holds() {
                return !RunState.broadcastActive && prefs.hasNoBroadcast();
            }
        });
    }

    /** J20: a device change while a dialog is open waits for it to close, then stops the preview on the main thread. */
    @Test
    public void deviceChangeUnderAnOpenDialogStopsThePreviewOnTheMainThread() throws Exception {
        launch(StreamPrefs.facebookServer);
        onAir();
        // The switch button takes the app out of USB camera mode, so the built-in camera is the
        // source when the device state changes.
        if (activity.deviceState.usbCameraMode)
            activity.findViewById(R.id.imageViewCameraSwitch).performClick();
        activity.deviceState.isConnected = true;
        final View surface = activity.mainLayout.previewView.getSurfaceView();
        activity.showMainLayout();
        activity.showDeviceDialog();
        activity.findViewById(R.id.youtube_delete_btn).performClick();
        activity.dismissDialog();
        // the waiting worker sees the dialog closed; it leaves the views to the main thread
        Thread.sleep(500);
        assertEquals(View.VISIBLE, surface.getVisibility());
        await(new Condition() {
            public boolean holds() {
                return surface.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * A live video on air. The camera library refuses the start here, so the test plays its part:
     * the created live video stays the broadcast and BroadcastStartTask's result handler gets a success.
     */
    private String onAir() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(openCreateDialog(), "Friday gig");
        awaitAlert(before);
        // The id comes from the stored permalink the same way as in the first test and is set as
        // the broadcast's live id before the start is played.
        String id = prefs.getPermalinkUrl().replaceAll(".*/videos/(\\d+)/$", "$1");
        prefs.setLiveId(id);
        playStart();
        return id;
    }
}
