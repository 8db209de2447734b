package unnamed;

public	interface FrameCallback {
	
	void start();

	/**
	 * Receives each frame's data along with i32Context and width.
	 */
	void onFrame(long i32Context, int width, byte[] data);
	
	 public boolean handleEvent(CaptureDeviceList devlist);
	


	void stop();

	void release();

	void reset();
}// public	interface FrameCallback
