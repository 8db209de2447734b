/*
 * Callback interface with a single method that takes a loaded page's URL.
 */
package unnamed;

/**
 * Told of each URL a viewer page has loaded.
 */
public interface UrlListener {
    void onUrlReceived(String url);
}
