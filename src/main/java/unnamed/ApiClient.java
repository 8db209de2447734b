/*
 * Only declares the viewer-list callback: requestType says which request answered, and errorCode
 * carries its failure code.
 */
package unnamed;

/**
 * Holder of the listener the Facebook viewer-list request reports to.
 */
public class ApiClient {

    public interface ResponseListener {
        void onViewersLoaded(int requestType, ApiResponse response);

        void onViewersFailed(int requestType, int errorCode, String error);

        void onTaskStarted();
    }
}
