/*
 * Tests of the broadcast settings screen in two states. Without a live event, title, privacy,
 * resolution and 360 choices are stored on back and shown by the main screen. With a broadcast id
 * stored, title and privacy changes go to the replacement YouTube server, and resolution is
 * locked. createBroadcast seeds that server directly over HTTP, so the second test starts with an
 * existing broadcast whose id is stored in StreamPrefs.
 */
package com.dradalia.camerafi.liveice;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import unnamed.HostSetting;
import unnamed.LiveTestBase;
import unnamed.StreamPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the broadcast settings, saved and read back by the main screen, and sent to YouTube live. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBroadcastTest extends SettingsTestBase {

    @Test
    public void settingsAreSavedAndTheMainScreenShowsThem() throws Exception {
        // The prefs are written before startApp, so Settings opens already on the Google server
        // with the channel "Demo" saved.
        prefs().setSelectedServer(StreamPrefs.googleServer);
        prefs().saveAccount("UCdemo", "Demo", "");
        startApp();
        SettingActivity settings = openSettings();

        // An empty stored title falls back to the channel's name.
        EditText title = (EditText) settings.findViewById(R.id.TextViewTitle);
        // The default title is built from the channel name plus "'s broadcast", here "Demo" giving
        // "Demo's broadcast".
        assertEquals("Demo's broadcast", title.getText().toString());
        title.setText("Morning show");
        click(settings, R.id.TextViewPrivacyStatus);
        // Row 1 of the privacy dialog is Unlisted.
        choose(1, OK);
        assertEquals("Unlisted", text(settings, R.id.TextViewPrivacyStatus));
        click(settings, R.id.TextViewResolution);
        // Without premium only SD and HD are offered.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        choose(1, OK);
        ((CheckBox) settings.findViewById(R.id.CheckBox360)).setChecked(true);
        back(settings);
        // Back saves the choices; returnToMain then delivers the Settings result and resumes the
        // main screen.
        returnToMain(settings);

        assertEquals("Morning show", text(main, R.id.youtube_title_text));
        // Both icons carry their dialog row plus one as a tag, so row 1 in each dialog gives tag
        // 2.
        assertEquals(2, main.findViewById(R.id.imageViewResolution).getTag());
        assertEquals(2, main.findViewById(R.id.imageViewPrivacy).getTag());
        assertEquals(StreamPrefs.PRIVACY_UNLISTED, prefs().getPrivacyStatus());
        assertTrue(prefs().isYoutube360Live());

        // A cleared title is stored empty and falls back to the channel's name next time.
        settings = openSettings();
        ((EditText) settings.findViewById(R.id.TextViewTitle)).setText("");
        // Back stores the cleared title as empty; reopening then shows the fallback built from the
        // channel name again.
        back(settings);
        settings = openSettings();
        assertEquals("Demo's broadcast", text(settings, R.id.TextViewTitle));
    }

    @Test
    public void duringALiveEventTitleAndPrivacyGoToYoutube() throws Exception {
        startApp();
        // Stores a sign-in for the replacement server, so that getAccessToken below returns a
        // token the server accepts for the seeded broadcast.
        LiveTestBase.storeDeviceSignIn(app(), server);
        prefs().setSelectedServer(StreamPrefs.googleServer);
        prefs().saveAccount("UCdemo", "Demo", "");
        // A stored broadcast id is what puts Settings into the live-event state, so it must be set
        // before Settings opens.
        prefs().setBroadcastId(createBroadcast(prefs().getAccessToken(), "Old title"));
        final String id = prefs().getBroadcastId();
        final SettingActivity settings = openSettings();

        // The title field takes no typing now: a tap opens the dialog that sends it.
        assertFalse(settings.findViewById(R.id.TextViewTitle).isFocusableInTouchMode());
        click(settings, R.id.TextViewTitle);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("New title");
        press(OK);
        // The update is sent over the network, and the field changes only after YouTube answers,
        // so the test polls for it.
        waitFor("the title from YouTube", new Callable<Boolean>() {
            public Boolean call() {
                return "New title".equals(text(settings, R.id.TextViewTitle));
            }
        });
        // The new title is on the server and also saved locally.
        assertEquals("New title", server.broadcast(id).get("title"));
        assertEquals("New title", prefs().getTitle());

        click(settings, R.id.TextViewPrivacyStatus);
        // Row 2 of the privacy dialog is Private.
        choose(2, OK);
        waitFor("the privacy from YouTube", new Callable<Boolean>() {
            public Boolean call() {
                return "Private".equals(text(settings, R.id.TextViewPrivacyStatus));
            }
        });
        assertEquals(StreamPrefs.PRIVACY_PRIVATE, server.broadcast(id).get("privacyStatus"));

        // The resolution can't change now: only a message.
        click(settings, R.id.TextViewResolution);
        // During a live event the resolution row shows only a toast with this string and opens no
        // dialog.
        assertEquals(settings.getString(R.string.not_change_resolution), ShadowToast.getTextOfLatestToast());
    }

    /** The stand-in YouTube already holds a broadcast of this account (created on another day). */
    private static String createBroadcast(String token, String title) throws Exception {
        // POSTs a JSON body with a snippet and a status to the address returned by
        // HostSetting.url, authorised with the given bearer token, and returns the "id" field of
        // the JSON response. The title is placed into the JSON text as it is.
        HttpURLConnection c = (HttpURLConnection) new URL(HostSetting.url(
                "https://www.googleapis.com/youtube/v3/liveBroadcasts?part=snippet,status")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(("{\"snippet\":{\"title\":\"" + title + "\",\"scheduledStartTime\":\"2026-12-16T00:00:00Z\"},"
                + "\"status\":{\"privacyStatus\":\"public\"}}").getBytes("UTF-8"));
        out.close();
        // The delimiter "\\A" matches only the start of input, so next() returns the whole
        // response body as one token.
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("id");
    }
}
