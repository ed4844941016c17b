/*
 * Supplies a fragment for each ViewPager tab. Positions 0, 1 and 2 map to the global, company and
 * course conference fragments, and each getItem call creates a new instance whose saved state
 * FragmentStatePagerAdapter restores. The tab count comes from the constructor, and positions
 * outside 0–2 get null from getItem.
 */
package kepl.com.video.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import kepl.com.video.fragments.CompanyConferenceFragment;
import kepl.com.video.fragments.CourseConferenceFragment;
import kepl.com.video.fragments.GlobalConferenceFragment;

public class ConferencePagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public ConferencePagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new GlobalConferenceFragment();
            case 1:
                return new CompanyConferenceFragment();
            case 2:
                return new CourseConferenceFragment();

        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
