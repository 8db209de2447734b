/*
 * Lets a worker thread call sendResponse while the subclass's callbacks run on the thread whose
 * looper was captured when the handler was built. Each answer becomes one posted Runnable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Passes an answer on to the thread that made the handler (the main thread when that one has no
 * looper): onSuccess for a 2xx answer, onFailure otherwise (body null when no answer came), then
 * onFinish.
 */
public abstract class DefaultResponseHandler implements ResponseHandler {
    /**
     * The looper is chosen at construction, so build the handler on the thread that should receive
     * the callbacks.
     */
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    @Override
    public void sendResponse(final int status, final Header[] headers, final byte[] body, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A thrown error takes precedence over the status. For example, 200 with an error
                // goes to onFailure, 204 goes to onSuccess and 304 goes to onFailure.
                if (error == null && status >= 200 && status < 300)
                    onSuccess(status, headers, body);
                else
                    onFailure(status, headers, body, error);
                onFinish();
            }
        });
    }

    public abstract void onSuccess(int status, Header[] headers, byte[] body);

    public abstract void onFailure(int status, Header[] headers, byte[] body, Throwable error);

    public void onFinish() {
    }
}
