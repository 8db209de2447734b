// Stand-in for every outside server the app calls: one HTTP server on 127.0.0.1 that dispatches by original host.
package replacements;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for every outside server the app calls (Google's device-code sign-in, the YouTube Data
 * API v3, the Facebook Graph API, the image hosts and the maker's own servers), for runs and tests
 * on this machine. One HTTP/1.1 server (plain sockets) on 127.0.0.1 at a free port; the first path
 * segment is the original host, as the setting unnamed.HostSetting (system property
 * camerafi.hostBase) writes it: https://host/path?q is asked as {baseUrl}/host/path?q. All state
 * is kept in memory.
 *
 * API for the start and the tests:
 *   start() / baseUrl() / stop()             start on a free port, "http://127.0.0.1:PORT", stop
 *   useAsHostBase()                          sets camerafi.hostBase to baseUrl()
 *   failNext(reason)                         the next YouTube API call answers Google's JSON error with
 *                                            that reason (quotaExceeded, liveStreamingNotEnabled 403;
 *                                            authError 401; ...NotFound 404; backendError 500; else 400)
 * Google sign-in:
 *   userCodes()                              user codes issued so far (the page the app shows)
 *   approve(userCode)                        what the user does on www.google.com/device
 *   grantToken()                             a valid access token without the device flow
 * YouTube (playing the viewers' and the encoder's part):
 *   broadcast(id)                            the broadcast's fields (id, title, privacyStatus,
 *                                            lifeCycleStatus, boundStreamId, liveChatId, ...) or null
 *   broadcastIds()                           ids of all broadcasts, in insertion order
 *   setStreamStatus(streamId, status)        active / inactive / ready / error (no RTMP here: a stream
 *                                            turns active when bound, inactive when its broadcast ends)
 *   setConcurrentViewers(broadcastId, n)     liveStreamingDetails.concurrentViewers
 *   setStatistics(videoId, views, likes, dislikes)
 *   postChatMessage(broadcastId, authorChannelId, authorName, text)   false when the author is banned
 *   chatBans()                               channel ids banned through liveChat/bans (temporary
 *                                            bans end after banDurationSeconds)
 *   thumbnailUploads()                       sizes in bytes of the thumbnails set through thumbnails/set
 * Facebook (any non-empty access_token is taken; a live video made with status=LIVE_NOW is LIVE):
 *   setFacebookEnabled(on)                   what isEnabled-facebook.php answers (default on)
 *   facebookLive(id)                         a live video's fields (status, title, ...) or null
 *   setFacebookLiveViews(id, n), setFacebookStatus(id, status)   e.g. LIVE_STOPPED when the stream ends
 *   addFacebookComment(liveVideoId, fromName, message)
 * The maker's servers:
 *   liveLogInserts()                         parameters of each live-insert.php call
 *   deviceLogs()                             each info=... sent to logs.example/camerafi/log.php
 *   licenceRequests()                        paths of the calls the licence server refused
 *   setAppConfig(category, text)             the app_config file of a category (null: 404); only
 *                                            "common" exists at first: appConfig("1.0.0.0", true, 1)
 *   appConfig(newVersion, notifyEvent, eventId)  a config text in the format IntroActivity parses
 */
public class ReplacementServer {

	private final ServerSocket socket;
	private final ExecutorService executor;
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	final GoogleStandIn google = new GoogleStandIn();
	final FacebookStandIn facebook = new FacebookStandIn();
	final MakerStandIn maker = new MakerStandIn();

