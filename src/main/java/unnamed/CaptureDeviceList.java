/*
 * Turns flat int arrays into a list of video formats and a list of audio sample rates, and returns
 * the selected entry of each by a stored index. loadDeviceInfo and loadAudioInfo build the lists,
 * the index setters choose an entry, and getCurrentDevice, getCurrentAudio and the name methods
 * read them. The indexes are kept apart from the lists and are never checked against list size, so
 * callers must set them within range after each load. After clearDevices or clearAudio the
 * matching getters return null.
 */
package unnamed;

import com.dradalia.camerafi.LibraryLog;

import java.util.ArrayList;
import java.util.List;

public class CaptureDeviceList {
    private List<VideoFormat> deviceList;
    private int cameraLocation;
    /**
     * Defaults to 0, while currentAudioIndex starts at -1, so getCurrentDevice returns the first
     * format right after loading, but getCurrentAudio returns null until an index is set.
     */
    private int currentDeviceIndex;

    private List<SampleRate> audioList;
    private int currentAudioIndex = -1;

    /**
     * devInfo[0] is the entry count, followed by four ints per entry: format, width, height, fps.
     * With a count of 2, entry 1 is read from indexes 5 to 8. Every call replaces the previous
     * list.
     */
    public void loadDeviceInfo(int[] devInfo, int filterMask) {
        deviceList = new ArrayList<>();

        int devCount = devInfo[0];
        LibraryLog.l(LibraryLog.getMethodName(), "iCount : %d", devCount);

        for (int i = 0; i < devCount; i++) {

            LibraryLog.l(LibraryLog.getMethodName(), "devinfo(%d) = [%4d, %4d, %4d, %4d]", i,
                    devInfo[i * 4 + 1], devInfo[i * 4 + 2], devInfo[i * 4 + 3], devInfo[i * 4 + 4]);

            // keep only formats whose bits are all inside the mask
            if ((devInfo[i * 4 + 1] & filterMask) == devInfo[i * 4 + 1]) {
                // Example of the mask test: a mask of 12 keeps format 4 (4 & 12 = 4) but drops
                // format 5 (5 & 12 = 4, not 5).
                VideoFormat device = new VideoFormat();
                device.setAll(
                        devInfo[i * 4 + 1],
                        devInfo[i * 4 + 2],
                        devInfo[i * 4 + 3],
                        devInfo[i * 4 + 4]);

                // Formats narrower than 640 pixels are dropped even when the mask matches, so a
                // 320x240 entry never reaches the list.
                if (device.getWidth() >= 640) {
                    deviceList.add(device);
                }
            }
        }

        LibraryLog.l(LibraryLog.getMethodName(), "listVaultDeviceInfo.size() : %d", deviceList.size());
    }

    public VideoFormat getCurrentDevice() {
        LibraryLog.s(LibraryLog.getMethodName());
        VideoFormat currentDevice = null;

        LibraryLog.l(LibraryLog.getMethodName(), "curDeviceLocation:%d", this.currentDeviceIndex);

        if (deviceList == null) {
            LibraryLog.l(LibraryLog.getMethodName(), "listVaultDeviceInfo == null");
        } else {
            LibraryLog.l(LibraryLog.getMethodName(), "listVaultDeviceInfo.size():%d", deviceList.size());

            for (int j = 0; j < deviceList.size(); j++) {
                currentDevice = deviceList.get(j);

                String logInfo = String.format("%dx%d, %s, %dfps",
                        currentDevice.getWidth(),
                        currentDevice.getHeight(),
                        currentDevice.getFormat() == 9 ? "MJPEG" : "YUYV",
                        currentDevice.getFps());

                LibraryLog.l(LibraryLog.getMethodName(), logInfo);
            }
        }


        // The loop above only logs. The result is chosen here: null when the list is absent or
        // empty or the index is negative. An index at or past the list size makes get throw
        // IndexOutOfBoundsException.
        currentDevice = (deviceList != null
                && deviceList.size() > 0
                && getCurrentDeviceIndex() > -1) ? deviceList.get(getCurrentDeviceIndex()) : null;

        LibraryLog.e(LibraryLog.getMethodName());
        return currentDevice;
    }

