/*
 * Keeps two running counts, for hubs and cameras, plus a base hub count looked up once per device
 * model when the object is built. resetCounts zeroes the two running counts and leaves the base
 * count as it is.
 */
package unnamed;

import android.os.Build;

public class CaptureCounter {
    private int hubCount;
    private int cameraCount;
    private int baseHubCount;

    public CaptureCounter() {
        // The lookup is keyed on the device's Build.MODEL, so it runs only here; setBaseHubCount
        // can override the result later.
        this.baseHubCount = DeviceModelTable.getBaseHubCount(Build.MODEL);

    }

    public int getHubCount() {
        return hubCount;
    }

    public void setHubCount(int hubCount) {
        this.hubCount = hubCount;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public int getBaseHubCount() {
        return baseHubCount;
    }

    public void setBaseHubCount(int baseHubCount) {
        this.baseHubCount = baseHubCount;
    }

    public void resetCounts() {
        setHubCount(0);
        setCameraCount(0);
    }

    public void incrementHubCount() {
        setHubCount(getHubCount() + 1);
    }

    public void incrementCameraCount() {
        setCameraCount(getCameraCount() + 1);
    }
}
