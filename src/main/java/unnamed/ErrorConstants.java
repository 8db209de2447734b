package unnamed;

/**
 * Reasons in the error text of a YouTube API answer that the screens act on.
 */
public class ErrorConstants {
    /** The project's daily quota is used up. */
    public static final String ERROR_QUOTA_EXCEEDED = "quotaExceeded";
    /** The broadcast is already in the state asked for: ending it again means it has ended. */
    public static final String ERROR_INVALID_INDEX = "redundantTransition";
}
