/*
 * Lets a task report under one set of method names while a screen implements either set. Each
 * task-facing default forwards to its counterpart, and those counterparts do nothing.
 */
package unnamed;

/**
 * Holder of the callback every TaskManager task reports to.
 */
public class AuthDialogs {

    /**
     * The tasks call onTaskStart, onTaskResult and onTaskError with the task's name, and
     * onChatClosed when a live event closes by itself. An implementer uses either these names or
     * the second set (onSignedIn, onBroadcastCreated, onBroadcastError, onRetry), which the first
     * set passes on to when it is not overridden.
     */
    public interface ApiCallback {
        /**
         * Every chain here ends in an empty method, so an implementer that overrides neither name
         * of a pair silently ignores that event.
         */
        default void onTaskStart(String taskName) {
            onSignedIn(taskName);
        }

        default void onTaskResult(String taskName, ApiResponse response) {
            onBroadcastCreated(taskName, response);
        }

        default void onTaskError(String taskName, int errorCode, String error) {
            onBroadcastError(taskName, errorCode, error);
        }

        default void onChatClosed() {
            onRetry();
        }

        default void onSignedIn(String taskName) {
        }

        default void onBroadcastCreated(String taskName, ApiResponse response) {
        }

        default void onBroadcastError(String taskName, int errorCode, String error) {
        }

        default void onRetry() {
        }
    }
}
