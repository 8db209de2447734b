// Stand-in for Google sign-in (device code) and the YouTube Data API v3 live endpoints, for runs and tests here.
package replacements;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import replacements.ReplacementServer.Answer;
import replacements.ReplacementServer.Call;

/**
 * Stand-in for Google's OAuth 2.0 device-code sign-in and the YouTube Data API v3 live endpoints
 * (channels, liveBroadcasts, liveStreams, videos, liveChat messages and bans), for runs and tests on
 * this machine. It answers in the JSON shapes google-api-services-youtube v3 parses and in Google's
 * JSON error format. One signed-in account with one channel; there is no RTMP ingestion here, so a
 * stream counts as "active" (the encoder sending) once it is bound to a broadcast.
 */
class GoogleStandIn {

	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> deviceCodes = new LinkedHashMap<String, String[]>(); // device code -> {user code, state, expiry}
	private final Map<String, Long> accessTokens = new LinkedHashMap<String, Long>(); // token -> expiry millis
	private final List<String> refreshTokens = new ArrayList<String>();
	private final Map<String, JSONObject> broadcasts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> streams = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> chats = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, long[]> statistics = new LinkedHashMap<String, long[]>(); // views, likes, dislikes, concurrent viewers
	private final List<String[]> bans = new ArrayList<String[]>(); // chat id, channel id, end millis
	private final List<Integer> uploads = new ArrayList<Integer>();
	private final Map<String, byte[]> thumbnails = new LinkedHashMap<String, byte[]>(); // video id -> last uploaded image
	private final Map<String, String> uploadSessions = new LinkedHashMap<String, String>(); // upload id -> video id
	private final JSONObject channel;
	private String failNext;

