/*
 * Serves the four order tabs to a pager as OrderFragment instances, each told its tab index.
 */
package com.mireno.docotor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mireno.docotor.ui.OrderFragment;

/**
 * Four fixed order tabs: the position is passed to OrderFragment.setType, and getPageTitle labels
 * the same positions 0 to 3.
 */
public class MyOrderPagerAdapter extends FragmentPagerAdapter {

    public MyOrderPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // building a new instance here is expected.
        return new OrderFragment().setType(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are All, Awaiting payment, Paid and Completed; any other position gets
        // "Unknown".
        switch (position) {
            case 0:
                return "全部";
            case 1:
                return "待支付";
            case 2:
                return "已支付";
            case 3:
                return "已完成";
            default:
                return "未知";
        }
    }
}
