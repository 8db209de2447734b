/*
 * Adds YouTube broadcast state to BroadcastPrefs: a scheduled start time, a chat id, a 360 flag
 * and an integer live status, all in the YoutubeInfo file the parent uses. The status moves from 0
 * to 1 through setLiveStatusReady and to 2 through setLiveStatusLive. resetBroadcast returns it to
 * 0 while clearing the stream key, broadcast id and start time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class YoutubePrefs extends BroadcastPrefs {
    public static String youtubeRtmpUrl = "rtmp://a.rtmp.youtube.com/live2/";
    public String scheduledStartTimeKey = "ScheduledStartTime";
    public String chatIdKey = "chat_id";
    public String liveStatusKey = "LiveStatus";
    public String youtube360LiveKey = "Youtube360Live";

    SharedPreferences youtubePrefs;

    public YoutubePrefs(Context base) {
        super(base);
        youtubePrefs = this.getSharedPreferences("YoutubeInfo", Context.MODE_PRIVATE);
    }

    public void setScheduledStartTime(long time) {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putLong(scheduledStartTimeKey, time);
        editor.commit();
    }

    public long getScheduledStartTime() {
        return youtubePrefs.getLong(scheduledStartTimeKey, 0);
    }

    public void setChatId(final String id) {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putString(chatIdKey, id);
        editor.commit();
    }

    public String getChatId() {
        return youtubePrefs.getString(chatIdKey, "");
    }

    // live status: 0 = idle, 1 = ready, 2 = live
    public void resetBroadcast() {
        // Runs as separate commits in this order: stream key and broadcast id, then start time,
        // then status.
        clearBroadcast();
        setScheduledStartTime(0);
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(liveStatusKey, 0);
        editor.commit();
    }

    public void setLiveStatusReady() {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(liveStatusKey, 1);
        editor.commit();
    }

    public void setLiveStatusLive() {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(liveStatusKey, 2);
        editor.commit();
    }

    private int getLiveStatus() {
        return youtubePrefs.getInt(liveStatusKey, 0);
    }

    public boolean isLive() {
        if (getLiveStatus() == 2) return true;
        return false;
    }

    public boolean isStarted() {
        // Ready or live both count as started. Status 0, and any other value such as StreamPrefs'
        // 3 and 4, does not.
        if (getLiveStatus() == 1 || getLiveStatus() == 2) return true;
        return false;
    }

    public void setYoutube360Live(boolean enabled) {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putBoolean(youtube360LiveKey, enabled);
        editor.commit();
    }

    public boolean isYoutube360Live() {
        return youtubePrefs.getBoolean(youtube360LiveKey, false);
    }
}
