/*
 * Base for HTTP tasks that send form POSTs. A subclass builds an entity and calls sendRequest with
 * getClient(), getHeaders() and createResponseHandler(), then passes the returned Request to
 * addRequest. The response handler turns each reply into one of three abstract callbacks:
 * onSuccess or onFailure with the body as a String, or onNetworkError when no body arrived.
 * Headers are parsed from a fixed key string on every call. The client is built once per instance,
 * and each request it creates is first offered to interceptRequest.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public abstract class AbstractHttpTask {
    protected Context context;
    /**
     * Parsed by parseHeaders as newline-separated name=value lines, and parsed again on every
     * getHeaders call.
     */
    private static final String apiKey = "KEY=YOUR_API_KEY";
    private HttpRequestClient client;
    /**
     * Collects the non-null requests passed to addRequest, in call order.
     */
    private final List<Request> pendingRequests;

    public AbstractHttpTask(Context context) {
        // The anonymous subclass lets interceptRequest supply a result. A null result falls back
        // to the client's normal createRequest.
        this.client = new HttpRequestClient() {
            @Override
            protected HttpResult createRequest(DefaultHttpClient client, HttpContext localContext, HttpUriRequest request, String authScheme, ResponseHandler responseHandler, Context currentContext) {
                HttpResult result = AbstractHttpTask.this.interceptRequest(client, localContext, request, authScheme, responseHandler, currentContext);
                return result == null ? super.createRequest(client, localContext, request, authScheme, responseHandler, currentContext) : result;
            }
        };
        this.pendingRequests = new LinkedList();
        this.context = context;
    }

    /**
     * Always posts, with null as the fifth argument to post. Returns whatever the client returns,
     * and addRequest tolerates a null.
     */
    protected Request sendRequest(HttpRequestClient client, String url, Header[] headers, HttpEntity entity, ResponseHandler responseHandler) {
        return client.post(this.context, url, headers, entity, null, responseHandler);
    }

    protected void addRequest(Request request) {
        if (request != null) {
            this.pendingRequests.add(request);
        }
    }

    protected HttpRequestClient getClient() {
        return this.client;
    }

    protected Header[] getHeaders() {
        List<Header> list = parseHeaders();
        return list.toArray(new Header[list.size()]);
    }

    // Parses "Key=Value" lines into headers; malformed lines are skipped
    private List<Header> parseHeaders() {
        List<Header> headers = new ArrayList();
        String val = getApiKey() == null ? null : getApiKey().toString();

        // Values of three characters or fewer are skipped, so a short or missing key yields an
        // empty header array rather than an error.
        if (val != null && val.length() > 3) {

            // Splits on LF or CRLF so that each line becomes one header candidate.
            String[] array = val.split("\\r?\\n");
            for (String v : array) {
                try {
                    int i = v.indexOf('=');
                    // An '=' at index 0 (empty name) or a missing '=' (-1) marks the line as
                    // malformed. The throw is caught below, so only that line is dropped and the
                    // loop continues. Example: "A = b" becomes header "A" with value "b" after
                    // trimming.
                    if (1 <= i) {
                        String name = v.substring(0, i).trim();
                        // Only the first '=' splits the line, so a value may itself contain '='.
                        String value = v.substring(i + 1).trim();
                        headers.add(new BasicHeader(name, value));
                    } else {
                        throw new IllegalArgumentException("Wrong header format, may be 'Key=Value' only");
                    }
                } catch (Throwable th) {
                }
            }
        }
        return headers;
    }

    protected ResponseHandler createResponseHandler() {
        return new DefaultResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                // A success reply without a body is reported as a network error, not as an empty
                // success.
                if (responseBody != null) {
                    // The body is decoded with the platform default charset.
                    AbstractHttpTask.this.onSuccess(new String(responseBody));
                } else {
                    AbstractHttpTask.this.onNetworkError();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    // Only the body text is passed on; the status code and the error are not
                    // forwarded.
                    AbstractHttpTask.this.onFailure(new String(responseBody));
                } else {
                    AbstractHttpTask.this.onNetworkError();
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Returns null in this class, so createRequest always takes the client's default path.
     */
    private HttpResult interceptRequest(DefaultHttpClient client, HttpContext localContext, HttpUriRequest request, String authScheme, ResponseHandler responseHandler, Context currentContext) {
        return null;
    }

    private String getApiKey() {
        return apiKey;
    }

    protected abstract void onSuccess(String str);

    protected abstract void onFailure(String str);

    protected abstract void onNetworkError();

}