    public int getCameraLocation() {
        return cameraLocation;
    }

    public void setCameraLocation(int cameraLocation) {
        this.cameraLocation = cameraLocation;
    }

    public int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    public void setCurrentDeviceIndex(int currentDeviceIndex) {
        this.currentDeviceIndex = currentDeviceIndex;
    }

    public int getCurrentAudioIndex() {
        return currentAudioIndex;
    }

    public void setCurrentAudioIndex(int currentAudioIndex) {
        this.currentAudioIndex = currentAudioIndex;
    }

    /**
     * Builds one label per format, such as "1920x1080, MJPEG, 30fps". Format 9 is labelled MJPEG
     * and every other value YUYV. Returns null, not an empty array, when nothing is loaded.
     */
    public String[] getDeviceNames() {
        int supportResCount = deviceList == null ? 0 : deviceList.size();
        String[] videoResolutions = null;
        if (supportResCount > 0) {
            videoResolutions = new String[supportResCount];
            for (int i = 0; i < supportResCount; i++) {
                VideoFormat res = deviceList.get(i);

                String logInfo = String.format("%dx%d, %s, %dfps",
                        res.getWidth(),
                        res.getHeight(),
                        res.getFormat() == 9 ? "MJPEG" : "YUYV",
                        res.getFps());

                videoResolutions[i] = logInfo;
            }
        }
        return videoResolutions;
    }

    public void clearDevices() {
        if(deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
    }

    /**
     * audioInfo[0] is the count and sample rate i sits at index i + 1. Unlike the video path, no
     * entry is filtered out.
     */
    public void loadAudioInfo(int[] audioInfo) {
        audioList = new ArrayList<>();

        int sampleRateCount = audioInfo[0];
        LibraryLog.l(LibraryLog.getMethodName(), "iCount : %d", sampleRateCount);

        for (int i = 0; i < sampleRateCount; i++) {

            LibraryLog.l(LibraryLog.getMethodName(), "sampleRateList(%d) = [%d]", i + 1,
                    audioInfo[i + 1]);

            SampleRate sampleRate = new SampleRate();
            sampleRate.setSampleRate(audioInfo[i + 1]);
            audioList.add(sampleRate);
        }

        LibraryLog.l(LibraryLog.getMethodName(), "listVaultAudioInfo.size() : %d", audioList.size());
    }

    public SampleRate getCurrentAudio() {
        SampleRate currentSampleRate = (audioList != null
                && audioList.size() > 0
                && currentAudioIndex > -1) ? audioList.get(currentAudioIndex) : null;
        return currentSampleRate;
    }

    /**
     * Divides as a float, so 44100 becomes "44.1 kHZ" and 48000 becomes "48.0 kHZ".
     */
    public String[] getAudioNames() {
        int supportResCount = audioList == null ? 0 : audioList.size();
        String[] sampleRates = null;

        if (supportResCount > 0) {
            sampleRates = new String[supportResCount];

            for (int i = 0; i < supportResCount; i++) {
                Float sampleRate = Float.valueOf(audioList.get(i).getSampleRate()) / 1000;
                sampleRates[i] = String.format("%s kHZ", sampleRate.toString());
            }
        }
        return sampleRates;
    }

    /**
     * Picks the rate with the smallest absolute gap to 44100. Because the test is strict, a tie
     * keeps the earlier index. For rates 32000 and 48000 the gaps are 12100 and 3900, so it
     * returns 1. An absent or empty list returns 0.
     */
    public int findClosestSampleRateIndex() {
        final int FIXED_SAMPLERATE_VALUE = 44100;

        int supportResCount = audioList == null ? 0 : audioList.size();
        int closestValue = 0xFFFFFF;
        int index = 0;

        if (supportResCount > 0) {
            for (int i = 0; i < supportResCount; i++) {
                int diff = Math.abs(audioList.get(i).getSampleRate() - FIXED_SAMPLERATE_VALUE);
                if (diff < closestValue) {
                    closestValue = diff;
                    index = i;
                }
            }
        }

        return index;
    }

    public void clearAudio() {
        if(audioList != null) {
            audioList.clear();
            audioList = null;
        }
    }
}
