// Stand-in for the app maker's own servers (live log, Facebook switch, serial-key licence server that always refuses, time, config, event page, device log).
package replacements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import replacements.ReplacementServer.Answer;
import replacements.ReplacementServer.Call;

/**
 * Stand-in for the app maker's own servers (live log, Facebook switch, serial-key licence server,
 * time server, app config, event page, device log), for runs and tests on this machine.
 * The licence server always refuses.
 */
class MakerStandIn {

	private final List<Map<String, String>> inserts = new ArrayList<Map<String, String>>();
	private final List<String> deviceLogs = new ArrayList<String>();
	private final List<String> licenceRequests = new ArrayList<String>();
	private final Map<String, String> configs = new LinkedHashMap<String, String>();
	private volatile boolean facebookEnabled = true;

	MakerStandIn() {
		configs.put("common", config("1.0.0.0", true, 1));
	}

	/** The config file's format, as IntroActivity.parseConfigField reads it. */
	static String config(String newVersion, boolean notifyEvent, int eventId) {
		return "<app_config>\n<new_version>" + newVersion + "</new_version>\n<notify_update>false</notify_update>\n"
				+ "<force_update>false</force_update>\n<event_id>" + eventId + "</event_id>\n"
				+ "<notify_event>" + notifyEvent + "</notify_event>\n<video_id></video_id>\n</app_config>\n";
	}

	synchronized void setAppConfig(String category, String text) {
		if (text == null)
			configs.remove(category);
		else
			configs.put(category, text);
	}

	void setFacebookEnabled(boolean on) { facebookEnabled = on; }
	List<Map<String, String>> liveLogInserts() { return ReplacementServer.copy(inserts); }
	List<String> deviceLogs() { return ReplacementServer.copy(deviceLogs); }
	List<String> licenceRequests() { return ReplacementServer.copy(licenceRequests); }

	/** Answers a call to one of the maker's hosts, or null when the path is none of theirs. */
	Answer serve(Call call) {
		String where = call.host + call.path;
		if (where.equals("www.service.example/live/live-insert.php")) {
			synchronized (inserts) {
				inserts.add(new LinkedHashMap<String, String>(call.params));
			}
			return Answer.json(200, "{\"result\":\"success\"}");
		}
		if (where.equals("www.service.example/live/isEnabled-facebook.php"))
			return Answer.json(200, "{\"enabled\":" + facebookEnabled + "}");
		if (where.startsWith("www.service.example/serialkey/")) {
			synchronized (licenceRequests) {
				licenceRequests.add(call.path);
			}
			// resultCode 10: the coupon and e-mail are not a valid pair.
			return Answer.json(200, "{\"resultMsg\":\"fail\",\"resultCode\":\"10\",\"expiryDate\":\"\",\"enabledFunc\":\"\"}");
		}
		if (where.equals("time-server.example/datetime/date.php"))
			return Answer.text(200, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		if (where.startsWith("www.update-server.example/update/live/") && where.endsWith("/app_config")) {
			String category = where.substring("www.update-server.example/update/live/".length(), where.length() - "/app_config".length());
			String text;
			synchronized (this) {
				text = configs.get(category);
			}
			return text == null ? Answer.text(404, "Not Found") : Answer.text(200, text);
		}
		if (where.startsWith("www.app.example/event/live/") && where.endsWith("/event.html"))
			return new Answer(200, "text/html; charset=UTF-8", "<html><head><title>Event</title></head><body>"
					+ "<h1>Live event</h1><p>Go live with a USB camera this week.</p>"
					+ "<a href=\"http://www.app.example/event/live/details.html\">Details</a></body></html>");
		if (where.equals("logs.example/camerafi/log.php")) {
			synchronized (deviceLogs) {
				deviceLogs.add(call.param("info"));
			}
			return Answer.text(200, "OK");
		}
		return null;
	}
}
