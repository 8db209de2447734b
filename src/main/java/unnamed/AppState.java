/*
 * Holds process-wide mutable static state: a current name, id and path, all starting empty, and an
 * active flag starting false.
 */
package unnamed;

public class AppState {
    public static String currentName = "";
    public static String currentId = "";
    public static String currentPath = "";

    public static boolean isActive = false;
}
