/*
 * Drives the YouTube live journey from the main screen under Robolectric. LiveTestBase supplies
 * the launched activity, prefs, the server that records broadcasts, chat bans and log inserts, and
 * the await helpers. Each test launches against the Google server setting and creates a broadcast
 * through the create dialog, then checks both the screen and the server's records. The camera
 * library refuses every start, so onAir stores the newest broadcast id again and calls playStart
 * to give BroadcastStartTask's result handler a success. awaitPoll backdates the start time so
 * that the restarted timer polls. RunState.broadcastActive and MainActivity.cameraFi are static
 * and are read after the screen acts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.WebviewActivity;
import com.dradalia.camerafinative.NativeCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** YouTube live from the main screen (J15-J20), the replacements playing YouTube, viewers and encoder. */
@RunWith(RobolectricTestRunner.class)
public class LiveYoutubeTest extends LiveTestBase {

    /** J15 + J16: create from the shot button, then the go-live ends where the camera library refuses. */
    @Test
    public void createdBroadcastGoesLiveUntilTheLibraryRefuses() throws Exception {
        launch(StreamPrefs.googleServer);
        useUsbCamera();
        // The alert showing before the click is handed to awaitAlert, so the message it returns is
        // the one this create produced and not an older dialog's.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(openCreateDialog(), "Match day");
        String message = awaitAlert(before);

        // Exactly one broadcast on the server means the dialog inserted once; no privacy was
        // chosen, so the public default must reach the server.
        List<String> ids = server.broadcastIds();
        assertEquals(1, ids.size());
        assertEquals("Match day", server.broadcast(ids.get(0)).get("title"));
        assertEquals(StreamPrefs.PRIVACY_PUBLIC, server.broadcast(ids.get(0)).get("privacyStatus"));
        // the ingestion address and stream key the create step stored reach the library
        assertTrue(MainActivity.cameraFi.RtmpUrl, MainActivity.cameraFi.RtmpUrl.matches("rtmp://a\\.rtmp\\.youtube\\.com/live2/.+"));
        // The library's address must equal the one in prefs, so the value the library uses is the
        // one the create step stored.
        assertEquals(prefs.getRtmpUrl(), MainActivity.cameraFi.RtmpUrl);
        // CameraFi.startRecording answers 600 on API 24 and up: the session is reset, the error shown
        assertTrue(message, message.endsWith("CAMERAFI_ERR_UNKNOWN(600)"));
        // After the refusal the stored broadcast is cleared and the active flag dropped, so the
        // next shot creates a new broadcast instead of reusing this one.
        assertTrue(prefs.hasNoBroadcast());
        assertFalse(RunState.broadcastActive);
    }

