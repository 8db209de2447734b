package unnamed;

/**
 * Base of every result an API task or request hands to its callback; the callback casts it to the
 * result type of the request it made.
 */
public abstract class ApiResponse {
}
