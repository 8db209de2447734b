package unnamed;

import com.dradalia.camerafi.liveice.MainActivity;

/**
 * Process-wide instance; only the start and stop methods hold the lock, getInstance does not.
 */
public class BroadcastController {
	private static BroadcastController instance;
	private BroadcastStartTask startTask;
	private BroadcastStopTask stopTask;
	private MainActivity activity;
	private boolean primaryMode;

	public static BroadcastController getInstance() {
		if (instance == null)
			instance = new BroadcastController();
		return instance;
	}

	public synchronized void startBroadcast(MainActivity activity, boolean primaryMode, boolean restarting) {

		// Starts only while RunState.broadcastActive is false; BroadcastStartTask sets it true on
		// success, and stopBroadcast requires true.
		if(RunState.broadcastActive == false){
		this.activity = activity;
		this.primaryMode = primaryMode;
		// At most one start task runs at a time; calls made while one runs are dropped.
		if (startTask == null || !startTask.isRunning()) {
			startTask = new BroadcastStartTask(activity, primaryMode, restarting);
			new Thread(startTask).start();
		}

		}
	}

	/**
	 * Stops the broadcast this controller started last, in the mode it was started with.
	 */
	public void stopBroadcast() {
		if (activity != null)
			stopBroadcast(activity, primaryMode, false);
	}

	/**
	 * The service has ended the broadcast: the stream it was fed is stopped the same way.
	 */
	public void finishBroadcast() {
		stopBroadcast();
	}

	public synchronized void stopBroadcast(MainActivity activity, boolean primaryMode, boolean restarting) {

		if(RunState.broadcastActive == true){

			if (stopTask == null || !stopTask.isRunning()) {
				stopTask = new BroadcastStopTask(activity, primaryMode, restarting);
				new Thread(stopTask).start();
			}
		}
	}
}
