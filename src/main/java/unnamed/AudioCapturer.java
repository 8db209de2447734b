/*
 * Captures 16-bit mono PCM from either the microphone or the camcorder audio source on a
 * background thread, meters its peak level, and passes each read buffer to either the CameraFi
 * callback or a NativeCamera. getInstance creates one shared instance. startRecording builds the
 * AudioRecord and starts the thread. stopRecording clears the flag that the thread's loop checks,
 * then releases the recorder. The thread restarts capture on its own after a run of silent
 * buffers, and setMicSource restarts it after a source change. The audio-disabled setting lives in
 * shared preferences and is read only when recording starts.
 */
package unnamed;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.LibraryLog;
import com.dradalia.camerafinative.NativeCamera;

import java.util.Arrays;

public class AudioCapturer implements Runnable {

	private static final int SAMPLE_RATE = 44100; // CD Quality

	private static final int BITS_PER_SAMPLE = 16;
	private static final int CHANNEL_COUNT = 2;
	private static final int MAX_RETRY = 120;

	private static AudioCapturer instance;

	private int samplesPerBuffer;
	private int bufferSize;
	private int bitsPerSample;
	private int channels;
	
	private String TAG = "AudioCapturer";

	private CameraFi cameraFi;
	private byte buffer[] = null;
	private Thread recordThread = null;
	/**
	 * Volatile because stopRecording clears it on the caller's thread while run polls it on the
	 * capture thread.
	 */
	private volatile boolean recording = false;
	private AudioRecord audioRecord = null;
	private NativeCamera nativeCamera;

	private boolean useCameraCallback = true;
	private boolean useMicSource = false;
	private int audioSource;
	/**
	 * When false, run delivers nothing and only samples the level once every 500000 loop passes;
	 * restartRecording clears it.
	 */
	private boolean delivering = true;
	private boolean audioDisabled = false;
	
	/**
	 * Shared by both branches of run: it counts buffers between level updates when delivering, and
	 * loop passes between samples when only metering.
	 */
	private int frameCounter = 0;
	
	private long peakLevel = 0;
	/**
	 * Full-scale magnitudes for 8, 16 and 24 bit samples (128, 32768 and 8388608), used to turn a
	 * peak sample into a ratio.
	 */
	private long scale8Bit = (long) Math.pow(2, 8 - 1);
	private long scale16Bit = (long) Math.pow(2, 16 - 1);
	private long scale24Bit = (long) Math.pow(2, 24 - 1);
	private int level = 0;
	/**
	 * Computed once at construction for 8000 Hz mono, not the 44100 Hz capture rate; the
	 * metering-only branch reads this many shorts.
	 */
	private int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	private AudioCapturer(CameraFi cameraFi) {
		this.cameraFi = cameraFi;
	}

	/**
	 * The first call creates the instance, and later calls return it while ignoring their
	 * argument.
	 */
	public static AudioCapturer getInstance(CameraFi cameraFi) {
		if (instance == null) {
			instance = new AudioCapturer(cameraFi);
		}
		return instance;
	}

	public void setNativeCamera(NativeCamera nativeCamera) {
		this.nativeCamera = nativeCamera;
	}

	public void setCallbackMode(boolean useCameraCallback){
		this.useCameraCallback = useCameraCallback;
	}

	public boolean isRecording() { return recording; }

