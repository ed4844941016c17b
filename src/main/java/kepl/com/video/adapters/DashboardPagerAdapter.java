/*
 * Keeps an ordered list of views and lets a ViewPager attach and detach them by position; each
 * page object is the view itself, so isViewFromObject is an identity check.
 */
package kepl.com.video.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Holds the dashboard's course pages as plain views, one page per view added.
 */
public class DashboardPagerAdapter extends PagerAdapter {
    private ArrayList<View> views = new ArrayList<View>();

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // A view no longer in the list reports POSITION_NONE, which tells the ViewPager to remove
        // its page.
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int addView(View v, int position) {
        // Inserts at position, shifting later pages right; position must lie between 0 and the
        // current count, and the pager sees the change only after notifyDataSetChanged.
        views.add(position, v);
        return position;
    }
}
