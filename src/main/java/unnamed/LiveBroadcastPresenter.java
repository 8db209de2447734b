/*
 * Drives the YouTube side of a live broadcast: startLiveChat starts an EventInfo for the stored
 * broadcast with a status dialog, and runTask and the TaskManager requests report back through the
 * ApiCallback methods. onTaskResult moves the stored broadcast through ending and ended, tracks
 * the viewer count, and after the completed transition fetches the video details, shows them in a
 * result dialog and logs the broadcast before resetting it. liveChat and statusDialog are static,
 * so every presenter instance shares them.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.util.ArrayList;

public class LiveBroadcastPresenter implements AuthDialogs.ApiCallback {
	private static EventInfo liveChat;
	private static LoadingDialog statusDialog;
	private MainActivity activity;
	private StreamPrefs settings;
	private String lastViewerCount = "0";

	public LiveBroadcastPresenter(MainActivity activity) {
		this.activity = activity;
		settings = activity.broadcastState;
	}

	/**
	 * Returns early while a dialog is showing, so repeated calls don't stack dialogs. If called on
	 * the UI thread, runOnUiThread runs the Runnable at once, and only then can this catch see a
	 * BadTokenException.
	 */
	private void showStatusDialog(final String title, final boolean cancelable) {

		if (statusDialog != null && statusDialog.isShowing()) {
			return;
		}

		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusDialog = new LoadingDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, cancelable);
					statusDialog.startTimer();
					statusDialog.show();
					statusDialog.setMessage(title);
					statusDialog.hideProgressView();
				}
			});
		} catch (WindowManager.BadTokenException e) {
			Log.d("bmw", "BadTokenException : " + e.getMessage());
		}		
	}

	/**
	 * The dismiss is posted to the UI thread while the timer stops on the calling thread, so the
	 * timer can stop before the dialog is gone.
	 */
	public void stopLiveTasks() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (statusDialog != null) {
					statusDialog.dismissAndShowView();
				}
			}
		});
		if (statusDialog != null) {
			statusDialog.stopTimer();
		}
	}

	/**
	 * Acts only while a Google account is active and the broadcast has not ended; any previous
	 * EventInfo is stopped first so one chat runs at a time, then a cancelable dialog with an
	 * empty title is shown.
	 */
	public void startLiveChat() {
		if (settings.isGoogleActive()) {
			if (settings.isBroadcastEnded() == false) {
				if (liveChat != null) {
					liveChat.stop();
					liveChat = null;
				}
				liveChat = new EventInfo(activity, settings.getAccountEmail(), settings.getBroadcastId(), LiveBroadcastPresenter.this);
				liveChat.start();
				showStatusDialog("", true);
			}
		}
	}

	/**
	 * The shot button becomes visible again; liveChat is stopped but not cleared, so hideLiveChat
	 * and showChannelInfo still act on it.
	 */
	public void stopLiveChatIfActive() {

		if (settings.isGoogleSelected()) {
			if (settings.isBroadcastEnded() == false && liveChat != null) {

				activity.shotButton.setVisibility(View.VISIBLE);
				liveChat.stop();
				stopLiveTasks();
			}
		}
	}

	public void hideLiveChat() {
		if (liveChat != null) {
			stopLiveTasks();
		}
	}

	public void showChannelInfo() {
		if (liveChat != null) {
			activity.sideLayout.setVisible_youtube_channel_info_layout(View.VISIBLE);
		}
	}

	public void dismissStatusDialog() {
		if (statusDialog != null && statusDialog.isShowing()) {
			statusDialog.dismiss();
		}
	}

	/**
	 * While the broadcast is ending, a login request is sent with this presenter as callback;
	 * otherwise the live screen is resumed and the stored broadcast reset at once.
	 */
	public void requestLiveEnd() {
		if (settings.isBroadcastEnding() == true) {
			TaskManager.getInstance().startLoginRequest(activity, settings.getAccountEmail(), settings.getBroadcastId(), this);
		} else {
			endBroadcastFlow();
		}
	}

	public void endBroadcastFlow() {
		activity.resumeLive();
		finishLiveBroadcast();
	}

	/**
	 * Clears the stored broadcast, reports status 9 and clears the side chat; the end, error and
	 * result paths all call this.
	 */
	public void finishLiveBroadcast() {
		settings.resetBroadcast();
		activity.notifyStatus(9, false);
		activity.sideLayout.resetChat();
	}

	public void resetMainScreen() {
		activity.resumeLive();
	}

	public void requestLiveResult(String videoId, String accountName) {
		TaskManager.getInstance().startAccountRequest(activity, settings.getAccountEmail(), videoId, accountName, this);
	}

	/**
	 * Sizes come from a LoadingIndicator over the current settings; the dialog, and the banner and
	 * ads when not ad-free, appear only while the activity is not finishing.
	 */
	public void showLiveResult(VideoDetails response) {
		LiveResultDialog liveResultDialog = new LiveResultDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		LoadingIndicator indicator = new LoadingIndicator(activity, settings);
		ArrayList<Long> sizes = indicator.getSizes(false);
		liveResultDialog.setVideoId(response.getVideoId());
		liveResultDialog.setTitle(response.getTitle());
		liveResultDialog.setSizes(sizes);
		liveResultDialog.setLikes(response.getLikeCount());
		liveResultDialog.setDislikes(response.getDislikeCount());
		liveResultDialog.setDuration(response.getDuration());
		liveResultDialog.setThumbnailUrl(response.getThumbnailUrl());
		if (!activity.isFinishing()) {
			liveResultDialog.show();
			if (!MainActivity.adFree) {
				activity.setBannerVisible(true);
				MainActivity.getAdManager(activity).setVisible(true);
			}
		}
	}

	/**
	 * The LiveRequestTask works on the stored chat, and its outcome returns through onTaskResult
	 * or onTaskError.
	 */
	public void runTask(final int requestType, final String title) {
		new LiveRequestTask(activity, settings.getAccountEmail(), settings.getChatId(), requestType, title, LiveBroadcastPresenter.this).execute();
	}

	@Override
	public void onChatClosed() {
		stopLiveTasks();
		resetMainScreen();
	}

	@Override
	public void onTaskError(final String taskName, final int errorCode, final String error) {
		// an ended broadcast whose result can't be read is let go all the same
		if (taskName == "GetLiveResult")
			finishLiveBroadcast();
		// A quota error only shows a message, an invalid-index error also resets the broadcast,
		// and anything else is just logged; an exception here, such as from a null error, is only
		// printed.
		try {
			if (error.contains(ErrorConstants.ERROR_QUOTA_EXCEEDED)) {
				activity.showMessage(activity.getString(R.string.request_cannot_be_completed_quotaExceeded));
			} else if (error.contains(ErrorConstants.ERROR_INVALID_INDEX)) {
				activity.showMessage(activity.getString(R.string.broadcast_has_end));
				finishLiveBroadcast();
			} else {
				Log.d("bmw", "taskName: " + taskName + " \nerrorBody: " + error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLastViewerCount(String lastViewerCount) {
		this.lastViewerCount = lastViewerCount;
	}

	@Override
	public void onTaskResult(String taskName,final ApiResponse response) {
		// Dispatches by task name: CompleteTransition requests the result, GetLiveResult logs and
		// resets, AlmostEndTransition and EndTransition each mark the stored state once, and the
		// viewer and status tasks update the screen.
		if (taskName == "GetLiveResult") {
			if (response != null) {
				VideoDetails videoDetails = (VideoDetails) response;
				showLiveResult(videoDetails);

				String videoId = videoDetails.getVideoId();
				String resolution = settings.getResolution();
				String privacy = settings.getPrivacyStatus();
				String accountName = settings.getAccountName();
				String accountEmail = settings.getAccountEmail();

				String watchUrl = "https://www.youtube.com/watch?v=" + settings.getBroadcastId();

				String videoTitle = videoDetails.getTitle();

				BroadcastLogger br = new BroadcastLogger(activity);
				br.insertLive(videoId, "Youtube", resolution, privacy, accountName, videoTitle, watchUrl, videoDetails.getThumbnailUrl(), lastViewerCount);

				// The count goes back to "0" once logged, so a later broadcast does not inherit
				// it.
				setLastViewerCount("0");
			}
			finishLiveBroadcast();
		} else if (taskName == "CompleteTransition") {
			// The stored broadcast stays until GetLiveResult has logged its watch URL.
			requestLiveResult(settings.getBroadcastId(), settings.getAccountEmail());
			activity.resumeLive();
			activity.showConfirmDialog("End");

		} else if (taskName == "AlmostEndTransition") {
			// Ending is recorded once; the end time set here is kept by EndTransition, which only
			// sets one while it is still 0.
			if (settings.isBroadcastEnding() == false) {
				settings.setBroadcastEnding();
				settings.setEndTime(System.currentTimeMillis());
				hideLiveChat();
				activity.startTimer();
			}
		} else if (taskName == "EndTransition") {
			if (settings.isBroadcastEnded() == false) {
				settings.setBroadcastEnded();
				if (settings.getEndTime() == 0)
					settings.setEndTime(System.currentTimeMillis());
				hideLiveChat();
				activity.startTimer();
				showChannelInfo();
			}
		} else if (taskName == "InsertChatBans") {
			Log.d("bmw", "ChatBans Success");
		} else if (taskName == "GetCurrentViewers") {
			StatusResult result = (StatusResult) response;
			// An empty message clears the viewer text and stores "0"; otherwise the count is shown
			// after three spaces and kept for the log entry.
			if ("".equals(result.getMessage())) {
				activity.setCurrentViewers("");
				setLastViewerCount("0");
			} else {
				activity.setCurrentViewers("   " + result.getMessage());
				setLastViewerCount(result.getMessage());
			}
		} else if (taskName == "GetStatus") {
			StatusResult result = (StatusResult) response;
			// Only a "complete" status acts; other statuses are ignored.
			if ("complete".equals(result.getMessage())) {
				activity.onBroadcastComplete();
			}
		}
	}

	@Override
	public void onTaskStart(String taskName) {
	}
}
