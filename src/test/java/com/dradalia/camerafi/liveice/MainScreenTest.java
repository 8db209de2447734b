/*
 * Drives the main screen as a user would: it launches through AppHost, clicks views by id and
 * reads back toasts, dialogs, started intents, view state and stored preferences. Every click is
 * followed by settle, which first lets helper threads post and then runs the main looper past the
 * drawer's 500 ms delays. Choices that must hold before the screen reads them, such as selected
 * server, resolution or broadcast id, are written through StreamPrefs before launch is called.
 * Each test starts with fresh replacements and clears the host setting afterwards.
 */
package com.dradalia.camerafi.liveice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.FacebookLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacements.ReplacementServer;
import unnamed.CreateBroadcastDialog;
import unnamed.GoogleAuthActivity;
import unnamed.HostSetting;
import unnamed.StreamPrefs;

/** J3-J7 on the main screen as the launcher opens it, clicking its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainScreenTest {
    private ReplacementServer server;
    private StreamPrefs prefs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        AppHost.attachUsbCamera();
        // Made before any launch, so tests can store choices the activity reads when it starts.
        prefs = new StreamPrefs(RuntimeEnvironment.getApplication());
        // a spinner tells its listener of a new selection as a device does, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSetting.KEY);
    }

    private void launch() throws Exception {
        main = (MainActivity) AppHost.launch().get();
        // The intro intent is popped here, so started() and later getNextStartedActivity calls see
        // only what the main screen starts.
        shadowOf(main).getNextStartedActivity(); // the intro
    }

    /** Lets the helper threads post to the UI thread, then runs it (and the drawer's 500 ms delays). */
    private static void settle() throws InterruptedException {
        // The real sleep gives background threads time to post; the 600 ms of looper time then
        // covers delays of up to 500 ms with room to spare.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static ListView serverList(ServerSelectActivity select) {
        // The server list is the first child of the activity's content view, since it declares no
        // id of its own.
        return (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String started() {
        // Pops the next started intent; if nothing was started, the call fails with a null
        // pointer.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private void click(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        settle();
    }

    @Test
    public void attachedUsbCameraIsOpenedAndShownUpToTheLicenceGate() throws Exception {
        launch();
        // A value of 1 is what the activity holds once it has taken up the attached camera.
        assertEquals(1, MainActivity.usbDeviceState);
        assertNotNull(MainActivity.cameraFi.getUVCCamera());
        assertTrue(main.deviceState.isConnected);
        assertTrue(main.deviceState.usbCameraMode);
        // no licence key is shipped: the library says so and the camera is not started
        assertEquals(0, MainActivity.cameraFi.getUVCCamera().IsRunning());
        // Index 0 is the first dialog shown in this test, which is the library's licence message.
        String message = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        assertTrue(message, message.endsWith("License has expired."));
    }

    @Test
    public void controlsShowTheSettingsAndTheShotButtonAsksForSignInThenCreates() throws Exception {
        prefs.setSelectedServer(StreamPrefs.facebookServer);
        launch();
        click(R.id.imageViewResolution);
        // The toast text follows the stored resolution and, in the next check, the stored privacy
        // of the Facebook service.
        assertEquals("Broadcast video setting is 480p (SD 4:3) .", ShadowToast.getTextOfLatestToast());
        click(R.id.imageViewPrivacy);
        assertEquals("Broadcast setting is Public.", ShadowToast.getTextOfLatestToast());

        boolean usbMode = main.deviceState.usbCameraMode;
        // The switch flips between the USB camera and the other camera mode, whichever was
        // current.
        click(R.id.imageViewCameraSwitch);
        assertEquals(!usbMode, main.deviceState.usbCameraMode);

        // With no account yet, the shot button sends the user to server select instead of creating
        // a broadcast.
        click(R.id.imageViewShot);
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerSelectActivity.class.getName(), select.getComponent().getClassName());

        // Position and id 1 are the Facebook row, which signs in; the second tap can then open the
        // create dialog.
        serverList(Robolectric.buildActivity(ServerSelectActivity.class, select).setup().get()).performItemClick(null, 1, 1);
        click(R.id.imageViewShot);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateBroadcastDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog title is built from the signed-in account name.
        assertEquals(FacebookLogin.USER_NAME + "'s broadcast",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.create_dialog_title)).getText().toString());

    }

    @Test
    public void drawerOpensServerSelectAndSettingsWhoseResultRefreshesTheScreen() throws Exception {
        launch();
        // a fresh install names no service, so no privacy: its icon's tap shows nothing
        click(R.id.imageViewPrivacy);
        // Null here means no toast has been shown at all during this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(R.id.main_MenuBtn);
        click(R.id.curServerBg);
        assertEquals(ServerSelectActivity.class.getName(), started());
        // start streaming without an account: sign in first
        click(R.id.drawerStreamingStartBtn);
        assertEquals(ServerSelectActivity.class.getName(), started());

        click(R.id.drawerSettingBtn);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The result is matched on this request code, so receiveResult below must carry the same
        // intent.
        assertEquals(9000, settings.requestCode);

        prefs.setSelectedServer(StreamPrefs.facebookServer);
        prefs.setResolution(StreamPrefs.resolution720p);
        // The activity reads the preferences again on the result, which is why they are written
        // before it.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The resolution icon's tag becomes 2 once 720p is stored.
        assertEquals(2, main.findViewById(R.id.imageViewResolution).getTag());
        assertEquals(Color.parseColor("#345596"), ((ColorDrawable) main.findViewById(R.id.curServerBg).getBackground()).getColor());
    }

    @Test
    public void sidePanelShowsViewersTogglesChatAndSharesTheBroadcast() throws Exception {
        prefs.setSelectedServer(StreamPrefs.googleServer);
        prefs.setBroadcastId("b1");
        launch();
        // The viewer count is set off the UI thread's queue, so the text only shows after settle.
        main.setCurrentViewers("12");
        settle();
        assertEquals("12", ((TextView) main.findViewById(R.id.textViewCurrentViewers)).getText().toString());

        click(R.id.youtube_chat_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.youtube_chat_layout).getVisibility());
        click(R.id.youtube_chat_btn);
        // A second tap hides the chat layout as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.youtube_chat_layout).getVisibility());

        click(R.id.youtube_share_btn);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the watch URL built from the stored broadcast id "b1".
        assertEquals("https://www.youtube.com/watch?v=b1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serverSelectStoresTheChoiceTheDrawerShowsAndSendsYoutubeToSignIn() throws Exception {
        launch();
        click(R.id.curServerBg);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ServerSelectActivity select = Robolectric.buildActivity(ServerSelectActivity.class, intent).setup().get();
        ListView list = serverList(select);

        // Position 0 is YouTube, which opens Google sign-in and leaves the list open for the
        // result.
        list.performItemClick(null, 0, 0);
        assertEquals(GoogleAuthActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertFalse(select.isFinishing());

        // Facebook signs the user in first: the user's id, token and name are kept
        list.performItemClick(null, 1, 1);
        assertEquals(StreamPrefs.facebookServer, prefs.getSelectedServer());
        assertEquals(FacebookLogin.USER_ID, prefs.getFacebookId());
        assertTrue(prefs.getAccessToken().length() > 0);
        assertEquals(FacebookLogin.USER_NAME, prefs.getAccountName());
        assertTrue(select.isFinishing());
        // The drawer is opened again so it shows the newly chosen service's colour.
        click(R.id.main_MenuBtn);
        assertEquals(Color.parseColor("#345596"), ((ColorDrawable) main.findViewById(R.id.curServerBg).getBackground()).getColor());
    }

    /** A settings reset after a sign-in (which stores the first run as over) brings the first run back. */
    @Test
    public void resetSettingsBringsTheFirstRunBack() throws Exception {
        launch();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(main);
        // Stores the first run as over, standing in for what a sign-in writes.
        stored.edit().putBoolean("is_first_run", false).commit();
        main.resetSettings();
        // The default passed here is false, so true proves that the reset wrote the flag.
        assertTrue(stored.getBoolean("is_first_run", false));
    }
}
