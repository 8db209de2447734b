/*
 * Serves the fragments of a PagerItemList to a ViewPager and keeps a map from position to each
 * fragment currently attached. instantiateItem records whatever fragment the base class returns,
 * new or restored, and destroyItem drops it, so getPage reflects only live pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment pager over a PagerItemList. getPage returns the fragment that currently shows a page,
 * or null while it has none.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final PagerItemList pages;
    private final SparseArray<Fragment> holder = new SparseArray<Fragment>();

    public TabPagerAdapter(FragmentManager fm, PagerItemList pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The base adapter calls this only when no fragment for the position exists yet; a
        // restored fragment bypasses it, which is why holder is filled in instantiateItem instead.
        return pages.get(position).instantiate(pages.getContext(), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        holder.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class detaches the fragment, so getPage stops returning a
        // fragment that is being torn down.
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    public Fragment getPage(int position) {
        return holder.get(position);
    }
}
