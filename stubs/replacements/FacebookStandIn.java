// Stand-in for the Facebook Graph API live-video endpoints, for runs and tests on this machine.
package replacements;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import replacements.ReplacementServer.Answer;
import replacements.ReplacementServer.Call;

/**
 * Stand-in for the Facebook Graph API's live video endpoints (create, read, end, comments), for
 * runs and tests on this machine. Any non-empty access_token is taken as valid.
 */
class FacebookStandIn {

	private final Map<String, Map<String, Object>> lives = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, List<JSONObject>> comments = new LinkedHashMap<String, List<JSONObject>>();
	private long nextId = 1700000000001L;

	synchronized Map<String, String> live(String id) {
		Map<String, Object> live = lives.get(id);
		if (live == null)
			return null;
		Map<String, String> copy = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : live.entrySet())
			copy.put(e.getKey(), String.valueOf(e.getValue()));
		return copy;
	}

	synchronized void setLiveViews(String id, int n) { lives.get(id).put("live_views", n); }
	synchronized void setStatus(String id, String status) { lives.get(id).put("status", status); }

	synchronized void addComment(String liveVideoId, String fromName, String message) {
		JSONObject c = new JSONObject();
		try {
			c.put("id", liveVideoId + "_" + (nextId++));
			c.put("from", new JSONObject().put("name", fromName).put("id", String.valueOf(Math.abs(fromName.hashCode()) + 100000000000000L)));
			c.put("message", message);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			c.put("created_time", f.format(new Date()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		comments.get(liveVideoId).add(c);
	}

	synchronized Answer graph(Call call) throws Exception {
		try {
			return answer(call);
		} catch (IllegalArgumentException invalid) {
			return error(400, invalid.getMessage(), "OAuthException", 100);
		}
	}

	private Answer answer(Call call) throws Exception {
		String path = call.path.replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("/+$", "");
		String[] parts = path.substring(Math.min(1, path.length())).split("/");
		if (parts.length == 2 && parts[1].equals("picture")) // a profile picture needs no token
			return ImageStandIn.image(call.host + path);
		String token = call.param("access_token");
		if (token == null || token.isEmpty())
			return error(400, "An active access token must be used to query information about the current user.", "OAuthException", 2500);
		if (parts.length == 2 && parts[1].equals("live_videos") && call.method.equals("POST")) {
			String id = String.valueOf(nextId++);
			String owner = parts[0].equals("me") ? "100000000000001" : parts[0];
			String status = call.param("status");
			Map<String, Object> live = new LinkedHashMap<String, Object>();
			live.put("id", id);
			live.put("status", "LIVE_NOW".equals(status) || "true".equals(call.param("published")) ? "LIVE" : "UNPUBLISHED");
			live.put("title", call.param("title") == null ? "" : call.param("title"));
			live.put("description", call.param("description") == null ? "" : call.param("description"));
			live.put("privacy", privacy(call.param("privacy") == null ? "EVERYONE" : call.param("privacy")));
			live.put("live_views", 0);
			live.put("picture", "https://scontent.xx.fbcdn.net/v/t15.0-10/" + id + "_n.jpg");
			live.put("permalink_url", "/" + owner + "/videos/" + id + "/");
			live.put("stream_url", "rtmp://live-api.facebook.com:80/rtmp/" + id + "?ds=1&a=" + Long.toHexString(nextId * 7919));
			live.put("secure_stream_url", "rtmps://live-api-s.facebook.com:443/rtmp/" + id + "?ds=1&a=" + Long.toHexString(nextId * 7919));
			lives.put(id, live);
			comments.put(id, new ArrayList<JSONObject>());
			return Answer.json(200, new JSONObject().put("id", id).put("stream_url", live.get("stream_url")).put("secure_stream_url", live.get("secure_stream_url")));
		}
		Map<String, Object> live = parts.length >= 1 ? lives.get(parts[0]) : null;
		if (live == null)
			return error(400, "Unsupported " + call.method.toLowerCase(Locale.US) + " request. Object with ID '" + (parts.length > 0 ? parts[0] : "") + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.", "GraphMethodException", 100);
		if (parts.length == 1 && call.method.equals("POST")) {
			if ("true".equals(call.param("end_live_video")))
				live.put("status", "VOD");
			for (String field : new String[]{"title", "description", "privacy"})
				if (call.param(field) != null)
					live.put(field, field.equals("privacy") ? privacy(call.param(field)) : call.param(field));
			return Answer.json(200, new JSONObject().put("id", live.get("id")));
		}
		if (parts.length == 1 && call.method.equals("GET")) {
			String fields = call.param("fields") == null ? "id,status,title,description" : call.param("fields");
			JSONObject out = new JSONObject();
			for (String field : fields.split(","))
				if (live.containsKey(field.trim()))
					out.put(field.trim(), field.trim().equals("privacy") ? new JSONObject((String) live.get("privacy")) : live.get(field.trim()));
			return Answer.json(200, out.put("id", live.get("id")));
		}
		if (parts.length == 2 && parts[1].equals("comments") && call.method.equals("GET")) {
			List<JSONObject> all = comments.get(parts[0]);
			// Paging cursors here are plain list indices ("after" is the number of comments so
			// far), unlike Graph, whose cursors are opaque strings; only a cursor this stub handed
			// out can be passed back.
			int from = call.param("after") == null ? 0 : Integer.parseInt(call.param("after"));
			boolean picture = call.param("fields") != null && call.param("fields").contains("picture");
			JSONArray data = new JSONArray();
			for (int i = from; i < all.size(); i++) {
				JSONObject c = new JSONObject(all.get(i).toString()), by = c.getJSONObject("from");
				if (picture)
					by.put("picture", new JSONObject().put("data", new JSONObject().put("height", 50).put("width", 50).put("is_silhouette", false)
							.put("url", "https://scontent.xx.fbcdn.net/v/t1.0-1/p50x50/" + by.getString("id") + "_n.jpg")));
				data.put(c);
			}
			JSONObject cursors = new JSONObject().put("before", String.valueOf(from)).put("after", String.valueOf(all.size()));
			return Answer.json(200, new JSONObject().put("data", data).put("paging", new JSONObject().put("cursors", cursors)));
		}
		return error(400, "Unknown path components: " + path, "OAuthException", 2500);
	}

	/** Privacy as Graph keeps it: {"value":"EVERYONE"}, whether posted as that JSON or as the bare value. */
	private static String privacy(String posted) throws Exception {
		JSONObject privacy = posted.trim().startsWith("{") ? new JSONObject(posted) : new JSONObject().put("value", posted);
		if (!Arrays.asList("EVERYONE", "ALL_FRIENDS", "FRIENDS_OF_FRIENDS", "CUSTOM", "SELF").contains(privacy.optString("value")))
			throw new IllegalArgumentException("(#100) privacy[value] must be one of the following values: EVERYONE, ALL_FRIENDS, FRIENDS_OF_FRIENDS, CUSTOM, SELF");
		return privacy.toString();
	}

	private static Answer error(int status, String message, String type, int code) throws Exception {
		JSONObject e = new JSONObject().put("message", message).put("type", type).put("code", code).put("fbtrace_id", "StandIn");
		return Answer.json(status, new JSONObject().put("error", e));
	}
}
