/*
 * Holds the ChatItem list built from one comments page; getItems returns that same list, not a
 * copy.
 */
package unnamed;

import java.util.List;

/**
 * The comments of a Facebook live video that arrived since the last page.
 */
public class ViewerListResult extends ApiResponse {
    private final List<ChatItem> items;

    public ViewerListResult(List<ChatItem> items) {
        this.items = items;
    }

    public List<ChatItem> getItems() {
        return items;
    }
}
