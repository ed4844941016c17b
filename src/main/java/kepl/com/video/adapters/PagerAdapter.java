/*
 * Creates the pages of a tabbed friends screen: position 0 is the friends list, 1 the invite page
 * and 2 the blocked list. The page count comes from the constructor rather than from these three
 * cases.
 */
package kepl.com.video.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import kepl.com.video.fragments.BlockedFriendsFragment;
import kepl.com.video.fragments.FriendsFragment;
import kepl.com.video.fragments.InviteFriendsFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;


    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new FriendsFragment();
            case 1:
                return new InviteFriendsFragment();
            case 2:
                return new BlockedFriendsFragment();

            // Positions past 2 get null, so the count passed in decides how many of the three
            // pages are used.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
