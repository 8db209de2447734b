/*
 * Immutable pair of strings that the YouTube tasks hand back as their ApiResponse; what message
 * and value hold depends on the task that built it.
 */
package unnamed;

/**
 * A short result: the message (a broadcast's life-cycle status, a viewer count, "" when there is
 * none) and the value the server now holds (a title or privacy after an update).
 */
public class StatusResult extends ApiResponse {
    private final String message;
    private final String value;

    public StatusResult(String message, String value) {
        this.message = message;
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
