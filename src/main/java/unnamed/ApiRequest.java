/*
 * Only declares the callback for FacebookApi's calls, and each of those calls invokes it on the
 * main thread.
 */
package unnamed;

/**
 * Holder of the listener the Facebook Graph requests report to.
 */
public class ApiRequest {

    /**
     * requestCode tells which request answered (FacebookApi's REQUEST_* codes); onComplete follows
     * every answer, good or bad.
     */
    public interface ResponseListener {
        void onResponse(int requestCode, ApiResponse response);

        void onError(int requestCode, int status, String message);

        void onComplete();
    }
}
