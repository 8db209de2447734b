package unnamed;

import org.apache.http.Header;

/**
 * Takes the answer of an HttpRequestClient request on the thread that ran it.
 */
public interface ResponseHandler {
    /** status and body of the answer, or error (status 0) when none came. */
    void sendResponse(int status, Header[] headers, byte[] body, Throwable error);
}
