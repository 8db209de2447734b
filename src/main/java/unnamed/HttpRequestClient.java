/*
 * Sends HTTP POST requests in the background. post builds the request, createRequest wraps it with
 * its handler in an HttpResult, and the shared cached pool runs it, so post returns a Request
 * around the pool's Future at once. All requests share one client, one HttpContext and one pool,
 * so connections and whatever the client keeps in the context are common to every call. A subclass
 * can override createRequest to run its own HttpResult.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Asynchronous HTTP client: each request runs on a pool thread and its answer goes to its
 * ResponseHandler. The URL goes through HostSetting.
 */
public class HttpRequestClient {
    /**
     * The pooling connection manager lets several pool threads run requests on this one client at
     * the same time.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
    /**
     * Shared by every request, so whatever the client stores in it during one request is still
     * there for the next.
     */
    private final HttpContext httpContext = new BasicHttpContext();
    /**
     * Starts a new thread when no idle one is free, so a request never queues behind another.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public Request post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandler responseHandler) {
        HttpPost post = new HttpPost(HostSetting.url(url));
        if (headers != null)
            post.setHeaders(headers);
        if (entity != null)
            post.setEntity(entity);
        // Runs after setHeaders, so this Content-Type replaces any that the headers array carried;
        // in the other order setHeaders would drop it.
        if (contentType != null)
            post.setHeader("Content-Type", contentType);
        // The submitted HttpResult runs on a pool thread, and post does not wait for the answer.
        return new Request(pool.submit(createRequest(httpClient, httpContext, post, contentType, responseHandler, context)));
    }

    /** The runnable that sends request; a subclass may give its own. */
    protected HttpResult createRequest(DefaultHttpClient client, HttpContext localContext, HttpUriRequest request, String contentType,
                                       ResponseHandler responseHandler, Context context) {
        return new HttpResult(client, localContext, request, responseHandler);
    }
}
