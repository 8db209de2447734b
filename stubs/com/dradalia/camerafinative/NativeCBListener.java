// Stand-in for the maker's native camera library (JNI): the callbacks the library makes into Java
// (still button image, audio volume buffers, picture taken, errors).
package com.dradalia.camerafinative;

public interface NativeCBListener {
	void sendPictureTake(int action, boolean result);

	void VolumeCallback(byte[] buffer, int samples, int channel, int bitsPerSample);

	void StillTriggerCallback(byte[] image, int size, int format);

	void ErrorCallback(long time, int errorCode, byte[] message);
}
