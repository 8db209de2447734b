/*
 * Runs one request on a pool thread. It executes the request with the shared client and context,
 * reads the whole body into memory and passes the status, headers and body to the handler. An I/O
 * failure is passed instead as status 0 with null headers and body plus the exception, so the
 * handler gets exactly one call for either outcome.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One request of an HttpRequestClient, run on its pool: sends it and hands the answer, or the
 * error, to its ResponseHandler.
 */
public class HttpResult implements Runnable {
    private final DefaultHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandler responseHandler;

    public HttpResult(DefaultHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        try {
            HttpResponse response = client.execute(request, context);
            // A response without an entity gives a null body; reading the entity to its end also
            // lets the pooled connection be reused.
            byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            responseHandler.sendResponse(response.getStatusLine().getStatusCode(), response.getAllHeaders(), body, null);
        } catch (IOException e) {
            responseHandler.sendResponse(0, null, null, e);
        }
    }
}
