/*
 * Runs the YouTube tasks that TaskManager starts, and the device sign-in, against
 * ReplacementServer. Recorder keeps each task's result by name and every error as one line of task
 * name, code and message. The private await returns once the named result or any error has
 * arrived, so tests clear the errors before the next call. signIn must come first wherever
 * credentials are needed: it takes a device code, approves it on the server, polls a token and
 * stores the credential under an empty key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradalia.camerafi.liveice.R;
import com.google.api.client.auth.oauth2.Credential;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** YouTube through TaskManager's tasks and the device sign-in, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class NetYoutubeTest extends NetTestBase {
    private final Recorder callback = new Recorder();

    /** What the tasks report, by name. */
    static class Recorder implements AuthDialogs.ApiCallback {
        /**
         * Results are kept in arrival order; a later result for the same task name replaces the
         * earlier one.
         */
        final Map<String, ApiResponse> results = new LinkedHashMap<String, ApiResponse>();
        final List<String> errors = new ArrayList<String>();
        boolean closed;

        @Override
        public void onTaskResult(String taskName, ApiResponse response) {
            results.put(taskName, response);
        }

        @Override
        public void onTaskError(String taskName, int errorCode, String error) {
            errors.add(taskName + " " + errorCode + " " + error);
        }

        @Override
        public void onChatClosed() {
            closed = true;
        }

        boolean answered(String name) {
            // Any error counts as an answer for every name, so a wait ends on the first failure
            // instead of timing out.
            return results.containsKey(name) || !errors.isEmpty();
        }
    }

    private void await(final String name) throws InterruptedException {
        LiveTestBase.await(new LiveTestBase.Condition() {
            public boolean holds() {
                return callback.answered(name);
            }
        });
    }

    /** The device flow as DeviceAuthActivity runs it: pending until the user approves the code. */
    private void signIn() throws Exception {
        JSONObject code = OAuthClient.requestDeviceCode();
        // A poll before approval answers authorization_pending instead of a token.
        assertEquals("authorization_pending", OAuthClient.pollToken(code.getString("device_code")).getString("error"));
        assertTrue(server.approve(code.getString("user_code")));
        JSONObject token = OAuthClient.pollToken(code.getString("device_code"));
        Credential credential = OAuthClient.buildCredential(token.getString("access_token"));
        credential.setRefreshToken(token.getString("refresh_token"));
        credential.setExpiresInSeconds(token.getLong("expires_in"));
        new SharedPreferencesCredentialStore(context).store2("", credential);
    }

    @Test
    public void expiredTokenIsRenewedAndKept() throws Exception {
        signIn();
        SharedPreferencesCredentialStore store = new SharedPreferencesCredentialStore(context);
        // load fills a blank credential with what signIn stored under the empty key.
        Credential stored = OAuthClient.buildCredential(null);
        store.load("", stored);
        // as DeviceAuthActivity stores it: the expiry in 1970
        store.store2("", stored.setExpirationTimeMilliseconds(3600000L));
        // With the stored token expired, the status request must renew it; no error is expected,
        // and afterwards the stored token differs and expires more than 60 seconds ahead.
        TaskManager.getInstance().startStatusRequest(context, "none", "", callback);
        await("GetStatus");
        assertEquals("[]", callback.errors.toString());
        Credential renewed = OAuthClient.buildCredential(null);
        store.load("", renewed);
        assertFalse(renewed.getAccessToken().equals(stored.getAccessToken()));
        assertTrue(renewed.getExpiresInSeconds() > 60);
    }

    @Test
    public void broadcastErrorsCarryTheReasonsTheScreensLookFor() throws Exception {
        // Before any sign-in no credential is stored, so the insert fails and the error line ends
        // with CREDENTIAL_FAIL.
        TaskManager.getInstance().startBroadcastRequest(context, "", "Match", "", "public", "", false, callback);
        await("InsertBroadcast");
        assertTrue(callback.errors.get(0).endsWith(" " + YoutubeTask.CREDENTIAL_FAIL));

        signIn();
        // Errors are cleared so index 0 is the next call's error.
        callback.errors.clear();
        server.failNext("liveStreamingNotEnabled");
        TaskManager.getInstance().startBroadcastRequest(context, "", "Match", "", "public", "", false, callback);
        await("InsertBroadcast");
        assertTrue(callback.errors.get(0).contains("The user is not enabled for live streaming."));

        callback.errors.clear();
        server.failNext("quotaExceeded");
        // A quotaExceeded refusal reaches the callback as 403, with the quota reason kept in the
        // message.
        TaskManager.getInstance().startInfoRequest(context, "any", "", callback);
        await("GetCurrentViewers");
        assertTrue(callback.errors.get(0).startsWith("GetCurrentViewers 403 "));
        assertTrue(callback.errors.get(0).contains(ErrorConstants.ERROR_QUOTA_EXCEEDED));
    }

    @Test
    public void endedBroadcastIsReportedAndCannotBeEndedAgain() throws Exception {
        signIn();
        TaskManager.getInstance().startBroadcastRequest(context, "", "Match", "", "public", "", false, callback);
        await("InsertBroadcast");
        final String id = ((LiveStreamInfo) callback.results.get("InsertBroadcast")).getBroadcastId();
        // EventInfo is started to follow the broadcast until LiveTransition is reported; the login
        // request then completes and ends it, and EventInfo is stopped before the second attempt.
        EventInfo event = new EventInfo(context, "", id, callback);
        event.start();
        await("LiveTransition");
        TaskManager.getInstance().startLoginRequest(context, "", id, callback);
        await("CompleteTransition");
        await("EndTransition");
        event.stop();

        TaskManager.getInstance().startLoginRequest(context, "", id, callback);
        // The second end has no result name to wait for, so the test waits for the first error
        // instead.
        LiveTestBase.await(new LiveTestBase.Condition() {
            public boolean holds() {
                return !callback.errors.isEmpty();
            }
        });
        // Ending a broadcast that has already ended fails with the invalid-index reason.
        assertTrue(callback.errors.get(0).contains(ErrorConstants.ERROR_INVALID_INDEX));
    }

    /** DeviceAuthActivity polls off the main thread, and a code the server refuses is reported. */
    @Test
    public void deviceSignInPollsOffTheMainThreadAndReportsARefusedCode() throws Exception {
        // The default ProxySelector is wrapped to note whether any connection consulting it is
        // chosen on the main looper's thread.
        final ProxySelector system = ProxySelector.getDefault();
        final boolean[] onMain = {false};
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                onMain[0] |= Looper.myLooper() == Looper.getMainLooper();
                return system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        try {
            final DeviceAuthActivity activity = Robolectric.setupActivity(DeviceAuthActivity.class);
            activity.startDeviceAuthorization("");
            LiveTestBase.await(new LiveTestBase.Condition() {
                public boolean holds() {
                    return activity.userCode != null;
                }
            });
            // the code is used up elsewhere before the app polls: the server refuses it (invalid_grant)
            assertTrue(server.approve(activity.userCode));
            // The test polls the code itself first, using it up, so the activity's own poll is
            // refused.
            OAuthClient.pollToken(activity.deviceCode);
            // The flag is reset so that only the activity's poll from here on is checked.
            onMain[0] = false;
            // Advancing the main looper by one poll interval runs the activity's scheduled poll.
            ShadowLooper.idleMainLooper(activity.pollIntervalMs, TimeUnit.MILLISECONDS);
            LiveTestBase.await(new LiveTestBase.Condition() {
                public boolean holds() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            assertEquals(context.getString(R.string.an_error_has_occurred_in_the_user_authentication),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(onMain[0]);
        } finally {
            // The system selector is restored even when an assertion fails, so later tests connect
            // without the wrapper.
            ProxySelector.setDefault(system);
        }
    }
}
