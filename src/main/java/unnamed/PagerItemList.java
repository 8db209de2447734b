/*
 * An ArrayList of pages that also keeps the Context given at construction, for creating the pages'
 * fragments.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pages of a TabPagerAdapter, with the context their fragments are made in.
 */
public class PagerItemList extends ArrayList<PagerItemFactory> {
    private final Context context;

    public PagerItemList(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
