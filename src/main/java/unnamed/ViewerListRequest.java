/*
 * Runs one Graph API request for a live video's comments on a new thread, then posts the outcome
 * to the listener on the main looper. A static map of paging cursors, keyed by live video id and
 * shared by every instance, makes each call continue after the last comment of the one before it.
 * Each comment becomes a ChatItem with name, picture URL and message, left blank when a field is
 * absent. start calls onTaskStarted on the caller's thread before the thread begins.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the comments of a Facebook live video that arrived since the last fetch of the same
 * video, and answers onViewersLoaded (ViewerListResult of ChatItem) or onViewersFailed on the main
 * thread.
 */
public class ViewerListRequest {
    /**
     * Request code passed back in both listener callbacks, so the listener can tell this answer
     * apart from its other requests.
     */
    public static final int REQUEST_COMMENTS = 6;
    /** The paging cursor after the last comment seen, per live video. */
    private static final Map<String, String> after = new HashMap<String, String>();

    private final String accessToken;
    private final String liveVideoId;
    private final ApiClient.ResponseListener listener;

    public ViewerListRequest(Context context, String accessToken, String videoId, String liveVideoId, ApiClient.ResponseListener listener) {
        this.accessToken = accessToken;
        this.liveVideoId = liveVideoId;
        this.listener = listener;
    }

    public void start() {
        listener.onTaskStarted();
        new Thread() {
            @Override
            public void run() {
                ApiResponse result = null;
                int status = -1;
                String error;
                try {
                    String cursor;
                    // The map is shared by every request thread, so both reads and writes lock it.
                    synchronized (after) {
                        cursor = after.get(liveVideoId);
                    }
                    // The first call for a video has no cursor and fetches from the earliest
                    // comment in chronological order; later calls add after with the stored
                    // cursor.
                    HttpURLConnection connection = FacebookApi.open("GET", liveVideoId + "/comments",
                            "fields=" + FacebookApi.encode("from{name,id,picture},message,created_time") + "&order=chronological"
                                    + (cursor == null ? "" : "&after=" + FacebookApi.encode(cursor))
                                    + "&access_token=" + FacebookApi.encode(accessToken));
                    status = connection.getResponseCode();
                    JSONObject json = FacebookApi.read(connection);
                    // Any status of 300 or above counts as a failure, and the message comes from
                    // the error object. If the body has no error object, getJSONObject throws and
                    // the exception's message is reported instead.
                    if (status >= 300) {
                        error = json.getJSONObject("error").optString("message");
                    } else {
                        error = null;
                        result = new ViewerListResult(items(json.optJSONArray("data")));
                        JSONObject cursors = json.optJSONObject("paging") == null ? null : json.getJSONObject("paging").optJSONObject("cursors");
                        // The cursor moves only when the page supplies an after cursor; otherwise
                        // the stored one is kept, and the next call asks from the same place.
                        if (cursors != null && cursors.has("after"))
                            synchronized (after) {
                                after.put(liveVideoId, cursors.getString("after"));
                            }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null", which keeps
                    // message non-null so the failure branch is taken; status stays -1 when no
                    // response code was read.
                    error = String.valueOf(e.getMessage());
                }
                final ApiResponse answer = result;
                final int code = status;
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null message means success; answer is then a ViewerListResult, whose
                        // list may be empty.
                        if (message == null)
                            listener.onViewersLoaded(REQUEST_COMMENTS, answer);
                        else
                            listener.onViewersFailed(REQUEST_COMMENTS, code, message);
                    }
                });
            }
        }.start();
    }

    private static List<ChatItem> items(JSONArray data) throws JSONException {
        List<ChatItem> items = new ArrayList<ChatItem>();
        // A missing data array yields an empty list.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject comment = data.optJSONObject(i);
            JSONObject from = comment.optJSONObject("from");
            String name = from == null ? "" : from.optString("name");
            // The picture URL sits at from.picture.data.url; a missing level anywhere on that path
            // gives an empty photo.
            JSONObject picture = from == null || from.optJSONObject("picture") == null ? null : from.getJSONObject("picture").optJSONObject("data");
            String photo = picture == null ? "" : picture.optString("url");
            items.add(new ChatItem(name, photo, comment.optString("message")));
        }
        return items;
    }
}
