/*
 * A TextView with only the Context constructor, so it is made in code and not inflated from a
 * layout.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * Off-screen text view that TextOverlay measures, lays out and draws into a bitmap.
 */
public class OverlayTextView extends TextView {

    public OverlayTextView(Context context) {
        super(context);
    }
}
