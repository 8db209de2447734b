/*
 * Pairs a page title with a fragment class and creates a fresh fragment of that class for a page.
 * The page position goes into the fragment's arguments under KEY_POSITION, and instances come only
 * from of().
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of a TabPagerAdapter: its title and the fragment class that shows it. The fragment
 * gets its page position as the argument "position".
 */
public class PagerItemFactory {
    public static final String KEY_POSITION = "position";

    private final String title;
    private final Class<? extends Fragment> fragmentClass;

    private PagerItemFactory(String title, Class<? extends Fragment> fragmentClass) {
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    public static PagerItemFactory of(String title, Class<? extends Fragment> fragmentClass) {
        return new PagerItemFactory(title, fragmentClass);
    }

    public String getTitle() {
        return title;
    }

    public Fragment instantiate(Context context, int position) {
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        // Fragment.instantiate creates the class by reflection, so the class needs a public
        // no-argument constructor; each call returns a new fragment.
        return Fragment.instantiate(context, fragmentClass.getName(), args);
    }
}
