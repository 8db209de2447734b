/*
 * Top of the preference chain (BroadcastPrefs, YoutubePrefs, FacebookPrefs, then this class). It
 * adds streaming settings in a third private file named StreamKey: per-server URLs and keys, the
 * combined stream URL, resolution, frame rate, bitrate, camera facing, start and end times, secure
 * and backup URLs, and an access token. The Selected, Active and Idle checks combine the stored
 * server choice with the inherited broadcast state. The ending and ended states extend the live
 * status kept in YoutubeInfo. setResolution also updates VideoResolution's static width and
 * height.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;

public class StreamPrefs extends FacebookPrefs {
	public static String googleServer = "google";
	public static String facebookServer = "facebook";
	public static String ustreamServer = "ustream";
	public static String twitchServer = "twitch";
	public static String wowzaServer = "wowza";
	public static String camerafiServer = "camerafi";

	public static String rtmpUrlKey = "RTMPURL";
	public static String serverUrlSuffix = "_SERVERURL";
	public static String selectedServerKey = "selected_server";
	public static String resolutionKey = "resolution";
	public static String resolution480p = "480p";
	public static String resolution720p = "720p";
	public static String resolution1080p = "1080p";
	public static String fpsKey = "fps";
	public static String bitrateKey = "bitrate";
	public static String cameraFacingInfoKey = "camera_facing_info";
	public static String startTimeKey = "start_time";
	public static String endTimeKey = "end_time";
	public static String secureStreamUrlKey = "secure_stream_url";
	public static String backupUrlKey = "backup_url";
	public static String accessTokenKey = "access_token";
	// live status values beyond YoutubePrefs' 0 idle, 1 ready, 2 live
	public static int liveStatusEnding = 3;
	public static int liveStatusEnded = 4;

	public static boolean bannerForceRefresh = false;

	public static boolean defaultEnabled = true;
	public static boolean debugEnabled = false;
	public static boolean bannersEnabled = true;
	public static int settingsRequestCode = 9000;
	public static int alternatePort1 = 9003;
	public static int viewerPageRequestCode = 9004;
	public static int appDetailsRequestCode = 9009;
	
	SharedPreferences streamPrefs;

	public StreamPrefs(Context context) {
		super(context);
		streamPrefs = this.getSharedPreferences("StreamKey", Context.MODE_PRIVATE);
	}

	public void saveServer(final String server, final String serverUrl, final String key) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		// Stores the base URL under the server name plus "_SERVERURL" and the key under the bare
		// server name. Their plain concatenation becomes the current stream URL: base "u/" with
		// key "k" gives "u/k", so the base must end with its own separator.
		editor.putString(server + serverUrlSuffix, serverUrl);
		editor.putString(server, key);
		editor.putString(rtmpUrlKey, serverUrl + key);
		editor.commit();
	}

	public void saveRtmpUrl(final String server, final String rtmpUrl) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		// Writes the same entry as setStreamUrl and saveServer's combined URL, so the last writer
		// wins.
		editor.putString(rtmpUrlKey, rtmpUrl);
		editor.commit();
	}

	public String getServerSetting(final String server) {
		return streamPrefs.getString(server, "");
	}

	public String getServerUrl(final String server) {
		return streamPrefs.getString(server + serverUrlSuffix, "");
	}

	public String getRtmpUrl() {
		return streamPrefs.getString(rtmpUrlKey, "");
	}

	public void setResolution(final String resolution) {
		// Only the three known strings change VideoResolution. Any other string is still stored
		// but leaves the dimensions as they were.
		if (resolution.equals(resolution480p)) {
			VideoResolution.width = 640;
			VideoResolution.height = 480;
		} else if (resolution.equals(resolution720p)) {
			VideoResolution.width = 1280;
			VideoResolution.height = 720;
		} else if (resolution.equals(resolution1080p)) {
			VideoResolution.width = 1920;
			VideoResolution.height = 1080;
		}
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(resolutionKey, resolution);
		editor.commit();
	}

	public String getResolution() {
		// Defaults to 480p when unset, which also sets getBitrate's default.
		return streamPrefs.getString(resolutionKey, resolution480p);
	}

	public void setSelectedServer(final String server) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(selectedServerKey, server);
		editor.commit();
	}

	public String getSelectedServer() {
		return streamPrefs.getString(selectedServerKey, "");
	}

	public boolean isGoogleSelected() {
		// Needs an exact match; an unset selection is "" and matches no server.
		if (getSelectedServer().equals(googleServer)) return true;
		return false;
	}

	public boolean isGoogleActive() {
		// Active means the server is selected and a stream key or broadcast id is stored. Idle is
		// the selected case with neither stored.
		return isGoogleSelected() && !hasNoBroadcast();
	}

	public boolean isGoogleIdle() {
		return isGoogleSelected() && hasNoBroadcast();
	}

	public boolean isFacebookSelected() {
		if (getSelectedServer().equals(facebookServer)) return true;
		return false;
	}

	public boolean isFacebookActive() {
		return isFacebookSelected() && !hasNoBroadcast();
	}

	public boolean isFacebookIdle() {
		return isFacebookSelected() && hasNoBroadcast();
	}

	public void setFps(final int fps) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putInt(fpsKey, fps);
		editor.commit();
	}

	public int getFps() {
		// 24 frames per second when unset.
		return streamPrefs.getInt(fpsKey, 24);
	}

	public void setBitrate(final int bitrate) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putInt(bitrateKey, bitrate);
		editor.commit();
	}

	// default bitrate depends on the selected resolution
	public int getBitrate() {
		// A stored bitrate always wins. Otherwise the default follows the resolution: 500000 for
		// 480p, 1500000 for 720p, and (int)(1000000 * 3.375f) = 3375000 for 1080p or any other
		// value.
		if (getResolution().equals(resolution480p)) {
			return streamPrefs.getInt(bitrateKey, 1000 * 500);
		} else if (getResolution().equals(resolution720p)) {
			return streamPrefs.getInt(bitrateKey, 1000 * 1500);
		}
		return streamPrefs.getInt(bitrateKey, (int) (1000 * 1000 * 3.375f));
	}

	public void setCameraFacing(final int cameraFacing) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putInt(cameraFacingInfoKey, cameraFacing);
		editor.commit();
	}

	public int getCameraFacing() {
		return streamPrefs.getInt(cameraFacingInfoKey, 0);
	}

	public void setStartTime(final long time) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putLong(startTimeKey, time);
		editor.commit();
	}

	public long getStartTime() {
		return streamPrefs.getLong(startTimeKey, 0);
	}

	public void setEndTime(final long time) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putLong(endTimeKey, time);
		editor.commit();
	}

	public long getEndTime() {
		return streamPrefs.getLong(endTimeKey, 0);
	}

	// Facebook live video id: the Facebook broadcast's id, so a created live video counts as the
	// active broadcast (isFacebookActive) until resetBroadcast
	public void setLiveId(final String id) {
		// Uses the broadcast id entry in YoutubeInfo, so a Facebook live id and a YouTube
		// broadcast id overwrite each other.
		setBroadcastId(id);
	}

	public String getLiveId() {
		return getBroadcastId();
	}

	// The stream address the camera sends to (read back by getRtmpUrl).
	public void setStreamUrl(final String url) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(rtmpUrlKey, url);
		editor.commit();
	}

	public void setSecureStreamUrl(final String url) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(secureStreamUrlKey, url);
		editor.commit();
	}

	public void setBackupUrl(final String url) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(backupUrlKey, url);
		editor.commit();
	}

	// Facebook's token is kept here (the login in ServerSelectActivity sets it); Google's is the
	// stored credential's (DeviceAuthActivity and ProfileTask store it for user "").
	public String getAccessToken() {
		// The token saved by setAccessToken is read only while Facebook is selected. When the
		// credential load returns false, "" is returned.
		if (isFacebookSelected()) return streamPrefs.getString(accessTokenKey, "");
		Credential credential = OAuthClient.buildCredential(null);
		if (new SharedPreferencesCredentialStore(this).load("", credential)) return credential.getAccessToken();
		return "";
	}

	public void setAccessToken(final String token) {
		SharedPreferences.Editor editor = streamPrefs.edit();
		editor.putString(accessTokenKey, token);
		editor.commit();
	}

	public void setBroadcastEnding() {
		// Written to the YoutubeInfo live status read by YoutubePrefs. Since isLive and isStarted
		// check only 1 and 2, ending or ended reads as neither started nor live.
		SharedPreferences.Editor editor = youtubePrefs.edit();
		editor.putInt(liveStatusKey, liveStatusEnding);
		editor.commit();
	}

	public boolean isBroadcastEnding() {
		// An unset status reads as 0, so this stays false until setBroadcastEnding runs; any later
		// status write replaces it.
		return youtubePrefs.getInt(liveStatusKey, 0) == liveStatusEnding;
	}

	public void setBroadcastEnded() {
		SharedPreferences.Editor editor = youtubePrefs.edit();
		editor.putInt(liveStatusKey, liveStatusEnded);
		editor.commit();
	}

	public boolean isBroadcastEnded() {
		return youtubePrefs.getInt(liveStatusKey, 0) == liveStatusEnded;
	}

	public boolean isYoutubeSignedIn() {
		// Signed in means the matching server is selected and its stored account email, or the
		// Facebook id below, is nonempty.
		return isGoogleSelected() && !"".equals(getAccountEmail());
	}

	public boolean isFacebookSignedIn() {
		return isFacebookSelected() && !"".equals(getFacebookId());
	}

}
