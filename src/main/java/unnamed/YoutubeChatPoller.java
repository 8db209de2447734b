/*
 * Polls either the live chat of a Google broadcast or, otherwise, the viewer list, keeping the
 * chat page token between rounds. pollRunnable picks the request; each result is appended to the
 * adapter given with the last load call, the chat list is scrolled and its empty view updated, and
 * schedulePoll queues the next round while a broadcast is active and polling is on. Chat results
 * take their delay from the response, viewer results wait 3 s and chat errors 10 s. The handler,
 * runnable and polling flag are static, so a newly built instance replaces the previous one's.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

public class YoutubeChatPoller implements ApiClient.ResponseListener, AuthDialogs.ApiCallback {
	private static YoutubeChatPoller instance;
	private Context context = null;
	private StreamPrefs settings;
	private static Handler pollHandler;
	private static Runnable pollRunnable;
	private String nextPageToken;
	private static boolean polling;
	private YoutubeChatAdapter chatAdapter;
	private ChatItemAdapter viewerAdapter;
	private static LiveChatLoadTask liveTask;

	/**
	 * Built with the first context passed; later contexts are ignored.
	 */
	public static YoutubeChatPoller getInstance(Context context) {
		if (instance == null) {
			instance = new YoutubeChatPoller(context);
		}
		return instance;
	}

	public YoutubeChatPoller(Context context) {
		this.context = context;
		settings = new StreamPrefs(context);
		pollHandler = new Handler();
		pollRunnable = new Runnable() {
			@Override
			public void run() {
				if (settings.isGoogleSelected()) {
					loadChatMessages(nextPageToken, chatAdapter);
				} else {
					loadViewers(viewerAdapter);
				}
			}
		};
	}

	/**
	 * pollRunnable passes nextPageToken as the page token.
	 */
	public void loadChatMessages(String pageToken, YoutubeChatAdapter adapter) {
		// Sets polling before the request so its result can queue the next round; the adapter
		// replaces the one later polls use, and the context must be an Activity for the cast.
		polling = true;
		chatAdapter = adapter;
		liveTask = new LiveChatLoadTask((Activity) context, settings.getAccountEmail(), pageToken, settings.getChatId(), this);
		liveTask.execute();
	}

	/**
	 * Uses the stored access token, broadcast id and live id, and reports through onViewersLoaded
	 * or onViewersFailed.
	 */
	public void loadViewers(ChatItemAdapter adapter) {
		polling = true;
		viewerAdapter = adapter;
		new ViewerListRequest(context, settings.getAccessToken(), settings.getBroadcastId(), settings.getLiveId(), YoutubeChatPoller.this).start();
	}

	/**
	 * Schedules the next poll while a broadcast is active and polling is enabled.
	 * 
	 * @param delay delay in ms
	 * @param token page token for the next chat request
	 */
	private void schedulePoll(long delay, String token) {
		// The token is stored even when nothing is queued, so startPolling resumes chat from it.
		nextPageToken = token;
		if (settings.isGoogleActive() || settings.isFacebookActive()) {
			if (polling) {
				pollHandler.postDelayed(pollRunnable, delay /* interval in ms */);
			}
		}
	}

	/**
	 * A request already in flight still calls back, but its schedulePoll finds polling false and
	 * queues nothing.
	 */
	public void stopPolling() {
		polling = false;
		pollHandler.removeCallbacks(pollRunnable);
	}

	/**
	 * Does not set polling; it turns true once pollRunnable's load call runs.
	 */
	public void startPolling() {
		pollHandler.postDelayed(pollRunnable, 0 /* interval in ms */);
	}

	private void scrollChatToBottom(){
		// Both modes use the chat list view of MainActivity.instance, so viewer results scroll the
		// same list.
		if(!RunState.chatScrolling){
			((ListView) MainActivity.instance.findViewById(R.id.youtube_chat_listview)).setSelection(((ListView) MainActivity.instance.findViewById(R.id.youtube_chat_listview)).getCount());
		}
	}

	private void updateEmptyView(){
		if (((ListView) MainActivity.instance.findViewById(R.id.youtube_chat_listview)).getCount() == 0) {
			MainActivity.instance.findViewById(R.id.youtube_chat_text_no_data).setVisibility(View.VISIBLE);
		} else {
			MainActivity.instance.findViewById(R.id.youtube_chat_text_no_data).setVisibility(View.GONE);	
		}
	}

	@Override
	public void onTaskResult(String requestType, ApiResponse response) {
		// A null response queues no further poll, so polling stops until startPolling is called.
		if (response != null) {
			LiveChatResult result = (LiveChatResult) response;
			chatAdapter.getItems().addAll(result.getMessages());
			chatAdapter.notifyDataSetChanged();

			scrollChatToBottom();
			updateEmptyView();

			schedulePoll(result.getPollingInterval(), result.getPageToken());
		}
	}

	@Override
	public void onViewersLoaded(int requestType, ApiResponse response) {
		ViewerListResult result = (ViewerListResult) response;
		if (result.getItems().size() > 0) {
			if (viewerAdapter != null && viewerAdapter.getItems() != null) {
				viewerAdapter.getItems().addAll(result.getItems());
				viewerAdapter.notifyDataSetChanged();
			}
		}

		scrollChatToBottom();
		updateEmptyView();

		schedulePoll(3000, null);
	}
	@Override
	public void onViewersFailed(int requestType, int errorCode, String error) {
		viewerAdapter.notifyDataSetChanged();
		scrollChatToBottom();
		updateEmptyView();
		
		schedulePoll(3000, null);
	}

	@Override
	public void onTaskError(String requestType, int errorCode, String error) {
		// A failed chat request retries after 10 s with the last stored token, so the same page is
		// asked for again.
		schedulePoll(10000, nextPageToken);
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public void onTaskStart(String taskName) {
	}

	@Override
	public void onChatClosed() {
	}
}
