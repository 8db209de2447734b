/*
 * Stops a stream on a worker thread and reports back on the thread that built the task. The
 * constructor shows restart or stop progress, run stops cameraFi recording and audio delivery in
 * primary mode or the stream client otherwise, and resultHandler passes resultCode to
 * handleStopResult. That method clears the active flag, resets the session and, after a restart,
 * calls onStateChanged(true).
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.liveice.MainActivity;

public class BroadcastStopTask implements Runnable {
	MainActivity activity;
	boolean isPrimaryMode;
	boolean isRestarting;
	int resultCode;
	private boolean running = false;
	public BroadcastStopTask(MainActivity activity, boolean primaryMode, boolean restarting) {
		this.activity = activity;
		this.isPrimaryMode = primaryMode;
		this.isRestarting = restarting;

		showStopProgress();
	}

	private void showStopProgress() {
        if(isRestarting) activity.showProgress("Broadcast Restarting...", 2);
        else activity.showProgress("Stoping...", 1);
	}

	@Override
	public void run() {
		running = true;
		if (isPrimaryMode) {
			resultCode = MainActivity.cameraFi.stopRecording();
			if(MainActivity.cameraFi.getUseBuiltInMicrophone() == true) {
				// Stops the audio delivery that the start task turned on.
				AudioCapturer.getInstance(MainActivity.cameraFi).setDelivering(false);
			}

		} else {
			// With no stream client, resultCode keeps its default 0, so the result is handled as a
			// successful stop.
			if (activity.getStreamClient() != null) {
				resultCode = activity.getStreamClient().stop();
				if (resultCode == 0)
					activity.getStreamClient().onStreamStopped();
			}
		}
		
		resultHandler.sendEmptyMessage(0);
	}

	private Handler resultHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			handleStopResult();
		}
	};

	private void handleStopResult() {
		DebugLog.logDebug(DebugLog.getCallerMethodName());
		if (resultCode == 0) {
			if(activity.getCameraFiManager() != null ) {
				activity.getCameraFiManager().errorReportEnabled = true;
			}
			// broadcastActive is cleared on both outcomes, so a failed stop still allows a new start.
			RunState.broadcastActive = false;
			// resetSession gets true only for a plain stop and false when the stop is part of a
			// restart.
			activity.resetSession(isRestarting == false);
		} else {
			RunState.broadcastActive = false;
			activity.resetSession(isRestarting == false);
		}

		if (isRestarting) {
			activity.onStateChanged(true);
		}
		
		running = false;
		DebugLog.logError(DebugLog.getCallerMethodName());
	}
	public boolean isRunning() {
		return running;
	}
}
