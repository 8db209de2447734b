/*
 * Checks that FacebookApi and ViewerListRequest report failures to their listeners: a Graph error
 * answered by the server, and a connection failure once the server is stopped. Both listeners
 * append each callback's arguments as an Object array to one shared list, and next waits until
 * that list grows past its size at the call and returns the new entry, so requests must be made
 * one at a time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.LiveTestBase.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** FacebookApi and ViewerListRequest answer Graph errors and network failures (the live path: LiveFacebookTest). */
@RunWith(RobolectricTestRunner.class)
public class NetFacebookTest extends NetTestBase {
    /**
     * Each entry holds the request code first, then either the response or the status and message,
     * so index 1 is the status of an error.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();

    private final ApiRequest.ResponseListener listener = new ApiRequest.ResponseListener() {
        public void onResponse(int requestCode, ApiResponse response) {
            answers.add(new Object[]{requestCode, response});
        }

        public void onError(int requestCode, int status, String message) {
            answers.add(new Object[]{requestCode, status, message});
        }

        public void onComplete() {
        }
    };

    private final ApiClient.ResponseListener viewers = new ApiClient.ResponseListener() {
        public void onViewersLoaded(int requestType, ApiResponse response) {
            answers.add(new Object[]{requestType, response});
        }

        public void onViewersFailed(int requestType, int errorCode, String error) {
            answers.add(new Object[]{requestType, errorCode, error});
        }

        public void onTaskStarted() {
        }
    };

    private Object[] next() throws InterruptedException {
        final int count = answers.size();
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return answers.size() > count;
            }
        });
        return answers.get(count);
    }

    @Test
    public void graphErrorsAndNetworkFailuresReachTheListener() throws Exception {
        // The request for the id "404" reaches onError with status 400 and a message saying the
        // object does not exist.
        FacebookApi.getInstance().updateLiveStatus(context, "404", "fbtoken", "", listener);
        Object[] error = next();
        assertEquals(400, error[1]);
        assertTrue(((String) error[2]).contains("does not exist"));

        // With the server stopped, the viewer list request cannot connect and reports -1 as its
        // error code.
        server.stop();
        new ViewerListRequest(context, "fbtoken", "", "1", viewers).start();
        assertEquals(-1, next()[1]);
    }
}
