/*
 * Has one method, so it can be given as a lambda.
 */
package unnamed;

/**
 * Told when the chat data shown in a list has changed.
 */
public interface ChatDataListener {
    void onDataChanged();
}
