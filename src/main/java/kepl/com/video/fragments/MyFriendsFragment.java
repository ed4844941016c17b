/*
 * Builds the "MY FRIENDS" screen: three tabs named FRIENDS, INVITE and BLOCKED over a ViewPager
 * whose pages come from PagerAdapter. Swiping a page selects its tab, and tapping a tab moves the
 * pager, so the two always show the same position.
 */
package kepl.com.video.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kepl.com.video.R;
import kepl.com.video.adapters.PagerAdapter;

/**
 * "MY FRIENDS": the friends, invite and blocked tabs of PagerAdapter.
 */
public class MyFriendsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_friends, container, false);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("FRIENDS"));
        tabLayout.addTab(tabLayout.newTab().setText("INVITE"));
        tabLayout.addTab(tabLayout.newTab().setText("BLOCKED"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every tab's page alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(3);
        // The tab count, three here, is passed on, so the pager has one page per tab.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // Keeps the selected tab in step with pages the user swipes to.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handles the other direction: a tapped tab moves the pager to the page at the
                // same position.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }
}
