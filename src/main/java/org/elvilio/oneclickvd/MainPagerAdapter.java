/*
 * Supplies the activity's pager with its three fixed pages. It builds a new fragment each time the
 * pager asks for a position.
 */
package org.elvilio.oneclickvd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three main pages, in the bottom menu's order: browser, downloads, player.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Fragment1_BrowserTab();
            case 1:
                return new Fragment2_Download();
            // Position 2, and any other value besides 0 and 1, gives the player page.
            default:
                return new Fragment3_Player();
        }
    }
}
