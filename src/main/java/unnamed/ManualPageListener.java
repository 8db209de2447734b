/*
 * A page-change listener that can also be bound to a ViewPager, jump to a page, forward page
 * events and refresh itself.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public interface ManualPageListener extends ViewPager.OnPageChangeListener {
    void onPageScrolled(ViewPager v, int currentPage);
    void setCurrentItem(int pos);
    void setViewPager(ViewPager vpPager);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void refresh();
}