	/**
	 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one;
	 * the restart is posted 1500 ms after the stop.
	 */
	public synchronized void setMicSource(boolean isMic) {
		if (useMicSource != isMic) {
			useMicSource = isMic;
			if (isRecordingState()) {
				stopRecording();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startRecording();
					}
				}, 1500);
			}
		}
	}

	public synchronized int startRecording() {

		// Already capturing: returns 0 without touching the recorder, so repeated calls start no
		// second thread.
		if (audioRecord != null) {
			int recordState = audioRecord.getRecordingState();
			if (recordState == AudioRecord.RECORDSTATE_RECORDING) {
				return 0;
			}
		}

		channels = 1;
		bitsPerSample = BITS_PER_SAMPLE;
		samplesPerBuffer = 5292;
		// 5292 samples * 2 * 1 channel * 16 / 8 = 21168 bytes.
		bufferSize = samplesPerBuffer * 2 * channels * bitsPerSample / 8;

		int sampleRateInHz = SAMPLE_RATE;
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

		if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(TAG, "Unable to get minimum buffer size");
			return -301;
		}
		// A larger platform minimum replaces the size, and samplesPerBuffer is recomputed at 4
		// bytes per sample; for example, a 24000 byte minimum gives 6000.
		if (minBufferSize > bufferSize) {
			bufferSize = minBufferSize;
			samplesPerBuffer = bufferSize / (bitsPerSample * 2 * channels / 8);
		}

		audioSource = (useMicSource) ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER;

		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
		if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "Unable to create AudioRecord instance");
			if (audioRecord != null) audioRecord.release();
			return -301;
		}
		
		audioRecord.startRecording();
		
		Log.i(TAG, String.format("audio recorder started, sourceType=[%s], status=[%d]",
				(audioSource == MediaRecorder.AudioSource.MIC) ? "MediaRecorder.AudioSource.MIC" : "MediaRecorder.AudioSource.CAMCORDER",
		audioRecord.getRecordingState()));

		// The disabled setting is sampled here, so changing it takes effect only at the next
		// start.
		audioDisabled = isAudioDisabled();
        // The flag must be true before the thread starts, or run's loop would exit on its first
        // check.
        recording = true;
        recordThread = new Thread(this);
        recordThread.start();

		// The capture thread has already started; if recording failed, the recorder is stopped and
		// released, so the thread's loop condition fails and it exits at once.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			stopRecording();
			return -301;
		}

		return 0;
	}

	public synchronized void stopRecording() {
		// Returns at once when capture was never started or was already stopped, so a second call
		// does nothing.
		if (!recording) return;

		// Cleared first so the capture thread's loop ends at its next check.
		recording = false;

		if (audioRecord != null) {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
				Log.i(TAG, String.format("audio recorder stopped, sourceType=[%s], status=[%d]",
						(audioSource == MediaRecorder.AudioSource.MIC) ? "MediaRecorder.AudioSource.MIC" : "MediaRecorder.AudioSource.CAMCORDER",
						audioRecord.getRecordingState()));
			}

			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
			}

			audioRecord = null;
		}
	}

	public synchronized boolean isRecordingState() {
		return (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) ;
	}

	@Override
	public void run() {

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Allows 30 silent buffers at the start; after any sound the allowance is topped back up
		// to at least 10.
		int silenceCount = 30;
		while (recording && isRecordingState()) {
			try {
				// Sized bufferSize plus 1024 bytes of slack and kept across restarts; it is
				// reallocated only when bufferSize has grown beyond it.
				if (buffer == null || buffer.length < bufferSize) {
					buffer = null;
					Log.i(TAG, String.format("audio recorder buffer allocated, size=[%d]", bufferSize + 1024));
					buffer = new byte[bufferSize + 1024];
				}

				// When delivering is true, buffers are read and delivered. Otherwise the loop only
				// meters the level.
				if (delivering) {
					// Reads into the whole buffer, slack included, so bytesRead can exceed
					// bufferSize; a non-positive result is handled in deliverAudio.
					int bytesRead = audioRecord.read(buffer, 0, buffer.length);
					
					if (audioDisabled) {
						// Disabled audio still delivers a buffer of constant bytes, so consumers
						// keep getting data at the capture pace while the level reads 0.
						Arrays.fill(buffer, (byte) 1);
						level = 0;
					} else {
						long sampleValue = CameraFi.GetMaximumSampleValue(buffer, bytesRead, bitsPerSample, channels);
						
						// The level updates every third buffer: a peak of 1638 gives 1638 / 32768
						// = 0.05, times 1000 = 50; any ratio of 0.1 or more is clamped to 100.
						if (++frameCounter % 3 == 0) {
							frameCounter = 0;
							peakLevel = (peakLevel < sampleValue) ? sampleValue : peakLevel;
							float peakRatio = 0;
							if (bitsPerSample == 8) {
								peakRatio = (float) sampleValue / (float) scale8Bit;
							} else if (bitsPerSample == 16) {
								peakRatio = (float) sampleValue / (float) scale16Bit;
							} else if (bitsPerSample == 24) {
								peakRatio = (float) sampleValue / (float) scale24Bit;
							}
							level = (int) (peakRatio * 1000.0F);
							if (level > 100) level = 100;
						}

						if (sampleValue == 0) {
							silenceCount--;
						} else {
							// For example, sound after 25 silent buffers finds the count at 5 and
							// raises it to 10.
							silenceCount = (silenceCount < 10) ? 10 : silenceCount;
						}

						// restart the recorder after a long run of silent buffers
						if (silenceCount <= 0) {
							// stopRecording nulls the recorder, startRecording creates a new one
							// and a new thread, and this thread returns so only one reader
							// remains.
							stopRecording();
							try {
								Thread.sleep(1500, 0);
							} catch (Exception e) {
								Log.e(TAG, "exception", e);
							}
							startRecording();

							return;
						}
					}
					
					// Delivered even after a failed read, since deliverAudio handles counts of
					// zero or less.
					deliverAudio(bytesRead, buffer);
				} else {
					// level metering only, sampled rarely
					if (++frameCounter % 500000 == 0) {
						if (audioDisabled) {
							level = 0;
						} else {
							frameCounter = 0;
							short[] shorts = new short[minBufferSize];
							// Only the peak of this read is kept; the samples themselves are
							// discarded.
							audioRecord.read(shorts, 0, minBufferSize);
							int max = 0;
							for (short s : shorts) {
								if (Math.abs(s) > max) {
									max = Math.abs(s);
								}
							}
							float peakRatio = 0;
							if (bitsPerSample == 8) {
								peakRatio = (float) max / (float) scale8Bit;
							} else if (bitsPerSample == 16) {
								peakRatio = (float) max / (float) scale16Bit;
							} else if (bitsPerSample == 24) {
								peakRatio = (float) max / (float) scale24Bit;
							}
							// Scaled by 100 here, not 1000 as in the delivering branch, so a peak
							// of 1638 reads 5 instead of 50.
							level = (int) (100 * peakRatio);
							if (level > 100) level = 100;
						}
					}
				}
			} catch (NullPointerException e) {
				// Exceptions are only logged, and the loop goes on while recording holds.
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private void deliverAudio(int bytesRead, byte[] buf) {
		if (bytesRead > 0) {
			// Microsecond timestamp from System.nanoTime, taken at delivery rather than at read
			// time.
			long timestamp = System.nanoTime() / 1000;
			// In callback mode data goes to CameraFi; otherwise it goes to the NativeCamera, and
			// is dropped if none was set.
			if (useCameraCallback) {
				cameraFi.capturedAudioReceived(buf, bytesRead, timestamp);
			} else {
				if (nativeCamera != null) {
					nativeCamera.audioDataCallback_internal(buf, bytesRead);
				}
			}
		} else {
			// A read of zero or less waits 100 ms and calls startRecording on the same recorder
			// before the loop's next pass.
			Log.d(TAG, "Error calling recorder.read: " + bytesRead);
			try {
				Thread.sleep(100, 0);
				if (audioRecord != null) {
					audioRecord.startRecording();
				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.out.println("AudioCapturer finalizer");
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.stop();
			audioRecord.release();
		}
		audioRecord = null;
		cameraFi = null;
		recordThread = null;
	}
	
	/**
	 * Last metered level, capped at 100; stopping capture does not reset it.
	 */
	public int getLevel() {
		return level;
	}

	public void setDelivering(boolean delivering) {
		this.delivering = delivering;
	}

	/**
	 * Persisted with commit; a running capture keeps the value it read at start until it is
	 * restarted.
	 */
	public void setAudioDisabled(boolean audioDisabled) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CameraFi.activity).edit();
		editor.putBoolean("audio_disabled", audioDisabled);
		editor.commit();
	}

	public boolean isAudioDisabled() {
		return PreferenceManager.getDefaultSharedPreferences(CameraFi.activity).getBoolean("audio_disabled", false);
	}

	public int restartRecording() {
		// Clears delivering, so the capture restarts in metering-only mode.
		setDelivering(false);
		return startRecording();
	}
}
