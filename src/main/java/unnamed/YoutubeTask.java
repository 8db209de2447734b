/*
 * Template for one-shot YouTube calls: a subclass supplies run, and doInBackground loads the
 * stored credential, builds a YouTube client with it and calls run. Failures are recorded in
 * errorCode and error. onPostExecute then chooses onTaskError or onTaskResult by whether error is
 * set. report lets a subclass push extra results to the callback while run is still going.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;

/**
 * Base of the YouTube Data API tasks. A task runs once on a pool thread with the signed-in user's
 * stored credential (renewed with its refresh token when the server asks) and reports to its
 * callback on the main thread: onTaskStart, then onTaskResult or onTaskError under the task's
 * name. Error text is the API's (it holds the reason, e.g. quotaExceeded); without a stored
 * credential it is "getCredential fail".
 */
public abstract class YoutubeTask extends AsyncTask<Void, Void, ApiResponse> {
    public static final String CREDENTIAL_FAIL = "getCredential fail";

    protected final Context context;
    protected final AuthDialogs.ApiCallback callback;
    private final String taskName;
    /**
     * Holds the HTTP status of a GoogleJsonResponseException and -1 for any other exception; it
     * stays 0 when no credential was stored.
     */
    private int errorCode;
    private String error;
    /** The access token the store gave, to keep a renewed one; null for a credential from elsewhere. */
    private String storedToken;

    protected YoutubeTask(Context context, String taskName, AuthDialogs.ApiCallback callback) {
        this.context = context;
        this.taskName = taskName;
        this.callback = callback;
    }

    /** Runs on the pool, so a long task (a live event) holds up no other. */
    public void execute() {
        // An AsyncTask runs only once, so calling execute again on the same task throws
        // IllegalStateException.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** True from the start until the callback has had the answer. */
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }

    /** The user's credential from the store, or null when nobody is signed in. */
    protected Credential credential() {
        Credential credential = OAuthClient.buildCredential(null);
        // The credential is loaded under the empty user id, the same key UserSession.refresh reads
        // and writes.
        if (!new SharedPreferencesCredentialStore(context).load("", credential))
            return null;
        // Remembered so the finally block can tell whether the client replaced the token during
        // run.
        storedToken = credential.getAccessToken();
        return credential;
    }

    protected abstract ApiResponse run(YouTube youtube) throws Exception;

    /** Hands an answer of a still running task to the callback on the main thread. */
    protected void report(final String name, final ApiResponse response) {
        // Posting to the main looper lets a subclass call this from run on the pool thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTaskResult(name, response);
            }
        });
    }

    protected boolean hasError() {
        return error != null;
    }

    @Override
    protected void onPreExecute() {
        callback.onTaskStart(taskName);
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        Credential credential = credential();
        if (credential == null) {
            // errorCode is left at 0 here, which separates this case from an exception (-1) or an
            // HTTP error.
            error = CREDENTIAL_FAIL;
            return null;
        }
        try {
            YouTube youtube = new YouTube.Builder(OAuthClient.TRANSPORT, OAuthClient.JSON_FACTORY, credential)
                    .setApplicationName("CameraFi Live")
                    .setRootUrl(HostSetting.url(YouTube.DEFAULT_ROOT_URL))
                    .build();
            // run's result is returned only when it throws nothing; any exception falls through to
            // the final return null with error set.
            return run(youtube);
        } catch (GoogleJsonResponseException e) {
            // API errors keep the server's HTTP status, such as 403 or 404, and its message.
            errorCode = e.getStatusCode();
            error = e.getMessage();
        } catch (Exception e) {
            errorCode = -1;
            error = String.valueOf(e.getMessage());
        } finally {
            // A renewed token of the stored credential is kept for the next task.
            if (storedToken != null && credential.getAccessToken() != null && !credential.getAccessToken().equals(storedToken))
                new SharedPreferencesCredentialStore(context).store2("", credential);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        // error alone decides the branch, so a null response with no error still reaches
        // onTaskResult.
        if (error != null)
            callback.onTaskError(taskName, errorCode, error);
        else
            callback.onTaskResult(taskName, response);
    }
}
