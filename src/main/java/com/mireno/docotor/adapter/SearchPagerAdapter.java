/*
 * Supplies the search screen's pager with one fragment per position and the tab title for each of
 * the same three positions.
 */
package com.mireno.docotor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mireno.docotor.ui.SearchDocotorFragment;
import com.mireno.docotor.ui.SearchHospitalFragment;
import com.mireno.docotor.ui.SearchKnowleageFragment;

/**
 * The three search result pages: doctors, hospitals, knowledge. getPageTitle labels the tab strip
 * for the same positions.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentPagerAdapter only asks when the manager
        // holds no fragment for that position yet. Any position above 1 gets the knowledge page.
        switch (position) {
            case 0:
                return new SearchDocotorFragment();
            case 1:
                return new SearchHospitalFragment();
            default:
                return new SearchKnowleageFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "医生";
            case 1:
                return "医院";
            case 2:
                return "知识";
            default:
                // Only reached for positions outside 0..2, which getCount never produces.
                return "未知";
        }
    }
}
