/*
 * Implemented by the overlay's owner, which binds the list and is told of taps, changes between
 * empty and non-empty, and closing.
 */
package unnamed;

import android.widget.ListView;

/**
 * Owner of the floating chat overlay: fills its list and hears of clicks, empty state and close.
 */
public interface ChatController {
    void bindListView(ListView listView);

    void onItemClick(int position);

    void onListEmpty();

    void onListNotEmpty();

    void onChatClosed();
}
