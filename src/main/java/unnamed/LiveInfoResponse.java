/*
 * Wraps a Graph API live video object and reads each field on demand. optString and optInt give ""
 * and 0 for missing fields, so no getter throws.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A Facebook live video as the Graph API gives it (the fields asked for; others are "" or 0).
 */
public class LiveInfoResponse extends ApiResponse {
    private final JSONObject json;

    public LiveInfoResponse(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getStreamUrl() {
        return json.optString("stream_url");
    }

    public String getSecureStreamUrl() {
        return json.optString("secure_stream_url");
    }

    /** e.g. "LIVE", "UNPUBLISHED", "VOD". */
    public String getStatus() {
        // Unlike the other getters, a missing status gives null, not "".
        return json.optString("status", null);
    }

    public String getPermalinkUrl() {
        return json.optString("permalink_url");
    }

    /** The privacy's value, e.g. "EVERYONE". */
    public String getPrivacy() {
        JSONObject privacy = json.optJSONObject("privacy");
        // Privacy may come as an object whose value is read or as a plain string; a missing field
        // gives "".
        return privacy != null ? privacy.optString("value") : json.optString("privacy");
    }

    public String getThumbnail() {
        return json.optString("picture");
    }

    public int getLiveViews() {
        return json.optInt("live_views");
    }
}
