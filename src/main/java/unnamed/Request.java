/*
 * Keeps the Future of a started request's work as the handle returned for it.
 */
package unnamed;

import java.util.concurrent.Future;

/**
 * Handle of a request an HttpRequestClient has started.
 */
public class Request {
    private final Future<?> future;

    public Request(Future<?> future) {
        this.future = future;
    }
}
