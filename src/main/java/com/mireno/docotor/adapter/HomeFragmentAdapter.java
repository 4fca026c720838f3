package com.mireno.docotor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mireno.docotor.ui.HomeFragment;
import com.mireno.docotor.ui.KnowleageFragment;
import com.mireno.docotor.ui.MineFragment;
import com.mireno.docotor.ui.MyDocotorFragment;

/**
 * The four home tabs in HomeActivity's order: 首页, 我的医生, 知识库 (the web page, position 2, where
 * HomeActivity turns swiping off) and 我的. HomeActivity builds the tab views itself, so there are
 * no page titles.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MyDocotorFragment();
            case 2:
                return new KnowleageFragment();
            default:
                return new MineFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay 4: HomeActivity indexes its four tab titles and icons with it.
        return 4;
    }
}
