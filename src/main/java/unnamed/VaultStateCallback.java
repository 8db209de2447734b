/*
 * Declares callbacks for state changes, messages, completion, failure and cancellation.
 */
package unnamed;

public interface VaultStateCallback {
    void onStateChanged(boolean started);
    void onMessage(String msg);
    void onFinished();
    void onFailed(String msg);
    void onCancelled();
}
