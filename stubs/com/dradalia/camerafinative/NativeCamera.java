// Stand-in for the maker's native camera library (JNI): one UVC camera (USB, or the network camera of
// the VLIVE path). There is no device behind it: it keeps the state the calls give it, reports the
// formats and sample rates of the camera that the host described with describeCamera, gives frames
// generated at the chosen size, and calls its NativeCBListener back as the device would.
// Calls answer 0 for success and -1 when the camera is not in a state to do them.
package com.dradalia.camerafinative;

import android.graphics.Bitmap;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NativeCamera extends CameraFi_Native {
	public static final int FORMAT_YUYV = 3;
	public static final int FORMAT_MJPEG = 9;

	/** Described cameras by (vid << 16 | pid): { formats as code,width,height,fps groups ; sample rates }. */
	private static final Map<Integer, int[][]> cameras = new HashMap<Integer, int[][]>();

	/**
	 * The host's part: says which camera stands at vid/pid. formats holds groups of four ints
	 * (FORMAT_MJPEG or FORMAT_YUYV, width, height, fps); sampleRates its microphone's rates (none: no
	 * microphone).
	 */
	public static void describeCamera(int vid, int pid, int[] formats, int[] sampleRates) {
		synchronized (cameras) {
			cameras.put((vid << 16) | (pid & 0xffff), new int[][] { formats.clone(), sampleRates.clone() });
		}
	}

	private final boolean licensed;
	private final USBDeviceInfo usbDevInfo = new USBDeviceInfo();
	private int vid, pid, fd;
	private int[][] camera;
	private NativeCBListener listener;
	private NativePreviewCBListener previewListener;
	private Surface surface;
	private boolean debug;
	private boolean running;
	private int format, width, height, fps;
	private int stillWidth, stillHeight, stillPixel;
	private int recType, recMode = 1, vliveMode, vliveLogLevel, vliveWaitTime;
	private boolean videoOnly, internalAudio, rawCallback;
	private int audioBits, audioChannels, audioSamplerate, forcedSamplerate, audioVolume;
	private int videoFps, videoBitrate;
	private long audioBytes;
	private String recordingTarget, streamUrl;
	private byte[] introImage, notSupportedImage, watermark, userWatermark;
	private int[] watermarkInit, userWatermarkInit;
	private int userWatermarkX, userWatermarkY;
	private int pan, tilt;
	private int[] extensionMsg = new int[0];
	private final Map<Integer, Integer> processingUnit = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> inputTerminal = new HashMap<Integer, Integer>();

	public NativeCamera() {
		this(false);
	}

	public NativeCamera(boolean licensed) {
		this.licensed = licensed;
	}

	public String GetLibraryVersion() {
		return "stand-in";
	}

	public void setDeug(boolean debug) {
		this.debug = debug;
	}

	public void setVID(int vid) { this.vid = vid; }
	public void setPID(int pid) { this.pid = pid; }
	public void setFD(int fd) { this.fd = fd; }
	public int getVID() { return vid; }
	public int getPID() { return pid; }
	public int getFD() { return fd; }

	public USBDeviceInfo getUSBDevInfo() {
		return usbDevInfo;
	}

	public void setListener(NativeCBListener listener) {
		this.listener = listener;
	}

	public void setPreviewListener(NativePreviewCBListener previewListener) {
		this.previewListener = previewListener;
	}

	/** Opens the camera the info names; -1 when the host described no camera there. */
	public int open(USBDeviceInfo info) {
		synchronized (cameras) {
			camera = cameras.get((info.getVid() << 16) | (info.getPid() & 0xffff));
		}
		return camera == null ? -1 : 0;
	}

	public void close() {
		running = false;
		camera = null;
	}

	public void destroy() {
		close();
		surface = null;
		listener = null;
	}

	/** [0] the number of formats, then code, width, height and fps of each. */
	public int GetUVCDevInfo(int[] devInfo) {
		if (camera == null) return -1;
		int[] formats = camera[0];
		devInfo[0] = formats.length / 4;
		System.arraycopy(formats, 0, devInfo, 1, Math.min(formats.length, devInfo.length - 1));
		return 0;
	}

	/** [0] the number of sample rates, then the rates. */
	public int GetAudioSamplerateList(int[] samplerateList) {
		if (camera == null) return -1;
		int[] rates = camera[1];
		samplerateList[0] = rates.length;
		System.arraycopy(rates, 0, samplerateList, 1, Math.min(rates.length, samplerateList.length - 1));
		return 0;
	}

	/** [0] the number of still sizes, then width and height of each (the camera's frame sizes). */
	public int GetStillResolution(int[] resolutionList) {
		if (camera == null) return -1;
		int[] formats = camera[0];
		resolutionList[0] = formats.length / 4;
		for (int i = 0; i < formats.length / 4 && 2 + 2 * i < resolutionList.length; i++) {
			resolutionList[1 + 2 * i] = formats[4 * i + 1];
			resolutionList[2 + 2 * i] = formats[4 * i + 2];
		}
		return 0;
	}

	public void SetStillResolutionIdx(int width, int height, int pixel) {
		stillWidth = width;
		stillHeight = height;
		stillPixel = pixel;
	}

	public void SetResolution(int format, int width, int height, int fps) {
		this.format = format;
		this.width = width;
		this.height = height;
		this.fps = fps;
	}

	public void SetResolution_internal(int width, int height, int fps) {
		SetResolution(FORMAT_MJPEG, width, height, fps);
	}

	public int setPreviewDisplay(Surface surface) {
		this.surface = surface;
		return surface == null ? -1 : 0;
	}

	public void SetUsingRawdataCallback(boolean raw) {
		rawCallback = raw;
	}

	public void SetWaterMarkBuf1(byte[] image, int length) {
		notSupportedImage = copy(image, length);
	}

	public int startPreview() {
		if (camera == null || width == 0 || height == 0) return -1;
		running = true;
		return 0;
	}

	public int stopPreview() {
		if (!running) return -1;
		running = false;
		recordingTarget = null;
		return 0;
	}

	public int IsRunning() {
		return running ? 1 : 0;
	}

	public double getviewFPS() {
		return running ? fps : 0.0;
	}

	/** Copies the current frame (RGBA, 4 bytes a pixel); format gets the code, width and height. */
	public int GetUVCCapBuf(byte[] buffer, int[] format, int maxLength) {
		if (!running) return 0;
		byte[] frame = generateFrame(width, height);
		int length = Math.min(Math.min(frame.length, maxLength), buffer.length);
		System.arraycopy(frame, 0, buffer, 0, length);
		format[0] = this.format;
		format[1] = width;
		format[2] = height;
		return length;
	}

	/** Turns an RGBA frame into the bitmap's pixels. */
	public void SetPixels(Bitmap bitmap, byte[] frame) {
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame, 0, Math.min(frame.length, bitmap.getByteCount())));
	}

	/** The host's part: the camera's still button. The camera sends its current frame (RGBA, format 1). */
	public void pressStillButton() {
		if (running && listener != null) {
			byte[] frame = generateFrame(width, height);
			listener.StillTriggerCallback(frame, frame.length, 1);
		}
	}

	/** The host's part: the library reports an error (e.g. 16777218, a socket write error). */
	public void raiseError(int errorCode, String message) {
		if (listener != null) {
			listener.ErrorCallback(System.currentTimeMillis(), errorCode, message.getBytes());
		}
	}

	// recording and live streaming
	public void RecType(int recType) { this.recType = recType; }
	public void SetRecMode(int recMode) { this.recMode = recMode; }
	public void SetRecMode_internal(int recMode) { this.recMode = recMode; }
	public void RecVideoOnly(boolean videoOnly) { this.videoOnly = videoOnly; }
	public void SetInternalAudio(boolean internalAudio) { this.internalAudio = internalAudio; }
	public void setVliveMode(int mode) { vliveMode = mode; }
	public void setVliveLogLevel(int level) { vliveLogLevel = level; }
	public void SetVliveWaitTime(int waitTime) { vliveWaitTime = waitTime; }

	public int SetRecording(byte[] introImage) {
		this.introImage = introImage;
		return 0;
	}

	public int StartRecording(String key, String target) {
		if (!running || target == null) return -1;
		recordingTarget = target;
		return 0;
	}

	public int StopRecording() {
		if (recordingTarget == null) return -1;
		recordingTarget = null;
		return 0;
	}

	public int Start_internal(String url) {
		if (camera == null || url == null || url.isEmpty()) return -1;
		streamUrl = url;
		running = true;
		return 0;
	}

	public int Stop_internal() {
		if (streamUrl == null) return -1;
		streamUrl = null;
		running = false;
		return 0;
	}

	public double getTransmissionperSec() { return 0.0; }
	public double getAudioTransmissionperSec() { return 0.0; }
	public double getVideoTransmissionperSec() { return 0.0; }
	public int getAudioDropFrame() { return 0; }
	public int getVideoDropFrame() { return 0; }

	public int SetVideoFPS(int fps) {
		videoFps = fps;
		return 0;
	}

	public void SetVideoFPS_internal(int fps) { videoFps = fps; }

	public int SetVideoBitrate(int bitrate) {
		videoBitrate = bitrate;
		return 0;
	}

	public void SetVideoBitrate_internal(int bitrate) { videoBitrate = bitrate; }

	// audio
	public void SetAudioBit_internal(int bits) { audioBits = bits; }
	public void SetAudioChannels_internal(int channels) { audioChannels = channels; }
	public void SetAudioSamplerate(int samplerate) { audioSamplerate = samplerate; }
	public void SetAudioSamplerate_internal(int samplerate) { audioSamplerate = samplerate; }
	public void setForceAudioSamplerate(int samplerate) { forcedSamplerate = samplerate; }

	public int SetAudioVolume(int volume) {
		audioVolume = volume;
		return 0;
	}

	/** Audio from the phone's microphone for the recording; the library reports each buffer's volume. */
	public void audioDataCallback_internal(byte[] audio, int size) {
		audioBytes += size;
		if (listener != null) {
			listener.VolumeCallback(audio, size, 1, 16);
		}
	}

	// watermarks
	public void SetWaterMarkInit(int width, int height, int x, int y, int opacity) {
		watermarkInit = new int[] { width, height, x, y, opacity };
	}

	public int SetWaterMarkBuf(byte[] image, int length) {
		if (watermarkInit == null || image == null) return -1;
		watermark = copy(image, length);
		return 0;
	}

	public void SetUserWaterMarkInit(int width, int height, int x, int y, int opacity) {
		userWatermarkInit = new int[] { width, height, x, y, opacity };
		userWatermarkX = x;
		userWatermarkY = y;
	}

	public int SetUserWaterMarkBuf(byte[] image, int length) {
		if (userWatermarkInit == null || image == null) return -1;
		userWatermark = copy(image, length);
		return 0;
	}

	public void SetUserWaterMarkXY(int x, int y) {
		userWatermarkX = x;
		userWatermarkY = y;
	}

	// camera controls (UVC processing unit, input terminal, pan/tilt, extension unit)
	public int SetCameraProcessingUnitControl(int control, int value) {
		if (camera == null) return -1;
		processingUnit.put(control, value);
		return 0;
	}

	public int GetCameraProcessingUnitControl(int control) {
		Integer value = processingUnit.get(control);
		return value == null ? 0 : value;
	}

	public int SetCameraInputTerminalControl(int control, int value) {
		if (camera == null) return -1;
		inputTerminal.put(control, value);
		return 0;
	}

	public int GetCameraInputTerminalControl(int control) {
		Integer value = inputTerminal.get(control);
		return value == null ? 0 : value;
	}

	/** Every control is offered; pData gets the processing-unit values set so far. */
	public int GetEnableControl(int[] pData, int[] pEnable) {
		if (camera == null) return -1;
		for (int i = 0; i < pEnable.length; i++) pEnable[i] = 1;
		for (int i = 0; i < pData.length; i++) pData[i] = GetCameraProcessingUnitControl(i);
		return 0;
	}

	/** Relative pan/tilt: [0] pan steps, [2] tilt steps (UVC bPanRelative, bTiltRelative). */
	public void Setpantiltrel(int[] ptrel) {
		if (ptrel.length > 0) pan += ptrel[0];
		if (ptrel.length > 2) tilt += ptrel[2];
	}

	public int sendExtensionMsg(int[] in, int size) {
		if (camera == null) return -1;
		extensionMsg = copy(in, size);
		return 0;
	}

	/** The extension unit answers with the last message sent to it. */
	public int recvExtensionMsg(int[] out, int size) {
		if (camera == null) return -1;
		System.arraycopy(extensionMsg, 0, out, 0, Math.min(Math.min(size, out.length), extensionMsg.length));
		return 0;
	}

	private static byte[] copy(byte[] data, int length) {
		byte[] result = new byte[Math.max(0, Math.min(length, data.length))];
		System.arraycopy(data, 0, result, 0, result.length);
		return result;
	}

	private static int[] copy(int[] data, int length) {
		int[] result = new int[Math.max(0, Math.min(length, data.length))];
		System.arraycopy(data, 0, result, 0, result.length);
		return result;
	}

	/** A colour ramp, RGBA: red across, green down, blue half, opaque. */
	private static byte[] generateFrame(int width, int height) {
		byte[] frame = new byte[width * height * 4];
		for (int y = 0, i = 0; y < height; y++) {
			for (int x = 0; x < width; x++, i += 4) {
				frame[i] = (byte) (x * 255 / width);
				frame[i + 1] = (byte) (y * 255 / height);
				frame[i + 2] = (byte) 128;
				frame[i + 3] = (byte) 255;
			}
		}
		return frame;
	}
}