	private ReplacementServer() throws IOException {
		// This stub listens over plain HTTP on the loopback address only, unlike the real Google
		// and Facebook hosts, which are reached over HTTPS.
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static ReplacementServer start() throws IOException {
		final ReplacementServer s = new ReplacementServer();
		s.executor.execute(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket connection = s.socket.accept();
						s.executor.execute(new Runnable() {
							public void run() {
								s.connection(connection);
							}
						});
					}
				} catch (IOException | RuntimeException stopped) {
					// the socket was closed by stop()
				}
			}
		});
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void useAsHostBase() {
		System.setProperty("camerafi.hostBase", baseUrl());
	}

	public void stop() {
		try {
			socket.close();
			synchronized (open) {
				for (Socket connection : open)
					connection.close();
			}
		} catch (IOException ignored) {
		}
		executor.shutdownNow();
	}

	public void failNext(String reason) { google.failNext(reason); }
	public List<String> userCodes() { return google.userCodes(); }
	public boolean approve(String userCode) { return google.approve(userCode); }
	public String grantToken() { return google.grantToken(); }
	public Map<String, String> broadcast(String id) { return google.broadcast(id); }
	public List<String> broadcastIds() { return google.broadcastIds(); }
	public void setStreamStatus(String streamId, String status) { google.setStreamStatus(streamId, status); }
	public void setConcurrentViewers(String broadcastId, long n) { google.setConcurrentViewers(broadcastId, n); }
	public void setStatistics(String videoId, long views, long likes, long dislikes) { google.setStatistics(videoId, views, likes, dislikes); }
	public boolean postChatMessage(String broadcastId, String authorChannelId, String authorName, String text) { return google.postChatMessage(broadcastId, authorChannelId, authorName, text); }
	public List<String> chatBans() { return google.chatBans(); }
	public List<Integer> thumbnailUploads() { return google.thumbnailUploads(); }
	public void setFacebookEnabled(boolean on) { maker.setFacebookEnabled(on); }
	public Map<String, String> facebookLive(String id) { return facebook.live(id); }
	public void setFacebookLiveViews(String id, int n) { facebook.setLiveViews(id, n); }
	public void setFacebookStatus(String id, String status) { facebook.setStatus(id, status); }
	public void setAppConfig(String category, String text) { maker.setAppConfig(category, text); }
	public static String appConfig(String newVersion, boolean notifyEvent, int eventId) { return MakerStandIn.config(newVersion, notifyEvent, eventId); }
	public void addFacebookComment(String liveVideoId, String fromName, String message) { facebook.addComment(liveVideoId, fromName, message); }
	public List<Map<String, String>> liveLogInserts() { return maker.liveLogInserts(); }
	public List<String> deviceLogs() { return maker.deviceLogs(); }
	public List<String> licenceRequests() { return maker.licenceRequests(); }

	/** One call, as the handlers see it: path is what follows the host segment. */
	static class Call {
		String method, host, path, body, authorization, contentType, base;
		byte[] raw;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		String param(String name) { return params.get(name); }
	}

	/** An answer: status, content type, body. */
	static class Answer {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Answer(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Answer json(int status, Object json) { return new Answer(status, "application/json; charset=UTF-8", String.valueOf(json)); }
		static Answer text(int status, String text) { return new Answer(status, "text/plain; charset=UTF-8", text); }
	}

	/** One HTTP/1.1 connection: requests one after another (keep-alive) until the client closes. */
	private void connection(Socket connection) {
		open.add(connection);
		try {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = connection.getOutputStream();
			for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
				String[] request = line.split(" ");
				Map<String, String> headers = new HashMap<String, String>();
				for (String h; !(h = readLine(in)).isEmpty(); )
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.US), h.substring(h.indexOf(':') + 1).trim());
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
				byte[] body = body(in, headers);
				Answer answer = answer(request[0], request[1], headers, body);
				byte[] bytes = answer.body;
				StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.status + " " + (answer.status < 300 ? "OK" : "Error") + "\r\n");
				answer.headers.put("Content-Type", answer.type);
				answer.headers.put("Content-Length", String.valueOf(bytes.length));
				for (Map.Entry<String, String> h : answer.headers.entrySet())
					head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
				out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
				out.write(bytes);
				out.flush();
				if ("close".equalsIgnoreCase(headers.get("connection")))
					break;
			}
		} catch (IOException | RuntimeException closed) {
			// the client went away
		} finally {
			open.remove(connection);
			try {
				connection.close();
			} catch (IOException ignored) {
			}
		}
	}

	private Answer answer(String method, String target, Map<String, String> headers, byte[] body) {
		try {
			Call call = new Call();
			call.method = method;
			int q = target.indexOf('?');
			String raw = q < 0 ? target : target.substring(0, q);
			int slash = raw.indexOf('/', 1);
			call.host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
			call.path = slash < 0 ? "/" : decode(raw.substring(slash));
			call.authorization = headers.get("authorization");
			call.contentType = headers.get("content-type");
			if ("gzip".equalsIgnoreCase(headers.get("content-encoding")))
				body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
			call.body = new String(body, StandardCharsets.UTF_8);
			call.raw = body;
			call.base = baseUrl();
			parseForm(q < 0 ? null : target.substring(q + 1), call.params);
			if (call.contentType != null && call.contentType.startsWith("application/x-www-form-urlencoded"))
				parseForm(call.body, call.params);
			return dispatch(call);
		} catch (Exception e) {
			return Answer.text(500, String.valueOf(e));
		}
	}

	/** The request body: Content-Length bytes, or chunked. */
	private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
				body.write(readFully(in, size));
			while (!readLine(in).isEmpty()) {
				// trailers
			}
		} else if (headers.containsKey("content-length")) {
			body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	private static byte[] readFully(InputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		for (int done = 0, n; done < size; done += n)
			if ((n = in.read(bytes, done, size - done)) < 0)
				throw new EOFException();
		return bytes;
	}

	/** A line of the request head without its CRLF, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				return line.length() == 0 ? null : line.toString();
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private Answer dispatch(Call call) throws Exception {
		if (call.host.equals("oauth2.googleapis.com") || call.host.equals("www.google.com"))
			return google.signIn(call);
		if (call.host.equals("upload")) { // the client library puts media uploads at {root}/upload/..., past the host
			call.host = "www.googleapis.com";
			call.path = "/upload" + call.path;
		}
		if (call.host.equals("www.googleapis.com"))
			return google.youtube(call);
		if (call.host.equals("graph.facebook.com"))
			return facebook.graph(call);
		if (call.host.equals("i.ytimg.com") && call.path.startsWith("/vi/") && call.param("u") != null && google.thumbnail(call.path.split("/")[2]) != null)
			return new Answer(200, "image/jpeg", google.thumbnail(call.path.split("/")[2]));
		if (Arrays.asList(ImageStandIn.HOSTS).contains(call.host))
			return ImageStandIn.image(call.host + call.path);
		Answer answer = maker.serve(call);
		return answer != null ? answer : Answer.text(404, "Not Found");
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; )
			buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}

	static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static <T> List<T> copy(List<T> list) {
		synchronized (list) {
			return new ArrayList<T>(list);
		}
	}
}