	GoogleStandIn() {
		String id = "UC" + id(22);
		String photo = "https://yt3.ggpht.com/" + id + "/photo.jpg";
		try {
			channel = new JSONObject().put("kind", "youtube#channel").put("id", id)
					.put("snippet", new JSONObject().put("title", "Stand-in Channel").put("description", "").put("publishedAt", now())
							.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", photo).put("width", 88).put("height", 88))
									.put("medium", new JSONObject().put("url", photo).put("width", 240).put("height", 240))
									.put("high", new JSONObject().put("url", photo).put("width", 800).put("height", 800))))
					.put("contentDetails", new JSONObject().put("relatedPlaylists", new JSONObject().put("uploads", "UU" + id.substring(2))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the test API ----

	synchronized void failNext(String reason) { failNext = reason; }

	synchronized List<String> userCodes() {
		List<String> codes = new ArrayList<String>();
		for (String[] d : deviceCodes.values())
			codes.add(d[0]);
		return codes;
	}

	synchronized boolean approve(String userCode) {
		String wanted = userCode == null ? "" : userCode.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
		for (String[] d : deviceCodes.values())
			if (d[0].replace("-", "").equals(wanted) && d[1].equals("pending") && Long.parseLong(d[2]) > System.currentTimeMillis()) {
				d[1] = "approved";
				return true;
			}
		return false;
	}

	synchronized String grantToken() {
		String token = "ya29." + id(60);
		accessTokens.put(token, System.currentTimeMillis() + 3600 * 1000L);
		return token;
	}

	synchronized Map<String, String> broadcast(String id) {
		JSONObject b = broadcasts.get(id);
		if (b == null)
			return null;
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put("id", id);
		out.put("thumbnail", b.optJSONObject("snippet").optJSONObject("thumbnails").optJSONObject("default").optString("url"));
		for (String part : new String[]{"snippet", "status", "contentDetails"}) {
			JSONObject o = b.optJSONObject(part);
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (!(o.opt(key) instanceof JSONObject))
					out.put(key, String.valueOf(o.opt(key)));
			}
		}
		return out;
	}

	synchronized List<String> broadcastIds() { return new ArrayList<String>(broadcasts.keySet()); }
	synchronized List<String> chatBans() {
		List<String> ids = new ArrayList<String>();
		for (String[] ban : bans)
			ids.add(ban[1]);
		return ids;
	}

	synchronized List<Integer> thumbnailUploads() { return new ArrayList<Integer>(uploads); }
	synchronized byte[] thumbnail(String videoId) { return thumbnails.get(videoId); }

	private boolean banned(String chatId, String channelId) {
		for (String[] ban : bans)
			if (ban[0].equals(chatId) && ban[1].equals(channelId) && Long.parseLong(ban[2]) > System.currentTimeMillis())
				return true;
		return false;
	}

	synchronized void setStreamStatus(String streamId, String status) {
		put(streams.get(streamId).optJSONObject("status"), "streamStatus", status);
	}

	synchronized void setConcurrentViewers(String broadcastId, long n) { statistics.get(broadcastId)[3] = n; }

	synchronized void setStatistics(String videoId, long views, long likes, long dislikes) {
		long[] s = statistics.get(videoId);
		s[0] = views;
		s[1] = likes;
		s[2] = dislikes;
	}

	/** A viewer writes in the broadcast's chat; a banned author's messages are not taken (false). */
	synchronized boolean postChatMessage(String broadcastId, String authorChannelId, String authorName, String text) {
		String chatId = broadcasts.get(broadcastId).optJSONObject("snippet").optString("liveChatId");
		if (banned(chatId, authorChannelId))
			return false;
		try {
			chats.get(chatId).add(new JSONObject().put("kind", "youtube#liveChatMessage").put("id", id(40))
					.put("snippet", new JSONObject().put("type", "textMessageEvent").put("liveChatId", chatId).put("authorChannelId", authorChannelId)
							.put("publishedAt", now()).put("hasDisplayContent", true).put("displayMessage", text)
							.put("textMessageDetails", new JSONObject().put("messageText", text)))
					.put("authorDetails", new JSONObject().put("channelId", authorChannelId).put("channelUrl", "http://www.youtube.com/channel/" + authorChannelId)
							.put("displayName", authorName).put("profileImageUrl", "https://yt3.ggpht.com/" + authorChannelId + "/photo.jpg")
							.put("isVerified", false).put("isChatOwner", authorChannelId.equals(channel.optString("id")))
							.put("isChatSponsor", false).put("isChatModerator", false)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	// ---- sign-in: oauth2.googleapis.com and www.google.com/device ----

	synchronized Answer signIn(Call call) throws Exception {
		if (call.host.equals("www.google.com") && call.path.equals("/device")) {
			if (call.method.equals("POST") && call.param("user_code") != null) {
				boolean ok = approve(call.param("user_code"));
				return new Answer(ok ? 200 : 400, "text/html; charset=UTF-8", "<html><body><p>" + (ok
						? "Success! You may now return to your device." : "That code was not right. Check the code and try again.") + "</p></body></html>");
			}
			return new Answer(200, "text/html; charset=UTF-8", "<html><body><form method=\"post\" action=\"device\"><p>Enter the code displayed on your device</p>"
					+ "<input name=\"user_code\"/><input type=\"submit\" value=\"Next\"/></form></body></html>");
		}
		if (!call.method.equals("POST"))
			return Answer.json(405, new JSONObject().put("error", "invalid_request"));
		if (call.path.equals("/device/code")) {
			if (call.param("client_id") == null || call.param("client_id").isEmpty())
				return Answer.json(401, new JSONObject().put("error", "invalid_client").put("error_description", "The OAuth client was not found."));
			String deviceCode = "AH-1Ng" + id(40);
			String userCode = letters(4) + "-" + letters(4);
			deviceCodes.put(deviceCode, new String[]{userCode, "pending", String.valueOf(System.currentTimeMillis() + 1800 * 1000L)});
			return Answer.json(200, new JSONObject().put("device_code", deviceCode).put("user_code", userCode)
					.put("verification_url", "https://www.google.com/device").put("expires_in", 1800).put("interval", 5));
		}
		if (!call.path.equals("/token"))
			return Answer.json(404, new JSONObject().put("error", "not_found"));
		String grant = call.param("grant_type");
		if ("refresh_token".equals(grant)) {
			if (!refreshTokens.contains(call.param("refresh_token")))
				return Answer.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Bad Request"));
			return Answer.json(200, token(null));
		}
		// No client_secret is checked on /token here for either grant. Google requires the client
		// secret when a device code or refresh token is exchanged.
		if (!"urn:ietf:params:oauth:grant-type:device_code".equals(grant) && !"http://oauth.net/grant_type/device/1.0".equals(grant))
			return Answer.json(400, new JSONObject().put("error", "unsupported_grant_type").put("error_description", "Invalid grant_type: " + grant));
		String code = call.param("device_code") != null ? call.param("device_code") : call.param("code");
		String[] d = deviceCodes.get(code);
		if (d == null || d[1].equals("used"))
			return Answer.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Malformed auth code."));
		if (Long.parseLong(d[2]) < System.currentTimeMillis())
			return Answer.json(400, new JSONObject().put("error", "expired_token").put("error_description", "Expired"));
		// Polling again before the interval has passed still gets authorization_pending here.
		// Google's server answers slow_down when the client polls too fast.
		if (d[1].equals("pending"))
			return Answer.json(428, new JSONObject().put("error", "authorization_pending").put("error_description", "Precondition Required"));
		d[1] = "used";
		String refresh = "1//" + id(50);
		refreshTokens.add(refresh);
		return Answer.json(200, token(refresh));
	}

	private JSONObject token(String refreshToken) throws Exception {
		JSONObject t = new JSONObject().put("access_token", grantToken()).put("expires_in", 3599)
				.put("scope", "https://www.googleapis.com/auth/youtube").put("token_type", "Bearer");
		return refreshToken == null ? t : t.put("refresh_token", refreshToken);
	}

	// ---- YouTube Data API v3: www.googleapis.com/youtube/v3/... ----

	synchronized Answer youtube(Call call) throws Exception {
		if (failNext != null) {
			String reason = failNext;
			failNext = null;
			return failure(reason);
		}
		if (call.path.equals("/upload/youtube/v3/thumbnails/set") && call.param("upload_id") != null)
			return setThumbnail(uploadSessions.remove(call.param("upload_id")), call);
		if (!call.path.startsWith("/youtube/v3/") && !call.path.startsWith("/upload/youtube/v3/"))
			return error(404, "global", "notFound", "Not Found");
		String resource = call.path.substring(call.path.indexOf("/youtube/v3/") + "/youtube/v3/".length());
		String auth = call.authorization != null && call.authorization.startsWith("Bearer ") ? call.authorization.substring(7).trim() : call.param("access_token");
		Long expiry = auth == null ? null : accessTokens.get(auth);
		// Any key value is accepted for a public videos read. The real API rejects an API key that
		// is not valid.
		boolean publicRead = call.method.equals("GET") && resource.equals("videos") && call.param("key") != null;
		if ((expiry == null || expiry < System.currentTimeMillis()) && !publicRead)
			return error(401, "global", "authError", "Invalid Credentials");
		String part = call.param("part");
		if (resource.equals("thumbnails/set")) {
			if (!broadcasts.containsKey(call.param("videoId")))
				return error(404, "youtube.thumbnail", "videoNotFound", "The video that you are trying to update cannot be found.");
			if (!"resumable".equals(call.param("uploadType")))
				return setThumbnail(call.param("videoId"), call);
			String uploadId = id(30);
			uploadSessions.put(uploadId, call.param("videoId"));
			Answer started = new Answer(200, "application/json; charset=UTF-8", "");
			started.headers.put("Location", call.base + "/" + call.host + call.path + "?uploadType=resumable&videoId=" + call.param("videoId") + "&upload_id=" + uploadId);
			return started;
		}
		if (part == null && !call.method.equals("DELETE"))
			return error(400, "global", "required", "Required parameter: part");
		String key = call.method + " " + resource;
		JSONObject body = call.body == null || call.body.trim().isEmpty() ? new JSONObject() : new JSONObject(call.body);
		if (key.equals("GET channels")) {
			boolean mine = "true".equals(call.param("mine")) || channel.optString("id").equals(call.param("id"));
			// The channels list always pages by 5, and any maxResults or pageToken the call sends
			// is ignored.
			return list("channel", mine ? Arrays.asList(channel) : new ArrayList<JSONObject>(), part, 5, null);
		}
		if (key.equals("POST liveBroadcasts"))
			return insertBroadcast(body, part);
		if (key.equals("GET liveBroadcasts"))
			return listBroadcasts(call, part);
		if (key.equals("PUT liveBroadcasts") || key.equals("DELETE liveBroadcasts") || key.startsWith("POST liveBroadcasts/")) {
			String id = key.startsWith("PUT") ? body.optString("id") : call.param("id");
			JSONObject b = broadcasts.get(id);
			if (b == null)
				return error(404, "youtube.liveBroadcast", "liveBroadcastNotFound", "Broadcast not found");
			if (key.startsWith("DELETE")) {
				broadcasts.remove(id);
				chats.remove(b.optJSONObject("snippet").optString("liveChatId"));
				return new Answer(204, "application/json; charset=UTF-8", "");
			}
			if (key.startsWith("PUT"))
				return updateBroadcast(b, body, part);
			if (resource.equals("liveBroadcasts/bind"))
				return bind(b, call.param("streamId"), part);
			if (resource.equals("liveBroadcasts/transition"))
				return transition(b, call.param("broadcastStatus"), part);
		}
		if (key.equals("POST liveStreams"))
			return insertStream(body, part);
		if (key.equals("GET liveStreams")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : streams.values())
				if ("true".equals(call.param("mine")) || ids(call).contains(s.optString("id")))
					found.add(s);
			return list("liveStream", found, part, maxResults(call, 5), call.param("pageToken"));
		}
		if (key.equals("GET videos")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String id : ids(call))
				if (broadcasts.containsKey(id))
					found.add(video(broadcasts.get(id)));
			return list("video", found, part, 50, null);
		}
		if (key.equals("GET liveChat/messages"))
			return chatMessages(call, part);
		if (key.equals("POST liveChat/bans")) {
			JSONObject snippet = body.optJSONObject("snippet");
			String chatId = snippet == null ? null : snippet.optString("liveChatId");
			JSONObject banned = snippet == null ? null : snippet.optJSONObject("bannedUserDetails");
			if (!chats.containsKey(chatId))
				return error(404, "youtube.liveChat", "liveChatNotFound", "The specified live chat cannot be found.");
			if (banned == null || banned.optString("channelId").isEmpty())
				return error(400, "youtube.liveChat", "bannedUserChannelIdRequired", "You must specify the channel ID of the user to ban.");
			// A temporary ban without banDurationSeconds lasts 300 seconds here. A permanent ban
			// is stored with a very large duration rather than with no end.
			long seconds = "temporary".equals(snippet.optString("type")) ? Long.parseLong(snippet.optString("banDurationSeconds", "300")) : Long.MAX_VALUE / 2000;
			bans.add(new String[]{chatId, banned.optString("channelId"), String.valueOf(System.currentTimeMillis() + seconds * 1000)});
			return Answer.json(200, pick(new JSONObject().put("kind", "youtube#liveChatBan").put("id", id(40)).put("snippet", snippet), part));
		}
		return error(404, "global", "notFound", "Not Found");
	}

	private Answer insertBroadcast(JSONObject body, String part) throws Exception {
		JSONObject in = body.optJSONObject("snippet") == null ? new JSONObject() : body.optJSONObject("snippet");
		if (in.optString("title").trim().isEmpty())
			return error(400, "youtube.liveBroadcast", "invalidTitle", "The broadcast title is empty or too long.");
		if (in.optString("scheduledStartTime").isEmpty())
			return error(400, "youtube.liveBroadcast", "scheduledStartTimeRequired", "Scheduled start time required");
		String id = id(11);
		String thumb = "https://i.ytimg.com/vi/" + id + "/";
		JSONObject b = new JSONObject().put("kind", "youtube#liveBroadcast").put("id", id)
				.put("snippet", new JSONObject().put("publishedAt", now()).put("channelId", channel.optString("id")).put("title", in.optString("title"))
						.put("description", in.optString("description")).put("scheduledStartTime", in.optString("scheduledStartTime"))
						.put("isDefaultBroadcast", false).put("liveChatId", "Cg0KC" + id + id(6))
						.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", thumb + "default_live.jpg").put("width", 120).put("height", 90))
								.put("medium", new JSONObject().put("url", thumb + "mqdefault_live.jpg").put("width", 320).put("height", 180))
								.put("high", new JSONObject().put("url", thumb + "hqdefault_live.jpg").put("width", 480).put("height", 360))))
				.put("status", new JSONObject().put("lifeCycleStatus", "created").put("privacyStatus", "private").put("recordingStatus", "notRecording"))
				.put("contentDetails", new JSONObject().put("monitorStream", new JSONObject().put("enableMonitorStream", true).put("broadcastStreamDelayMs", 0))
						.put("enableEmbed", true).put("enableDvr", true).put("recordFromStart", true).put("enableClosedCaptions", false)
						.put("startWithSlate", false).put("projection", "rectangular"));
		Answer invalid = merge(b, body);
		if (invalid != null)
			return invalid;
		broadcasts.put(id, b);
		chats.put(b.optJSONObject("snippet").optString("liveChatId"), new ArrayList<JSONObject>());
		statistics.put(id, new long[4]);
		return Answer.json(200, pick(b, part));
	}

	private Answer listBroadcasts(Call call, String part) throws Exception {
		String wanted = call.param("broadcastStatus");
		List<String> ids = ids(call);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : broadcasts.values()) {
			String life = b.optJSONObject("status").optString("lifeCycleStatus");
			String kind = life.equals("complete") ? "completed" : life.equals("live") ? "active" : "upcoming";
			if (ids.contains(b.optString("id")) || ids.isEmpty() && (wanted == null || wanted.equals("all") || wanted.equals(kind)))
				found.add(b);
		}
		return list("liveBroadcast", found, part, maxResults(call, 5), call.param("pageToken"));
	}

	private Answer updateBroadcast(JSONObject b, JSONObject body, String part) throws Exception {
		JSONObject in = body.optJSONObject("snippet");
		if (in != null && in.has("title") && in.optString("title").trim().isEmpty())
			return error(400, "youtube.liveBroadcast", "invalidTitle", "The broadcast title is empty or too long.");
		JSONObject copy = new JSONObject(b.toString());
		if (in != null)
			for (String field : new String[]{"title", "description", "scheduledStartTime", "scheduledEndTime"})
				if (in.has(field))
					copy.optJSONObject("snippet").put(field, in.opt(field));
		Answer invalid = merge(copy, body);
		if (invalid != null)
			return invalid;
		broadcasts.put(b.optString("id"), copy);
		return Answer.json(200, pick(copy, part));
	}

	private Answer bind(JSONObject b, String streamId, String part) throws Exception {
		JSONObject details = b.optJSONObject("contentDetails");
		if (streamId == null) {
			details.remove("boundStreamId");
			return Answer.json(200, pick(b, part));
		}
		JSONObject stream = streams.get(streamId);
		if (stream == null)
			return error(404, "youtube.liveBroadcast", "liveStreamNotFound", "Stream not found");
		details.put("boundStreamId", streamId);
		stream.optJSONObject("status").put("streamStatus", "active");
		if (b.optJSONObject("status").optString("lifeCycleStatus").equals("created"))
			b.optJSONObject("status").put("lifeCycleStatus", "ready");
		return Answer.json(200, pick(b, part));
	}

	private Answer transition(JSONObject b, String target, String part) throws Exception {
		JSONObject status = b.optJSONObject("status");
		String life = status.optString("lifeCycleStatus");
		boolean monitor = b.optJSONObject("contentDetails").optJSONObject("monitorStream").optBoolean("enableMonitorStream", true);
		JSONObject stream = streams.get(b.optJSONObject("contentDetails").optString("boundStreamId"));
		if (!Arrays.asList("testing", "live", "complete").contains(target))
			return error(400, "youtube.liveBroadcast", "invalidTransition", "Invalid value for broadcastStatus: " + target);
		if (target.equals(life))
			return error(403, "youtube.liveBroadcast", "redundantTransition", "Redundant transition");
		boolean allowed = target.equals("testing") ? life.equals("ready") && monitor
				: target.equals("live") ? life.equals("testing") || life.equals("ready") && !monitor
				: life.equals("testing") || life.equals("live");
		if (!allowed)
			return error(403, "youtube.liveBroadcast", "invalidTransition", "Invalid transition");
		if (!target.equals("complete") && (stream == null || !stream.optJSONObject("status").optString("streamStatus").equals("active")))
			return error(403, "youtube.liveBroadcast", "errorStreamInactive", "Stream is inactive");
		status.put("lifeCycleStatus", target);
		if (target.equals("live")) {
			b.optJSONObject("snippet").put("actualStartTime", now());
			status.put("recordingStatus", "recording");
		} else if (target.equals("complete")) {
			b.optJSONObject("snippet").put("actualEndTime", now());
			status.put("recordingStatus", "recorded");
			if (stream != null)
				stream.optJSONObject("status").put("streamStatus", "inactive");
		}
		return Answer.json(200, pick(b, part));
	}

	/** The uploaded image becomes the video's thumbnail. */
	private Answer setThumbnail(String videoId, Call call) throws Exception {
		JSONObject b = broadcasts.get(videoId);
		if (b == null)
			return error(404, "youtube.thumbnail", "videoNotFound", "The video that you are trying to update cannot be found.");
		// Any non-empty bytes are kept as the thumbnail. No image format or file size is checked
		// here, while the real API rejects uploads that are not images or that are over its size
		// limit.
		if (call.raw.length == 0)
			return error(400, "youtube.thumbnail", "mediaBodyRequired", "The request does not include the image content.");
		uploads.add(call.raw.length);
		thumbnails.put(videoId, call.raw);
		String url = "https://i.ytimg.com/vi/" + videoId + "/";
		JSONObject thumbnails = new JSONObject().put("default", new JSONObject().put("url", url + "default.jpg?u=" + uploads.size()).put("width", 120).put("height", 90))
				.put("medium", new JSONObject().put("url", url + "mqdefault.jpg?u=" + uploads.size()).put("width", 320).put("height", 180))
				.put("high", new JSONObject().put("url", url + "hqdefault.jpg?u=" + uploads.size()).put("width", 480).put("height", 360));
		b.optJSONObject("snippet").put("thumbnails", thumbnails);
		return Answer.json(200, new JSONObject().put("kind", "youtube#thumbnailSetResponse").put("etag", etag(thumbnails)).put("items", new JSONArray().put(thumbnails)));
	}

	private Answer insertStream(JSONObject body, String part) throws Exception {
		JSONObject snippet = body.optJSONObject("snippet");
		JSONObject cdn = body.optJSONObject("cdn");
		if (snippet == null || snippet.optString("title").trim().isEmpty())
			return error(400, "youtube.liveStream", "titleRequired", "Title required");
		if (cdn == null || cdn.optString("format").isEmpty() && cdn.optString("resolution").isEmpty())
			return error(400, "youtube.liveStream", "resolutionRequired", "Resolution required");
		String id = channel.optString("id").substring(2) + id(16);
		String name = letters(4).toLowerCase(Locale.US) + "-" + letters(4).toLowerCase(Locale.US) + "-" + letters(4).toLowerCase(Locale.US) + "-" + letters(4).toLowerCase(Locale.US);
		JSONObject s = new JSONObject().put("kind", "youtube#liveStream").put("id", id)
				.put("snippet", new JSONObject().put("publishedAt", now()).put("channelId", channel.optString("id")).put("title", snippet.optString("title"))
						.put("description", snippet.optString("description")).put("isDefaultStream", false))
				.put("cdn", new JSONObject(cdn.toString()).put("ingestionType", cdn.optString("ingestionType", "rtmp"))
						.put("ingestionInfo", new JSONObject().put("streamName", name).put("ingestionAddress", "rtmp://a.rtmp.youtube.com/live2")
								.put("backupIngestionAddress", "rtmp://b.rtmp.youtube.com/live2?backup=1")))
				.put("status", new JSONObject().put("streamStatus", "ready").put("healthStatus", new JSONObject().put("status", "noData")))
				.put("contentDetails", new JSONObject().put("isReusable", true));
		streams.put(id, s);
		return Answer.json(200, pick(s, part));
	}

	private JSONObject video(JSONObject b) throws Exception {
		JSONObject snippet = b.optJSONObject("snippet"), details = new JSONObject();
		String life = b.optJSONObject("status").optString("lifeCycleStatus");
		long[] s = statistics.get(b.optString("id"));
		details.put("scheduledStartTime", snippet.optString("scheduledStartTime"));
		for (String field : new String[]{"actualStartTime", "actualEndTime"})
			if (snippet.has(field))
				details.put(field, snippet.optString(field));
		if (life.equals("live"))
			details.put("concurrentViewers", String.valueOf(s[3]));
		if (!life.equals("complete"))
			details.put("activeLiveChatId", snippet.optString("liveChatId"));
		long seconds = snippet.has("actualEndTime") ? (parse(snippet.optString("actualEndTime")) - parse(snippet.optString("actualStartTime"))) / 1000 : 0;
		return new JSONObject().put("kind", "youtube#video").put("id", b.optString("id"))
				.put("snippet", new JSONObject().put("publishedAt", snippet.optString("publishedAt")).put("channelId", snippet.optString("channelId"))
						.put("title", snippet.optString("title")).put("description", snippet.optString("description"))
						.put("thumbnails", snippet.optJSONObject("thumbnails")).put("channelTitle", channel.optJSONObject("snippet").optString("title"))
						.put("liveBroadcastContent", life.equals("live") ? "live" : life.equals("complete") ? "none" : "upcoming"))
				.put("contentDetails", new JSONObject().put("duration", "PT" + seconds / 60 + "M" + seconds % 60 + "S").put("dimension", "2d")
						.put("definition", "hd").put("caption", "false").put("projection", b.optJSONObject("contentDetails").optString("projection")))
				.put("status", new JSONObject().put("privacyStatus", b.optJSONObject("status").optString("privacyStatus")).put("uploadStatus", life.equals("complete") ? "processed" : "uploaded"))
				.put("statistics", new JSONObject().put("viewCount", String.valueOf(s[0])).put("likeCount", String.valueOf(s[1]))
						.put("dislikeCount", String.valueOf(s[2])).put("favoriteCount", "0").put("commentCount", "0"))
				.put("liveStreamingDetails", details);
	}

	private Answer chatMessages(Call call, String part) throws Exception {
		String chatId = call.param("liveChatId");
		List<JSONObject> messages = chats.get(chatId);
		if (messages == null)
			return error(404, "youtube.liveChat", "liveChatNotFound", "The specified live chat cannot be found.");
		for (JSONObject b : broadcasts.values())
			if (b.optJSONObject("snippet").optString("liveChatId").equals(chatId) && b.optJSONObject("status").optString("lifeCycleStatus").equals("complete"))
				return error(403, "youtube.liveChat", "liveChatEnded", "The specified live chat is no longer live.");
		int from;
		try {
			// Page tokens for chat are plain message indexes here, so a token from one chat can be
			// reused on another. The poll interval is always 3000 ms.
			from = Math.min(Integer.parseInt(call.param("pageToken")), messages.size());
		} catch (Exception e) {
			from = 0;
		}
		int to = Math.min(messages.size(), from + maxResults(call, 500));
		JSONArray items = new JSONArray();
		for (JSONObject m : messages.subList(from, to))
			items.put(pick(m, part));
		return Answer.json(200, new JSONObject().put("kind", "youtube#liveChatMessageListResponse").put("etag", etag(items))
				.put("nextPageToken", String.valueOf(to)).put("pollingIntervalMillis", 3000)
				.put("pageInfo", new JSONObject().put("totalResults", messages.size()).put("resultsPerPage", items.length())).put("items", items));
	}

	// ---- helpers ----

	private Answer list(String kind, List<JSONObject> found, String part, int max, String pageToken) throws Exception {
		int from;
		try {
			from = Math.min(Integer.parseInt(pageToken), found.size());
		} catch (Exception e) {
			from = 0;
		}
		int to = Math.min(found.size(), from + max);
		JSONArray items = new JSONArray();
		for (JSONObject o : found.subList(from, to))
			items.put(pick(o, part));
		JSONObject answer = new JSONObject().put("kind", "youtube#" + kind + "ListResponse").put("etag", etag(items))
				.put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", max)).put("items", items);
		return Answer.json(200, to < found.size() ? answer.put("nextPageToken", String.valueOf(to)) : answer);
	}

	/** The resource with only the parts asked for, as the real API answers. */
	private static JSONObject pick(JSONObject resource, String part) throws Exception {
		JSONObject out = new JSONObject().put("kind", resource.optString("kind")).put("etag", etag(resource)).put("id", resource.optString("id"));
		for (String p : part.split(","))
			if (resource.has(p.trim()) && !p.trim().equals("id"))
				out.put(p.trim(), new JSONObject(resource.optJSONObject(p.trim()).toString()));
		return out;
	}

	/** Takes the writable fields of status (privacyStatus) and contentDetails (all but boundStreamId). */
	private static Answer merge(JSONObject into, JSONObject from) throws Exception {
		String privacy = from.optJSONObject("status") == null ? null : from.optJSONObject("status").optString("privacyStatus", null);
		if (privacy != null && !Arrays.asList("private", "public", "unlisted").contains(privacy))
			return error(400, "youtube.liveBroadcast", "invalidPrivacyStatus", "Invalid privacy status: " + privacy);
		if (from.optJSONObject("status") != null && from.optJSONObject("status").has("privacyStatus"))
			into.optJSONObject("status").put("privacyStatus", from.optJSONObject("status").optString("privacyStatus"));
		JSONObject in = from.optJSONObject("contentDetails");
		for (Iterator<String> keys = in == null ? new ArrayList<String>().iterator() : in.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.equals("boundStreamId"))
				into.optJSONObject("contentDetails").put(key, in.opt(key));
		}
		return null;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> ids(Call call) {
		return call.param("id") == null ? new ArrayList<String>() : Arrays.asList(call.param("id").split(","));
	}

	private static int maxResults(Call call, int dflt) {
		// maxResults is taken as given here, with no range check. A value that is not a number
		// throws NumberFormatException instead of giving the 400 error the real API returns for a
		// bad parameter. The real API also rejects values outside each method's allowed range.
		return call.param("maxResults") == null ? dflt : Integer.parseInt(call.param("maxResults"));
	}

	private static String etag(Object o) {
		return "\"" + Integer.toHexString(String.valueOf(o).hashCode()) + "\"";
	}

	/** What the real API answers for a failure with this reason. */
	private static Answer failure(String reason) throws Exception {
		if (reason.equals("quotaExceeded") || reason.equals("dailyLimitExceeded"))
			return error(403, "youtube.quota", reason, "The request cannot be completed because you have exceeded your quota.");
		if (reason.equals("liveStreamingNotEnabled"))
			return error(403, "youtube.liveBroadcast", reason, "The user is not enabled for live streaming.");
		if (reason.equals("authError"))
			return error(401, "global", reason, "Invalid Credentials");
		if (reason.equals("backendError"))
			return error(500, "global", reason, "Backend Error");
		if (reason.endsWith("NotFound"))
			return error(404, "youtube.api", reason, "Not Found");
		return error(reason.startsWith("insufficient") || reason.endsWith("Forbidden") ? 403 : 400, "youtube.api", reason, reason);
	}

	private static Answer error(int code, String domain, String reason, String message) throws Exception {
		JSONObject e = new JSONObject().put("domain", domain).put("reason", reason).put("message", message);
		if (code == 401)
			e.put("locationType", "header").put("location", "Authorization");
		return Answer.json(code, new JSONObject().put("error", new JSONObject().put("errors", new JSONArray().put(e)).put("code", code).put("message", message)));
	}

	private String id(int length) { return random(length, ID_CHARS); }
	private String letters(int length) { return random(length, LETTERS); }

	private String random(int length, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++)
			b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	private static SimpleDateFormat rfc3339() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static String now() { return rfc3339().format(new Date()); }

	private static long parse(String time) {
		try {
			return rfc3339().parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
