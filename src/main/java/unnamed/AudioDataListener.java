package unnamed;

/**
 * Callback pair for audio buffers and for the end of audio.
 */
public interface AudioDataListener {
	void onAudioStopped();
	void onAudioData(boolean is16BitMono, byte[] buffer);
}
