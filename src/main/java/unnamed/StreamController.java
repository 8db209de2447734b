/*
 * Binds a LiveStreamer to a BaseActivity: it is initialised with the activity's broadcastState,
 * and the start and stop callbacks set the activity's deviceState.running flag for the rest of the
 * activity to read.
 */
package unnamed;

/**
 * The network camera's streamer: a LiveStreamer opened for the activity whose microphone choice
 * start() and stop() read, with the activity's stream settings. As the activity's stream client it
 * marks the activity's run state while its stream runs.
 */
public class StreamController extends LiveStreamer {
	BaseActivity activity;

	public StreamController(BaseActivity activity) {
		this.activity = activity;
		initialize(activity.broadcastState);
	}

	public void onStreamStarted() {
		activity.deviceState.running = true;
	}

	public void onStreamStopped() {
		activity.deviceState.running = false;
	}
}
