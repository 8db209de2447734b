/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package unnamed;

public final class GcmConstants {
    public static final class GcmPermission {
        public static final String c2dMessage = "com.dradalia.camerafi.liveice.permission.C2D_MESSAGE";
    }
}
