/*
 * Plain holder for running and idle flags plus a few public state switches. start and stop set
 * running and idle together, and the static fields are shared by all instances.
 */
package unnamed;

public class RunState {

    public static final boolean ENABLED = true;

    public boolean running;
    public boolean idle;
    public boolean isConnected;
    public boolean usbCameraMode;
    public boolean autoStart;

    public static boolean broadcastActive;
    public static boolean chatScrolling;

    public RunState() {
        running = false;
        idle = false;
    }

    public RunState(boolean aIdle) {
        running = false;
        idle = false;

        if (aIdle) idle = true;
    }

    public void start() {
        running = true;
        idle = false;
    }

    public void stop() {
        running = false;
        idle = true;
    }

}
