package unnamed;

public	interface FrameCallback {
	
	void start();

	/**
	 * Receives the camera library's errors: the time, the error code and its message.
	 */
	void onError(long time, int errorCode, byte[] message);
	
	 public boolean handleEvent(CaptureDeviceList devlist);
	


	void stop();

	void release();

	void reset();
}// public	interface FrameCallback
