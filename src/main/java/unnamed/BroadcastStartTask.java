/*
 * Starts a stream on a worker thread and reports the result on the thread that built the task. run
 * either configures cameraFi bitrate and fps and starts video and, if chosen, built-in microphone
 * capture, or starts the stream client. resultHandler then hands resultCode to handleStartResult,
 * which sets RunState.broadcastActive or resets the session and shows the error. isRunning is true
 * from the start of run until that result is handled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dradalia.camerafi.liveice.MainActivity;

public class BroadcastStartTask implements Runnable {
	MainActivity activity;
	boolean isPrimaryMode;
	boolean isRestarting;
	int resultCode;
	private LiveBroadcastPresenter liveController;
	private boolean running = false;

	public BroadcastStartTask(MainActivity activity, boolean primaryMode, boolean restarting) {
		this.activity = activity;
		this.isPrimaryMode = primaryMode;
		this.isRestarting = restarting;
		liveController = activity.youtubeController;
		showStartProgress();
	}

	private void showStartProgress() {
        if(!isRestarting) activity.showProgress("Broadcast Starting...", 0);
	}

	@Override
	public void run() {
		running = true;
		// Both paths stream to the address the create step stored (or the custom RTMP URL).
		MainActivity.cameraFi.RtmpUrl = activity.broadcastState.getRtmpUrl();
		if (isPrimaryMode) {
			
			if (isRestarting) {
				try {
					// A restart waits 50 × 35 = 1750 ms before configuring and starting recording.
					Thread.sleep(50 * 35);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			MainActivity.cameraFi.setVlive_bitrate(activity.broadcastState.getBitrate());
			MainActivity.cameraFi.setVlive_fps(activity.broadcastState.getFps());

			if(MainActivity.cameraFi.getUseBuiltInMicrophone() == true) {

				// Video recording starts first; if audio capture then fails, video recording is
				// stopped again and the audio error code is the one reported.
				resultCode = MainActivity.cameraFi.startRecording();

				if (resultCode == 0) {
					resultCode = AudioCapturer.getInstance(MainActivity.cameraFi).startRecording();
					if (resultCode == 0) {
						AudioCapturer.getInstance(MainActivity.cameraFi).setCallbackMode(true);
						AudioCapturer.getInstance(MainActivity.cameraFi).setDelivering(true);
					}
					else {
						MainActivity.cameraFi.stopRecording();
					}

				}
			}
			else {
				// Without the built-in microphone the audio capturer is stopped and only cameraFi
				// recording decides resultCode.
				AudioCapturer.getInstance(MainActivity.cameraFi).stopRecording();
				resultCode = MainActivity.cameraFi.startRecording();
			}


		} else {

			resultCode = activity.getStreamClient().start();
			if (resultCode == 0)
				activity.getStreamClient().onStreamStarted();

		}
		
		resultHandler.sendEmptyMessage(0);
	}

	/**
	 * Created with the task, so it posts to the constructing thread's looper rather than the
	 * worker's.
	 */
	private Handler resultHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			handleStartResult();
		}
	};

	private void handleStartResult() {
		if (resultCode == 0) {
    		activity.sideLayout.setVisible_share_text(View.GONE);
			RunState.broadcastActive = true;
			
			// A new broadcast's timer counts from now; a restart keeps the stored start.
			if (!isRestarting) {
				activity.broadcastState.setStartTime(System.currentTimeMillis());
				activity.restartIfNeeded();
			}
			
			if (liveController != null)
				liveController.startLiveChat();
		} else {
			activity.resetSession(true);		
			activity.showError(resultCode);
		}

		activity.dismissProgress();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
