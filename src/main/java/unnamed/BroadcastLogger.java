/*
 * Posts live-broadcast records and a feature-enabled query to fixed endpoints as UTF-8 form
 * bodies, using the request flow of AbstractHttpTask. The requestType field records which call was
 * made last and decides how the shared callbacks read the reply. Replies to insertLive are only
 * logged on failure. Replies to checkFacebookEnabled end in an onEnabledChecked call on the stored
 * listener. A new call on the same instance overwrites the type set by an earlier one.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastLogger extends AbstractHttpTask {
    private final String insertUrl = "http://www.service.example/live/live-insert.php";
    private final String isEnabledUrl = "http://www.service.example/live/isEnabled-facebook.php";
    /**
     * 0 after insertLive and 1 after checkFacebookEnabled; read when a reply arrives.
     */
    private int requestType;
    /**
     * Set only by checkFacebookEnabled, and read only while requestType is 1.
     */
    private FacebookEnabledListener listener;

    public BroadcastLogger(Context context) {
        super(context);
    }

    public void insertLive(String id, String serverName, String resolution, String privacy, String userName, String title, String videoUrl, String thumbnail, String liveViews) {
        this.requestType = 0;
        // The device locale's language code is sent as the Language form field.
        String language = this.context.getResources().getConfiguration().locale.getLanguage();
        addRequest(sendRequest(getClient(), insertUrl, getHeaders(), buildLiveParams(id, serverName, resolution, privacy, userName, title, videoUrl, thumbnail, liveViews, language), createResponseHandler()));
    }

    public void checkFacebookEnabled(FacebookEnabledListener listener) {
        this.requestType = 1;
        this.listener = listener;
        UrlEncodedFormEntity e = null;
        // The parameter list is empty, so this query carries no form fields.
        ArrayList<NameValuePair> nvps = new ArrayList();
        try {
            e = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        addRequest(sendRequest(getClient(), isEnabledUrl, getHeaders(), e, createResponseHandler()));
    }

    /**
     * Returns null if the encoding fails. Fields are sent in the order they are added.
     */
    private HttpEntity buildLiveParams(String id, String serverName, String resolution, String privacy, String userName, String title, String videoUrl, String thumbnail, String liveViews, String language) {
        UrlEncodedFormEntity e = null;
        ArrayList<NameValuePair> nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("Id", id));
        nvps.add(new BasicNameValuePair("ServerName", serverName));
        nvps.add(new BasicNameValuePair("Resolution", resolution));
        nvps.add(new BasicNameValuePair("Privacy", privacy));
        nvps.add(new BasicNameValuePair("UserName", userName));
        nvps.add(new BasicNameValuePair("Title", title));
        nvps.add(new BasicNameValuePair("VideoUrl", videoUrl));
        nvps.add(new BasicNameValuePair("Thumbnail", thumbnail));
        nvps.add(new BasicNameValuePair("LiveViews", liveViews));
        nvps.add(new BasicNameValuePair("Language", language));
        try {
            e = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return e;
    }

    @Override
    protected void onSuccess(String content) {
        // Equivalent to requestType == 1, so insert replies are ignored here. The reply must be
        // JSON with a boolean "enabled" field: {"enabled":true} reports true, and any parse error
        // or missing field reports false.
        if (this.requestType != 0 && this.requestType == 1) {
            try {
                this.listener.onEnabledChecked(new JSONObject(content).getBoolean("enabled"));
            } catch (JSONException e) {
                Log.d("bmw", "http task JSONException: " + e.getMessage());
                e.printStackTrace();
                this.listener.onEnabledChecked(false);
            }
        }
    }

    @Override
    protected void onFailure(String content) {
        // Failures are logged for both request types; only the enabled query also notifies the
        // listener.
        Log.d("bmw", "http task onFailureed: " + content);
        if (this.requestType == 1) {
            this.listener.onEnabledChecked(false);
        }
    }

    @Override
    protected void onNetworkError() {
        if (this.requestType == 1) {
            this.listener.onEnabledChecked(false);
        }
    }

    public interface FacebookEnabledListener {
        void onEnabledChecked(boolean enabled);
    }
}
