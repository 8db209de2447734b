package unnamed;

import android.os.Build;

public class CaptureCounter {
    private int successCount;
    private int failureCount;
    private int deviceModelCode;

    public CaptureCounter() {
        this.deviceModelCode = DeviceModelTable.getValueForModel(Build.MODEL);

    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public int getDeviceModelCode() {
        return deviceModelCode;
    }

    public void setDeviceModelCode(int deviceModelCode) {
        this.deviceModelCode = deviceModelCode;
    }

    public void resetCounts() {
        setSuccessCount(0);
        setFailureCount(0);
    }

    public void incrementSuccessCount() {
        setSuccessCount(getSuccessCount() + 1);
    }

    public void incrementFailureCount() {
        setFailureCount(getFailureCount() + 1);
    }
}
