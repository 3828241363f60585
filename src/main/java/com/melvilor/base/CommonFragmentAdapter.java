/*
 * Pager adapter backed by a list of CommonV4Fragment pages kept in insertion order; each page
 * title comes from the fragment itself.
 */
package com.melvilor.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CommonFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<CommonV4Fragment>	fragments;

    public CommonFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<CommonV4Fragment>();
    }

    public void addFragment(CommonV4Fragment fragment)
    {
        fragments.add(fragment);
    }

    @Override
    public CommonV4Fragment getItem(int position) {
        // Positions map directly to list indexes, so a position outside 0..count-1 throws from
        // ArrayList.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        CommonV4Fragment fragment = getItem(position);
        if (fragment != null)
        {
            return fragment.getTitle();
        }
        else
        {
            return "";
        }
    }
}
