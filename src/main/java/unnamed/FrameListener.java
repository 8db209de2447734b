/*
 * Callback contract for a frame and audio source: it receives preview frames, audio data and
 * levels, and status and error codes, and answers queries about frame rate, camera id, readiness
 * and preview size.
 */
package unnamed;

public interface FrameListener {
    void onFrame(byte[] buffer);
    void onAudioData(int[] data);
    void onError(int errorCode);
    void onStatus(int code);
    void onAudioLevels(int[] data);
    int getFrameRate();
    void onStart();
    void onStop();
    boolean isReady();
    int getCameraId();
    boolean shouldHidePreview();
    void requestPreviewSize(int[] size);
    void onPreviewSizeChanged(int[] size);
    void onResolutionResult(int result);
}
