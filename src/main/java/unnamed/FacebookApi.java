/*
 * Every public call builds a form query whose values pass through encode, then hands it to
 * request. request runs open and read on a new thread and posts the outcome through one
 * main-thread Handler. A reply below status 300 becomes a LiveInfoResponse; any other status
 * carries the Graph error message, and an IO or JSON failure carries the exception's message. The
 * instance is created lazily once and holds no per-call state, so calls may overlap.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Graph API client for live videos. Each call runs on its own thread and answers its
 * listener on the main thread with its request code: onResponse (a LiveInfoResponse) or onError
 * (HTTP status, or -1 when no answer came, and the message), then onComplete.
 */
public class FacebookApi {
    public static final String GRAPH_URL = "https://graph.facebook.com/v2.8/";
    /**
     * Request codes handed back to the listener, so one listener can tell its calls apart.
     */
    public static final int REQUEST_CREATE_LIVE = 1;
    public static final int REQUEST_END_LIVE = 2;
    public static final int REQUEST_LIVE_STATUS = 3;
    public static final int REQUEST_LIVE_VIDEO = 4;
    public static final int REQUEST_LIVE_SUMMARY = 5;

    private static FacebookApi instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FacebookApi getInstance() {
        if (instance == null)
            instance = new FacebookApi();
        return instance;
    }

    /** Creates a live video on the user's ("me") or a page's timeline, published at once. privacy is a StreamPrefs.PRIVACY_* value. */
    public void createLive(Context context, String accessToken, String description, String title, String privacy, String nodeId,
                           ApiRequest.ResponseListener listener) {
        // A null or empty nodeId posts to the user's own timeline; for example, nodeId null gives
        // the path me/live_videos.
        String node = nodeId == null || nodeId.isEmpty() ? "me" : nodeId;
        // privacy is sent as the text of a JSON object, encoded as a single form value.
        request(REQUEST_CREATE_LIVE, "POST", node + "/live_videos", "access_token=" + encode(accessToken)
                + "&title=" + encode(title) + "&description=" + encode(description)
                + "&privacy=" + encode("{\"value\":\"" + graphPrivacy(privacy) + "\"}") + "&status=LIVE_NOW", listener);
    }

    /** The app's privacy (StreamPrefs.PRIVACY_*) as the Graph API names it. */
    static String graphPrivacy(String privacy) {
        // Any other value, null included, passes through unchanged.
        if (StreamPrefs.PRIVACY_PUBLIC.equals(privacy))
            return "EVERYONE";
        if (StreamPrefs.PRIVACY_MYFRIENDS.equals(privacy))
            return "ALL_FRIENDS";
        if (StreamPrefs.PRIVACY_PRIVATE.equals(privacy))
            return "SELF";
        return privacy;
    }

    /** The new live video's address (permalink_url) and status. */
    public void requestLiveVideo(Context context, String accessToken, String liveId, String pageId, ApiRequest.ResponseListener listener) {
        // The token goes into the query string, because open appends a GET query to the URL.
        request(REQUEST_LIVE_VIDEO, "GET", liveId, "fields=id,status,permalink_url&access_token=" + encode(accessToken), listener);
    }

    /** What the live video came to: status, viewers, privacy, address, picture. */
    public void requestLiveVideoSummary(Context context, String accessToken, String liveId, String pageId, ApiRequest.ResponseListener listener) {
        request(REQUEST_LIVE_SUMMARY, "GET", liveId, "fields=id,status,live_views,privacy,permalink_url,picture&access_token="
                + encode(accessToken), listener);
    }

    /** The live video's status, to see whether it is still LIVE. */
    public void updateLiveStatus(Context context, String liveId, String accessToken, String pageId, ApiRequest.ResponseListener listener) {
        request(REQUEST_LIVE_STATUS, "GET", liveId, "fields=id,status&access_token=" + encode(accessToken), listener);
    }

    /** Ends the live video. */
    public void endLiveVideo(Context context, String accessToken, String liveId, String pageId, ApiRequest.ResponseListener listener) {
        request(REQUEST_END_LIVE, "POST", liveId, "end_live_video=true&access_token=" + encode(accessToken), listener);
    }

    static String encode(String value) {
        try {
            // Null is encoded as the empty string, so a missing value is sent empty rather than as
            // the text null. UTF-8 is a charset every Java runtime must support, so the catch is
            // not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void request(final int requestCode, final String method, final String path, final String query,
                         final ApiRequest.ResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a status is read, so onError then
                // receives -1.
                int status = -1;
                String message;
                JSONObject json = null;
                try {
                    HttpURLConnection connection = open(method, path, query);
                    status = connection.getResponseCode();
                    json = read(connection);
                    // Status 200 leaves message null, which leads to onResponse. Status 400 takes
                    // error.message from the body, and when the body has no error object, the
                    // JSONException's message is used instead.
                    message = status < 300 ? null : json.getJSONObject("error").optString("message");
                } catch (IOException | JSONException e) {
                    message = String.valueOf(e.getMessage());
                }
                final int code = status;
                final String error = message;
                final JSONObject answer = json;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. A null error happens only when read returned a
                        // body below status 300, so answer is non-null here.
                        if (error == null)
                            listener.onResponse(requestCode, new LiveInfoResponse(answer));
                        else
                            listener.onError(requestCode, code, error);
                        listener.onComplete();
                    }
                });
            }
        }.start();
    }

    /** A Graph call: POST sends query as the form, GET adds it to the URL. */
    static HttpURLConnection open(String method, String path, String query) throws IOException {
        // For example, GET with path 123 and query fields=id gives GRAPH_URL followed by
        // 123?fields=id, while POST leaves the URL bare and writes the query as the body.
        String url = GRAPH_URL + path + (method.equals("GET") ? "?" + query : "");
        // HostSetting.url may move the address onto another base before the connection opens.
        HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
        connection.setRequestMethod(method);
        // Fifteen seconds each for connecting and reading, so a silent server ends in an
        // IOException instead of a thread that never finishes.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        try {
            // Statuses of 400 and above are read from the error stream, since getInputStream
            // throws for them. Either way the body must be JSON, or a JSONException follows.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new JSONObject(OAuthClient.read(in));
        } finally {
            // Disconnects even when reading or parsing fails, so each connection serves exactly
            // one request.
            connection.disconnect();
        }
    }
}