    /** J15: the dialog's own checks and the server's refusals keep it open and create nothing. */
    @Test
    public void createDialogStopsOnEmptyTitleNoNetworkQuotaAndLiveNotEnabled() throws Exception {
        launch(StreamPrefs.googleServer);
        CreateBroadcastDialog dialog = openCreateDialog();

        // An empty title is rejected with a toast before any network check or server call is made.
        create(dialog, "");
        assertEquals("Input your broadcast title", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back; with none active, the dialog stops at
        // its network check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(dialog, "Match day");
        assertEquals(app.getString(R.string.warn_network_not_working), awaitAlert(before));
        // The network must be restored before the server cases, or each of them would stop at the
        // network check again.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // failNext makes only the server's next request fail with the given reason, so each create
        // below meets exactly one refusal.
        server.failNext("quotaExceeded");
        create(dialog, "Match day");
        assertEquals(app.getString(R.string.request_cannot_be_completed_quotaExceeded), awaitAlert(ShadowAlertDialog.getLatestAlertDialog()));

        server.failNext("liveStreamingNotEnabled");
        create(dialog, "Match day");
        assertTrue(awaitAlert(ShadowAlertDialog.getLatestAlertDialog()).endsWith(app.getString(R.string.signup_youtube_live_streaming)));
        // The positive button of the live-not-enabled alert opens the sign-up page; idling the
        // main looper runs the click's work before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), signup.getComponent().getClassName());
        // The sign-up intent carries the signed-in channel id in its email extra.
        assertEquals("UCtester", signup.getStringExtra("email"));

        // None of the four refusals closes the dialog or leaves a broadcast on the server.
        assertTrue(dialog.isShowing());
        assertTrue(server.broadcastIds().isEmpty());
    }

    /** J16, J15: each broadcast's timer counts from its own start, under the title typed for it. */
    @Test
    public void eachBroadcastIsTimedFromItsStartUnderItsTypedTitle() throws Exception {
        launch(StreamPrefs.googleServer);
        // Two rounds in a row check that the second broadcast does not inherit the first one's
        // start time or title.
        for (String title : new String[] {"First half", "Second half"}) {
            // before is taken ahead of onAir, so a start time at or after it can only have been
            // written during this round.
            long before = System.currentTimeMillis();
            onAir(title);
            assertTrue(prefs.getStartTime() >= before);
            // The timer must read under ten seconds, such as 00:00:03; a count from the first
            // round's start would show a larger time in the second round.
            await(new Condition() {
                public boolean holds() {
                    return activity.recordingTimeText.getText().toString().matches("00:00:0\\d");
                }
            });
            assertEquals(title, ((TextView) activity.findViewById(R.id.youtube_title_text)).getText().toString());
            awaitLogged("Title", title);
            // The shot button while on air stops the broadcast; waiting until both the flag and
            // the stored broadcast are cleared lets the next round start from nothing.
            activity.findViewById(R.id.imageViewShot).performClick();
            await(new Condition() {
                public boolean holds() {
                    return !RunState.broadcastActive && prefs.hasNoBroadcast();
                }
            });
        }
    }

    /** J17: on air, the timer polls the viewer count and the status; a completed broadcast stops. */
    @Test
    public void timerPollsViewersAndStopsWhenTheBroadcastIsComplete() throws Exception {
        launch(StreamPrefs.googleServer);
        final String id = onAir("On air");
        server.setConcurrentViewers(id, 7);
        final TextView viewers = (TextView) activity.findViewById(R.id.textViewCurrentViewers);
        // The viewer text for 7 must read as three spaces then 7, four characters in all, as the
        // poll writes it.
        awaitPoll(new Condition() {
            public boolean holds() {
                return viewers.getText().toString().equals("   7");
            }
        });
        // A viewer poll alone leaves the broadcast active.
        assertTrue(RunState.broadcastActive);

        // ended elsewhere (YouTube Studio): the next status poll finds it complete and stops
        TaskManager.getInstance().startLoginRequest(app, "", id, new AuthDialogs.ApiCallback() { });
        // startLoginRequest runs the transitions that complete the broadcast on the server; the
        // empty callback ignores their results, and the test waits for the server to record
        // complete before polling.
        await(new Condition() {
            public boolean holds() {
                return "complete".equals(server.broadcast(id).get("lifeCycleStatus"));
            }
        });
        // The next timer poll must read the complete status and clear broadcastActive.
        awaitPoll(new Condition() {
            public boolean holds() {
                return !RunState.broadcastActive;
            }
        });
    }

    /** J18: the stream stops (ending), the shot button's stop ends the broadcast and the result dialog shows its video. */
    @Test
    public void endedBroadcastShowsItsResult() throws Exception {
        launch(StreamPrefs.googleServer);
        final String id = onAir("On air");
        // The stream bound to the broadcast drives its lifecycle: active lets it go live, inactive
        // moves it to ending.
        String stream = server.broadcast(id).get("boundStreamId");
        server.setStreamStatus(stream, "active");
        await(new Condition() {
            public boolean holds() {
                return "live".equals(server.broadcast(id).get("lifeCycleStatus"));
            }
        });
        // The result dialog later shows 12 likes and 3 dislikes from these statistics.
        server.setStatistics(id, 40, 12, 3);
        server.setStreamStatus(stream, "inactive");
        await(new Condition() {
            public boolean holds() {
                return prefs.isBroadcastEnding();
            }
        });
        // Entering ending also records an end time in prefs.
        assertTrue(prefs.getEndTime() > 0);

        // Stop (legacy mode): the stop task resets the session, which ends the broadcast on YouTube
        final int logged = server.liveLogInserts().size();
        activity.findViewById(R.id.imageViewShot).performClick();
        await(new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof LiveResultDialog;
            }
        });
        LiveResultDialog result = (LiveResultDialog) ShadowDialog.getLatestDialog();
        // By the time the result dialog shows, the session reset has completed the broadcast on
        // the server.
        assertEquals("complete", server.broadcast(id).get("lifeCycleStatus"));
        assertEquals("On air", ((TextView) result.findViewById(R.id.liveResultTitle)).getText().toString());
        assertEquals("12", ((TextView) result.findViewById(R.id.liveResultTextLikes)).getText().toString());
        assertEquals("3", ((TextView) result.findViewById(R.id.liveResultTextDislikes)).getText().toString());
        // The duration is an ISO 8601 duration, which always begins with PT.
        assertTrue(((TextView) result.findViewById(R.id.liveResultTextDuration)).getText().toString().startsWith("PT"));
        await(new Condition() {
            public boolean holds() {
                return server.liveLogInserts().size() > logged;
            }
        });
        // The log insert for this broadcast carries its watch URL, built from the broadcast id.
        assertEquals("https://www.youtube.com/watch?v=" + id, server.liveLogInserts().get(logged).get("VideoUrl"));
        assertTrue(prefs.hasNoBroadcast());
        assertFalse(RunState.broadcastActive);
    }

    /** J18: an ended broadcast whose result can't be read is let go, so the next shot creates a new one. */
    @Test
    public void unreadableResultStillLetsTheEndedBroadcastGo() throws Exception {
        launch(StreamPrefs.googleServer);
        onAir("On air");
        // The controller's error handler is called directly with a server error for GetLiveResult;
        // the stored broadcast must still be cleared.
        activity.youtubeController.onTaskError("GetLiveResult", 500, "Backend Error");
        assertTrue(prefs.hasNoBroadcast());
    }

    /** J19: the side panel's chat shows the viewers' messages; tapping one blocks its author. */
    @Test
    public void chatShowsMessagesAndBlocksAnAuthor() throws Exception {
        launch(StreamPrefs.googleServer);
        String id = onAir("On air");
        // postChatMessage answers true while the author may post, and false once the author is
        // banned.
        assertTrue(server.postChatMessage(id, "UCviewer", "Viewer", "hello"));
        activity.findViewById(R.id.youtube_chat_btn).performClick();
        final ListView chat = activity.sideLayout.chatListView;
        await(new Condition() {
            public boolean holds() {
                return chat.getCount() == 1;
            }
        });
        // The first row is built from the adapter and its message view read, so the text shown is
        // the posted message.
        TextView message = (TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.text_writer_message);
        assertEquals("hello", message.getText().toString());

        // Clicking the first message asks to block its author, whose display name is the dialog's
        // message.
        chat.performItemClick(null, 0, 0);
        AlertDialog block = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Viewer", shadowOf(block).getMessage().toString());
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Condition() {
            public boolean holds() {
                return server.chatBans().contains("UCviewer");
            }
        });
        // After the ban, the server refuses the author's next post.
        assertFalse(server.postChatMessage(id, "UCviewer", "Viewer", "again"));
    }

    /** J20: a device change while on air restarts the broadcast: stop, then a new start (refused here). */
    @Test
    public void deviceChangeRestartsTheBroadcast() throws Exception {
        launch(StreamPrefs.googleServer);
        onAir("On air");
        // a USB camera is connected while the built-in camera is on air
        if (activity.deviceState.usbCameraMode)
            activity.findViewById(R.id.imageViewCameraSwitch).performClick();
        // isConnected then marks a USB camera as attached, and the delete button starts the
        // restart: progress shows, the stop runs, and the new start is refused by the camera
        // library.
        activity.deviceState.isConnected = true;
        activity.findViewById(R.id.youtube_delete_btn).performClick();
        assertTrue(activity.isProgressShowing());
        String message = awaitAlert(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(message, message.contains("CAMERAFI_ERR_UNKNOWN"));
        // The toast says that the broadcast will resume, while the refused start leaves it
        // inactive.
        assertEquals(app.getString(R.string.broadcast_will_resume), ShadowToast.getTextOfLatestToast());
        assertFalse(RunState.broadcastActive);
    }

    /** J30: from the built-in camera, the go-live is the network camera's stream (LiveStreamer). */
    @Test
    public void builtInCameraGoesLiveThroughTheNetworkCamera() throws Exception {
        // describeCamera runs before launch so the camera it describes exists when the activity
        // starts.
        NativeCamera.describeCamera(0xeeee, 0xffff, new int[] {NativeCamera.FORMAT_MJPEG, 1280, 720, 30}, new int[] {44100});
        launch(StreamPrefs.googleServer);
        // Leaving USB mode makes the built-in camera the source, so the go-live takes the stream
        // client's path.
        if (activity.deviceState.usbCameraMode)
            activity.findViewById(R.id.imageViewCameraSwitch).performClick();
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(openCreateDialog(), "Wi-Fi camera");
        // The wait ends on either outcome, the broadcast going active or a new alert, so a failed
        // start does not hang the test.
        await(new Condition() {
            public boolean holds() {
                return RunState.broadcastActive || ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        // the library's licence is invalid here, so it hands out no licensed camera: the stream
        // client has none to open, and its start answers -1
        assertNull(activity.getStreamClient().getCamera());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.endsWith("CAMERAFI_ERR_UNKNOWN(-1)"));
        assertFalse(RunState.broadcastActive);
    }

    /**
     * A broadcast on air. The camera library refuses every start here (see the first test), so the
     * test plays its part: the broadcast created through the dialog stays stored and
     * BroadcastStartTask's result handler gets a success.
     */
    private String onAir(String title) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        create(openCreateDialog(), title);
        // The refusal alert is waited out first; the refusal clears the stored broadcast, so the
        // newest server id is stored again below.
        awaitAlert(before);
        List<String> ids = server.broadcastIds();
        // The last listed id is taken as the broadcast just created.
        String id = ids.get(ids.size() - 1);
        prefs.setBroadcastId(id);
        playStart();
        return id;
    }

    /**
     * The timer (re)started five minutes into the broadcast, whose first tick polls viewers and
     * status, until the answers show.
     */
    private void awaitPoll(Condition condition) throws InterruptedException {
        // Up to 15 rounds, each restarting the timer and then idling the main looper 40 times with
        // 25 ms sleeps: about one second per round and fifteen seconds at most.
        for (int i = 0; i < 15 && !condition.holds(); i++) {
            // The start time is set 5 minutes and 100 ms in the past, so the restarted timer's
            // first tick falls past the five-minute mark at which it polls viewers and status.
            prefs.setStartTime(System.currentTimeMillis() - 5 * 60 * 1000 - 100);
            activity.startTimer();
            for (int j = 0; j < 40 && !condition.holds(); j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
        // The condition is checked once more so that a loop running out of rounds fails with a
        // timeout message.
        assertTrue("timed out", condition.holds());
    }
}
