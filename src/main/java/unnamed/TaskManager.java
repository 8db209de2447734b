/*
 * Holds one process-wide instance that starts the app's API request tasks, with one slot per kind
 * of task. Every start method is synchronized and follows one rule: when the slot is empty or its
 * task reports it is not running, it builds a new task from the arguments and calls execute.
 * Otherwise the call is dropped silently and its callback is never used. isLoginRunning and
 * isAccountRunning expose that check for two kinds, and setEventEnabled forwards to the event
 * slot.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class TaskManager {

    private static TaskManager instance;

    /**
     * One slot per request kind. Each keeps the last task started, even after it finishes, so
     * isRunning can still be asked.
     */
    private LoginTask loginTask;
    private AccountTask accountTask;
    private ProfileTask profileTask;
    private ListTask listTask;
    private StatusTask statusTask;
    private InfoTask infoTask;
    private UpcomingTask upcomingTask;
    private PlaylistTask playlistTask;
    private BroadcastTask broadcastTask;
    private UploadTask uploadTask;
    private EventTask eventTask;
    private VideoTask videoTask;
    private StreamTask streamTask;
    private LiveTask liveTask;
    private ChannelTask channelTask;

    /**
     * Private, so instances come only from getInstance.
     */
    private TaskManager() {
    }

    public static TaskManager getInstance() {
        // Created on first use; later calls return the same object.
        if(instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized void startLoginRequest(Context context, String credential, String videoId,
                                               AuthDialogs.ApiCallback callback) {
        // The test and the replacement run under this object's lock, so concurrent start calls
        // cannot interleave between them. A login with a different credential is still dropped
        // while one runs.
        if(loginTask == null || !loginTask.isRunning()) {
            loginTask = new LoginTask(context, credential, videoId, callback);
            loginTask.execute();
        }
    }

    public synchronized void startBroadcastRequest(Context context, String accountName, String title,
                 String description, String privacy, String scheduledStartTime, boolean enableStats,
                                                   AuthDialogs.ApiCallback callback) {
        // All arguments pass straight to the task; a duplicate broadcast request is dropped even
        // when its title or times differ.
        if(broadcastTask == null || !broadcastTask.isRunning()) {
            broadcastTask = new BroadcastTask(context, accountName, title, description, privacy,
                    scheduledStartTime, enableStats, callback);
            broadcastTask.execute();
        }
    }

    public synchronized void startAccountRequest(Context context, String credential, String videoId, String accountName,
                                               AuthDialogs.ApiCallback callback) {
        if(accountTask == null || !accountTask.isRunning()) {
            accountTask = new AccountTask(context, credential, videoId, accountName, callback);
            accountTask.execute();
        }
    }

    public synchronized void startProfileRequest(Context context, String accountName,
                                               AuthDialogs.ApiCallback callback) {
        // Only the account name and callback reach the task.
        if(profileTask == null || !profileTask.isRunning()) {
            profileTask = new ProfileTask(context, accountName, callback);
            profileTask.execute();
        }
    }

    public synchronized void startListRequest(Context context, String accountName, String accessToken,
                                               AuthDialogs.ApiCallback callback) {
        if(listTask == null || !listTask.isRunning()) {
            listTask = new ListTask(context, accountName, accessToken, callback);
            listTask.execute();
        }
    }

    public synchronized void startEventRequest(Context context, String videoId, EventInfo info,
                                               AuthDialogs.ApiCallback callback) {
        // A newly started task replaces the slot, so later setEventEnabled calls reach it instead
        // of the previous one.
        if(eventTask == null || !eventTask.isRunning()) {
            eventTask = new EventTask(context, videoId, info, callback);
            eventTask.execute();
        }
    }

    public void setEventEnabled(boolean state) {
        // Not synchronized. It acts on the last event task started, running or finished, and does
        // nothing if none was ever started.
        if(eventTask != null) {
            eventTask.setEnabled(state);
        }
    }

    public synchronized void startLiveRequest(Context context, String accountName, String accessToken,
                                              String property, String value, AuthDialogs.ApiCallback callback) {
        if(liveTask == null || !liveTask.isRunning()) {
            liveTask = new LiveTask(context, accountName, accessToken, property, value, callback);
            liveTask.execute();
        }
    }

    public synchronized void startStatusRequest(Context context, String broadcastId, String accessToken,
                                                AuthDialogs.ApiCallback callback) {
        // A status request for another broadcast id is dropped while one is still running.
        if(statusTask == null || !statusTask.isRunning()) {
            statusTask = new StatusTask(context, broadcastId, accessToken, callback);
            statusTask.execute();
        }
    }

    public synchronized void startInfoRequest(Context context, String videoId, String accessToken,
                                               AuthDialogs.ApiCallback callback) {
        if(infoTask == null || !infoTask.isRunning()) {
            infoTask = new InfoTask(context, videoId, accessToken, callback);
            infoTask.execute();
        }
    }

    public synchronized void startVideoRequest(Context context, String videoId, String part, int maxResults,
                                              String action, AuthDialogs.ApiCallback callback) {
        // maxResults and action are passed through unchanged; the task decides how to use them.
        if(videoTask == null || !videoTask.isRunning()) {
            videoTask = new VideoTask(context, videoId, part, maxResults, action, callback);
            videoTask.execute();
        }
    }

    public synchronized void startUploadRequest(Context context, String videoId, String accessToken, File file,
                                               AuthDialogs.ApiCallback callback) {
        // A second upload is dropped while the first is running, so its file is not sent by this
        // call.
        if(uploadTask == null || !uploadTask.isRunning()) {
            uploadTask = new UploadTask(context, videoId, accessToken, file, callback);
            uploadTask.execute();
        }
    }

    public synchronized void startUpcomingRequest(Context context, String part, String title, String pageToken,
                                              AuthDialogs.ApiCallback callback) {
        if(upcomingTask == null || !upcomingTask.isRunning()) {
            // The "upcoming" string and the value 5 are fixed here, so callers choose only the
            // part, title and page token. A new page token is dropped while the previous page
            // request is still running.
            upcomingTask = new UpcomingTask(context, part, "upcoming", title, 5l, pageToken, callback);
            upcomingTask.execute();
        }
    }

    public synchronized void startStreamRequest(Context context, String format, String privacy,
                           String title, boolean reusable, AuthDialogs.ApiCallback callback) {
        // Same rule for stream creation; the reusable flag goes to the task unchanged.
        if(streamTask == null || !streamTask.isRunning()) {
            streamTask = new StreamTask(context, format, privacy, title, reusable, callback);
            streamTask.execute();
        }
    }

    public boolean isLoginRunning() {
        // Lets a caller find out beforehand whether startLoginRequest would be dropped.
        return (loginTask != null && loginTask.isRunning());
    }

    public boolean isAccountRunning() {
        // Same check for the account slot.
        return (accountTask != null && accountTask.isRunning());
    }

    public synchronized void startPlaylistRequest(Context context, String broadcastId, String title,
                                               AuthDialogs.ApiCallback callback) {
        // Playlist requests take a broadcast id and title; a second one is dropped while the first
        // runs.
        if(playlistTask == null || !playlistTask.isRunning()) {
            playlistTask = new PlaylistTask(context, broadcastId, title, callback);
            playlistTask.execute();
        }
    }

    public synchronized void startChannelRequest(Context context, String part, String accessToken,
                                              String refreshToken, AuthDialogs.ApiCallback callback) {
        // Both tokens go to the channel task; a second channel request is dropped while one runs.
        if(channelTask == null || !channelTask.isRunning()) {
            channelTask = new ChannelTask(context, part, accessToken, refreshToken, callback);
            channelTask.execute();
        }
    }
}
