/*
 * Supplies the pager's tab pages: position 0 is a MatchesFragment and position 1 a
 * SuperLikeFragment, while the page count comes from the caller.
 */
package com.lorvalor.tia.likes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PageAdapter extends FragmentStatePagerAdapter {
    private int numOfTabs;

    public PageAdapter(FragmentManager fm, int numOfTabs){
        super(fm);
        this.numOfTabs=numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any other position gets a fresh MatchesFragment; for example, with numOfTabs 3, position
        // 2 shows matches again.
        switch(position){
            case 0:return new MatchesFragment();
            case 1:return new SuperLikeFragment();

            default:return new MatchesFragment();
        }

    }


    @Override
    public int getCount() {
        return numOfTabs;
    }
}
