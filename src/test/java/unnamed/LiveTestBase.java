/*
 * Sets up the main screen for the live-broadcast tests and gives them helpers to drive it. launch
 * starts the replacement server, installs Play services, attaches a USB camera and registers a
 * built-in one, and signs in to the chosen service. It then opens MainActivity through AppHost, so
 * subclasses must call it before using activity, prefs or server. await idles the main looper
 * between short sleeps until a condition holds, and the dialog, alert and log helpers build on it.
 * stopAll runs after each test: it stops the server, clears system properties, and resets the
 * static timer, live chat, viewer-list cursors and three singletons that would otherwise carry
 * into the next test.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalia.camerafi.liveice.AppHost;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ServerSelectActivity;
import com.google.api.client.auth.oauth2.Credential;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacements.ReplacementServer;

/**
 * The main screen as the launcher opens it, with the replacements answering and the user signed
 * in to the chosen service as its sign-in leaves it (the YouTube sign-in itself is the settings' job).
 */
public abstract class LiveTestBase {
    /**
     * JUnit builds a new instance for each test, so this is read afresh per test.
     */
    protected final Context app = RuntimeEnvironment.getApplication();
    protected ReplacementServer server;
    protected MainActivity activity;
    protected StreamPrefs prefs;

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (the app's tasks answer from other threads). */
    static void await(Condition condition) throws InterruptedException {
        // At most 600 rounds of 25 ms each, roughly 15 seconds plus the time spent idling.
        for (int i = 0; i < 600 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle lets work posted together with the state change run. The assertion then
        // fails with "timed out" if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.holds());
    }

    protected void launch(String service) throws Exception {
        // a spinner tells its listener of a new selection as a device does, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The replacement server starts first, because the sign-in steps below talk to it.
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        AppHost.attachUsbCamera();
        // Registers camera 0 with a default CameraInfo.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        prefs = new StreamPrefs(app);
        // For YouTube, the account and a device-code sign-in are stored directly. Any other
        // service is chosen through the server list, where item 1 is clicked.
        if (service.equals(StreamPrefs.googleServer)) {
            prefs.setSelectedServer(service);
            prefs.saveAccount("UCtester", "Tester", "");
            storeDeviceSignIn(app, server);
        } else {
            // the user chooses Facebook in the server list and logs in
            ServerSelectActivity select = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
            ((ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        }
        // Play services' advertising-id service can't be bound on this host
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        activity = (MainActivity) AppHost.launch().get();
        // prefs is swapped for the activity's own broadcastState, so tests read the same object
        // the app writes.
        prefs = activity.broadcastState;
        shadowOf(activity).getNextStartedActivity(); // the intro it opens over itself
    }

    /** What the device-code sign-in (DeviceAuthActivity) stores once the user has approved its code. */
    public static void storeDeviceSignIn(Context context, ReplacementServer server) throws Exception {
        JSONObject code = OAuthClient.requestDeviceCode();
        // The user code is approved before polling, so the single pollToken call below is expected
        // to return the token.
        server.approve(code.getString("user_code"));
        JSONObject token = OAuthClient.pollToken(code.getString("device_code"));
        Credential credential = OAuthClient.buildCredential(token.getString("access_token"));
        // expires_in is in seconds and the setter takes milliseconds, so 3600 becomes 3,600,000.
        credential.setExpirationTimeMilliseconds(token.getLong("expires_in") * 1000L);
        credential.setRefreshToken(token.getString("refresh_token"));
        new SharedPreferencesCredentialStore(context).store2("", credential);
    }

    @After
    public void stopAll() throws Exception {
        // server is null when the test failed before launch.
        if (server != null) server.stop();
        System.clearProperty(HostSetting.KEY);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        RunState.broadcastActive = false;
        // each test is a new process: no singleton keeps the previous screen, its timer or its tasks
        if (BroadcastActivity.elapsedTimer != null) BroadcastActivity.elapsedTimer.cancel();
        Field chat = LiveBroadcastPresenter.class.getDeclaredField("liveChat");
        chat.setAccessible(true);
        // The chat is stopped before its field is cleared, so its work ends rather than running on
        // unreferenced.
        if (chat.get(null) != null) ((EventInfo) chat.get(null)).stop();
        chat.set(null, null);
        Field cursors = ViewerListRequest.class.getDeclaredField("after");
        cursors.setAccessible(true);
        ((java.util.Map<?, ?>) cursors.get(null)).clear();
        // Nulling each class's static instance makes the next test's launch build a new one.
        for (Class<?> type : new Class<?>[] {YoutubeChatPoller.class, TaskManager.class, BroadcastController.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The shot button of a signed-in user opens the create dialog. */
    protected CreateBroadcastDialog openCreateDialog() {
        activity.findViewById(R.id.imageViewShot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the click's latest dialog is the create dialog; any other dialog throws
        // ClassCastException.
        return (CreateBroadcastDialog) ShadowDialog.getLatestDialog();
    }

    protected void create(Dialog dialog, String title) {
        ((EditText) dialog.findViewById(R.id.create_dialog_title)).setText(title);
        dialog.findViewById(R.id.youtubeCreateBtn).performClick();
    }

    /** The message of the alert the screen shows last, once it shows one other than before. */
    protected String awaitAlert(final AlertDialog before) throws InterruptedException {
        await(new Condition() {
            public boolean holds() {
                // Comparison is by identity, and a null latest alert never counts, so before may
                // be null.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The USB camera is the picture source (the camera-switch button). */
    protected void useUsbCamera() {
        if (!activity.deviceState.usbCameraMode)
            activity.findViewById(R.id.imageViewCameraSwitch).performClick();
    }

    /**
     * The camera library refuses every start here, so the test plays its answer: BroadcastStartTask's
     * result handler gets the success (result 0) a start gives, and the app goes on from there.
     */
    protected void playStart() throws Exception {
        Field handler = BroadcastStartTask.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(new BroadcastStartTask(activity, activity.deviceState.usbCameraMode, false))).sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The maker's live log entry whose field holds the value, once the app has sent one. */
    protected Map<String, String> awaitLogged(final String field, final String value) throws InterruptedException {
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        await(new Condition() {
            public boolean holds() {
                for (Map<String, String> insert : server.liveLogInserts())
                    if (value.equals(insert.get(field))) found.add(insert);
                return !found.isEmpty();
            }
        });
        return found.get(0);
    }
}
