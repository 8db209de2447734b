package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers that list processes by scanning the numeric directories under /proc; each call
 * reads a fresh snapshot.
 */
public class ProcessUtils {
    /**
     * Throws even when called through reflection, so the class only ever serves as a holder of
     * static methods.
     */
    private ProcessUtils() { throw new AssertionError("no instances"); }

    /**
     * @return a list of {@link AndroidProcess} running on the device.
     */
    public static List<AndroidProcess> getAllProcesses() {
        List<AndroidProcess> processes = new ArrayList<AndroidProcess>();
        File[] files = new File("/proc").listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    // Only directories named by a number are processes; entries such as "self"
                    // fail to parse and are skipped.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException ex) {
                    continue;
                }
                try {
                    // A process that exits between listing and reading, or can't be read, throws
                    // IOException and is left out.
                    processes.add(new AndroidProcess(pid));
                } catch (IOException e) {
                }
            }
        }
        return processes;
    }

    /**
     * @return a list of {@link AndroidAppProcess} running on the device.
     */
    public static List<AndroidAppProcess> getAllAppProcesses() {
        List<AndroidAppProcess> apps = new ArrayList<AndroidAppProcess>();
        File[] files = new File("/proc").listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException ex) {
                    continue;
                }
                try {
                    // Processes that aren't Android app processes throw
                    // NotAndroidAppProcessException and are skipped, as are unreadable ones.
                    apps.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                } catch (IOException e) {
                }
            }
        }
        return apps;
    }

    /**
     * Gets a list of running foreground processes that have a launchable {@link android.content.Intent}.
     *
     * @param context
     *   The context
     * @return a list of {@link AndroidAppProcess} running on the device.
     */
    public static List<AndroidAppProcess> getLaunchableAppProcesses(Context context) {
        final List<AndroidAppProcess> apps = new ArrayList<AndroidAppProcess>();
        final File[] files = new File("/proc").listFiles();
        final PackageManager pm = context.getPackageManager();
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException ex) {
                    continue;
                }
                try {
                    AndroidAppProcess appProcess = new AndroidAppProcess(pid);
                    // Keeps foreground processes with uid outside 1000..9999 (10057 passes, 1000
                    // fails), no ":" in the name ("pkg:remote" is dropped) and a launch intent for
                    // the package.
                    if (appProcess.foreground && (appProcess.uid < 1000 || appProcess.uid > 9999)
                            && !appProcess.name.contains(":") && pm.getLaunchIntentForPackage(appProcess.getPackageName()) != null) {
                        apps.add(appProcess);
                    }
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                } catch (IOException e) {
                }
            }
        }
        return apps;
    }

    /**
     * Reports if the current app process is the app shown on the screen.
     *
     * @return true if the current app process is in the foreground
     */
    public static boolean isCurrentProcessApp() {
        // Rescans all of /proc on every call.
        final List<AndroidAppProcess> apps = getAllAppProcesses();
        final int pid = android.os.Process.myPid();
        for (AndroidAppProcess app : apps) {
            // Both pid and foreground must match; if the own process can't be read as an app
            // process, the result is false.
            if (app.pid == pid && app.foreground) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the running app processes. From API 22 on they are built from /proc, before that
     * {@link android.app.ActivityManager#getRunningAppProcesses()} is used.
     *
     * @param context
     *            The context
     * @return a list of {@link ActivityManager.RunningAppProcessInfo}
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(final Context context) {
        // From API 22 the infos are built from /proc; only name, pid and uid are filled in and the
        // package list is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<AndroidAppProcess> appProcesses = getAllAppProcesses();
            List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            for (AndroidAppProcess p : appProcesses) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(p.name, p.pid, null);
                info.uid = p.uid;
                infos.add(info);
            }
            return infos;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Below API 22 the system service result is returned as it is.
        return am.getRunningAppProcesses();
    }

    /** An {@link Comparator} to sort processes by name. */
    public static final class ProcessNameComparator implements Comparator {

        /**
         * Raw Comparator: an argument that isn't an AndroidProcess throws ClassCastException.
         */
        @Override public int compare(Object p1, Object p2) {
            return compareByName((AndroidProcess) p1, (AndroidProcess) p2);
        }

        public int compareByName(AndroidProcess p1, AndroidProcess p2) {
            // Case-insensitive, so "Foo" and "foo" compare equal; a null name throws
            // NullPointerException.
            return p1.name.compareToIgnoreCase(p2.name);
        }

    }

    /**
     * Use the builder pattern to filter the process list.
     */
    public static class ProcessFilter {
        /**
         * Similar to {@link AndroidProcess}.name but does not have to match entirely.
         */
        private String nameFilter;
        /** If -1 all pids are allowed. */
        private int pid = -1;
        /** If -1 all parent pids are allowed. */
        private int parentPid = -1;
        /** If true, only apps will be returned in the list. {@link AndroidAppProcess} */
        private boolean appsOnly;

        /**
         * Similar to {@link AndroidProcess}.name but does not have to match entirely.
         *
         * @param name
         *   The name to search for.
         * @return
         *   The ProcessFilter instance for chaining.
         */
        public ProcessFilter setNameFilter(String name) {
            this.nameFilter = name;
            return this;
        }

        /** @param pid The process PID. */
        public ProcessFilter setPid(int pid) {
            this.pid = pid;
            return this;
        }

        /** @param pid The parent PID of the process. */
        public ProcessFilter setParentPid(int pid) {
            this.parentPid = pid;
            return this;
        }

        /**
         * If true, only apps will be returned in the list. {@link AndroidAppProcess}
         *
         * @param appsOnly
         *   {@code true} to get only android app processes, {@code false} if all processes
         *   should be returned.
         * @return
         *   The ProcessFilter instance for chaining.
         */
        public ProcessFilter setAppsOnly(boolean appsOnly) {
            this.appsOnly = appsOnly;
            return this;
        }

        /**
         * All set filters must match together; unset ones (-1 or null) accept every process.
         */
        public List<AndroidProcess> build() {
            final List<AndroidProcess> processes = new ArrayList<AndroidProcess>();
            final File[] files = new File("/proc").listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    int pid;
                    try {
                        pid = Integer.parseInt(file.getName());
                    } catch (NumberFormatException ex) {
                        continue;
                    }
                    // Check for pid filter
                    if (this.pid != -1 && pid != this.pid) {
                        continue; // pid is not a match for the filter
                    }
                    // The pid check runs before this, so only matching directories are read.
                    try {
                        // With appsOnly, non-app processes throw NotAndroidAppProcessException and
                        // are skipped below.
                        AndroidProcess process = appsOnly ? new AndroidAppProcess(pid) : new AndroidProcess(pid);

                        // Check for nameFilter
                        boolean nameMatches = nameFilter == null || process.name.contains(nameFilter);
                        // Case-sensitive substring match: filter "app" matches "my.app:sync".
                        if (!nameMatches) {
                            continue;
                        }

                        // Check for parent pid
                        boolean parentMatches = parentPid == -1 || process.stat().ppid() == parentPid;
                        // stat() is only read when a parent filter is set, since parentPid == -1
                        // short-circuits.
                        if (!parentMatches) {
                            continue;
                        }

                        processes.add(process);
                    } catch (IOException e) {
                        // Process could not be read
                        continue;
                    } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                        // This is not an app process
                        continue;
                    }
                }
            }
            return processes;
        }

    }

}
