package unnamed;

/**
 * Callback pair for the start of the camera preview and for its result.
 */
public interface AudioDataListener {
	void onPreviewStart();
	void onPreviewResult(boolean success, byte[] descriptors);
}
