/*
 * Supplies a fixed three-page ViewPager. It inflates one manual layout per position and removes
 * the view again when the pager discards that page. The inflated view is itself the page key, so
 * isViewFromObject compares by identity.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dradalia.camerafi.liveice.R;

public class ManualPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    public ManualPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        View imageLayout;

        // Positions 0 and 1 get their own layouts, and every other position, including 2, falls
        // through to the third layout.
        if(position == 0) {
            imageLayout = inflater.inflate(R.layout.manual_1, null);
        } else if(position == 1) {
            imageLayout = inflater.inflate(R.layout.manual_2, null);
        } else {
            imageLayout = inflater.inflate(R.layout.manual_3, null);
        }

        ((ViewPager) container).addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Three pages, matching the three layouts that instantiateItem chooses from.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



}
