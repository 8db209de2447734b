/*
 * Polls once a second on its own thread until enough hubs and at least one camera are present.
 * Each pass reads the counts from MainActivity.cameraFi, writes the base hub count into
 * MainActivity, and sets deviceState to 4 when hubCount reaches that base and cameraCount is at
 * least 1. stopMonitor asks the loop to end, waits until the thread dies, and then clears the
 * activity's deviceMonitorThread reference.
 */
package unnamed;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafi.liveice.MainActivity;

public class VaultDeviceMonitorThread extends Thread {

    /**
     * Volatile, so writes from stopMonitor and from the posted UI runnable are seen by the polling
     * loop.
     */
    volatile boolean stopRequested = false;
    int hubCount;
    int cameraCount;
    int spareCount;

    int deviceState;



    MainActivity activity;

    public VaultDeviceMonitorThread(MainActivity activity) {
        this.activity = activity;
    }

    public void startMonitor(){
        stopRequested = false;
        // A Thread can be started only once, so a second startMonitor on the same object throws
        // IllegalThreadStateException.
        this.start();
    }
    public void stopMonitor(){
        stopRequested = true;

        // Blocks the caller in 100 ms steps; the loop may sit in its one-second sleep first.
        while(this.isAlive()) {
            try {
                DebugLog.l(DebugLog.getMethodName(), "wait valutThread end");
                Thread.sleep(100);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        activity.deviceMonitorThread = null;
    }

    @Override
    public void run() {
        super.run();
        DebugLog.s("VaultDeviceMonitorThread " + DebugLog.getMethodName());
        while (!stopRequested) {
            hubCount = MainActivity.cameraFi.getHubCount();
            cameraCount = MainActivity.cameraFi.getCameraCount();

            MainActivity.baseHubCount = MainActivity.cameraFi.getBaseHubCount();
                // 0: no device, 4: all required hubs and a camera are connected
                deviceState = 0;
                // Example: with a base hub count of 2, two hubs and one camera give 4, while two
                // hubs and no camera leave 0.
                if (hubCount >= MainActivity.baseHubCount && cameraCount >= 1) {
                    deviceState = 4;
                }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads deviceState when the runnable runs on the UI thread, which can be
                    // after a later pass has changed it.
                    if (deviceState != 0) {
                        stopRequested = true;
                    }
                }
            });




            // Leaves right after the post, without the one-second sleep.
            if(deviceState == 4){
                break;
            }

            try {
                Thread.sleep(1000);
            }catch(Exception e){
                DebugLog.l(DebugLog.getMethodName(), e.toString());
            }
        }
        DebugLog.e("VaultDeviceMonitorThread " + DebugLog.getMethodName());
    }
}
