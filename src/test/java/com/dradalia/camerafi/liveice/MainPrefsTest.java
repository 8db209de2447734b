package com.dradalia.camerafi.liveice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SharedPreferencesCredentialStore;
import unnamed.StreamPrefs;

/** The stream state the main screen reads: tokens per service, the stream address, a broadcast's end. */
@RunWith(RobolectricTestRunner.class)
public class MainPrefsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final StreamPrefs prefs = new StreamPrefs(app);

    @Test
    public void accessTokenIsTheSelectedServicesAndSignInNeedsAnAccount() {
        Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken("google-token");
        new SharedPreferencesCredentialStore(app).store2("", credential);
        app.getSharedPreferences("StreamKey", Context.MODE_PRIVATE).edit().putString(StreamPrefs.accessTokenKey, "fb-token").commit();

        prefs.setSelectedServer(StreamPrefs.googleServer);
        assertEquals("google-token", prefs.getAccessToken());
        assertFalse(prefs.isYoutubeSignedIn());
        prefs.saveAccount("UC1", "Tester", "");
        assertTrue(prefs.isYoutubeSignedIn());
        assertFalse(prefs.isFacebookSignedIn());

        prefs.setSelectedServer(StreamPrefs.facebookServer);
        assertEquals("fb-token", prefs.getAccessToken());
        assertFalse(prefs.isFacebookSignedIn());
        prefs.setFacebookId("1000");
        assertTrue(prefs.isFacebookSignedIn());
    }

    @Test
    public void streamAddressAndBroadcastEndStates() {
        prefs.setStreamUrl("rtmp://live/key");
        assertEquals("rtmp://live/key", prefs.getRtmpUrl());

        prefs.setLiveStatusLive();
        prefs.setBroadcastEnding();
        assertTrue(prefs.isBroadcastEnding());
        assertFalse(prefs.isLive());
        prefs.setBroadcastEnded();
        assertTrue(prefs.isBroadcastEnded());
        assertFalse(prefs.isBroadcastEnding());
        prefs.resetBroadcast();
        assertFalse(prefs.isBroadcastEnded());
    }
}
