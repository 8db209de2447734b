/*
 * Tests YouTube sign-in by device code, started from the channel row in Settings. The user code
 * shown on screen must match the one the replacement server issued. Polling is driven by advancing
 * the main looper's clock 5 seconds at a time, with the approval posted between the first and
 * second poll. After approval, the channel name, the default title and a stored refresh token are
 * checked.
 */
package com.dradalia.camerafi.liveice;

import android.os.Looper;

import com.google.api.client.auth.oauth2.Credential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.HostSetting;
import unnamed.OAuthClient;
import unnamed.SharedPreferencesCredentialStore;
import unnamed.StreamPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: YouTube sign-in by device code from the settings' channel row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest extends SettingsTestBase {

    @Test
    public void deviceCodeIsShownApprovedAndTheChannelComesBack() throws Exception {
        // The Google server is chosen before start, so a tap on the channel row begins device-code
        // sign-in.
        prefs().setSelectedServer(StreamPrefs.googleServer);
        startApp();
        final SettingActivity settings = openSettings();

        click(settings, R.id.TextViewChannelName);
        waitFor("the user code", new Callable<Boolean>() {
            public Boolean call() {
                // The code view is added only once the code arrives, so the null check must come
                // before text() reads it.
                return settings.findViewById(R.id.layout_google_device_authorization_code) != null
                        && !text(settings, R.id.layout_google_device_authorization_code).isEmpty();
            }
        });
        String userCode = text(settings, R.id.layout_google_device_authorization_code);
        // userCodes() holds the codes the server issued in order; index 0 is the one from this
        // sign-in.
        assertEquals(server.userCodes().get(0), userCode);

        // The first poll finds the code not yet approved and polls again later.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("", prefs().getAccountName());

        // What the user does on www.google.com/device.
        HttpURLConnection page = (HttpURLConnection) new URL(HostSetting.url("https://www.google.com/device")).openConnection();
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        OutputStream out = page.getOutputStream();
        out.write(("user_code=" + userCode).getBytes("UTF-8"));
        out.close();
        assertEquals(200, page.getResponseCode());

        // The next poll finds the approval; the channel then loads in the background, so the test
        // polls for it.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        waitFor("the channel", new Callable<Boolean>() {
            public Boolean call() {
                return "Stand-in Channel".equals(text(settings, R.id.TextViewChannelName));
            }
        });
        // The title falls back to the channel name plus "'s broadcast", and the code view has been
        // removed.
        assertEquals("Stand-in Channel's broadcast", text(settings, R.id.TextViewTitle));
        assertEquals(null, settings.findViewById(R.id.layout_google_device_authorization_code));
        Credential credential = OAuthClient.buildCredential(null);
        // load returns true only if a credential is stored under the empty user id; the refresh
        // token must have been kept with it.
        assertTrue(new SharedPreferencesCredentialStore(app()).load("", credential));
        assertTrue(credential.getRefreshToken() != null);
    }
}
