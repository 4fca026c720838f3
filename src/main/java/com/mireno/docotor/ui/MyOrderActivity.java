/*
 * Shows the user's orders as pages in a ViewPager, with a tab strip bound to it for switching. The
 * pages come from MyOrderPagerAdapter on the support fragment manager. The back icon finishes the
 * activity.
 */
package com.mireno.docotor.ui;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mireno.android.activity.AbsActivity;
import com.mireno.android.view.TXPagerSlidingTabStrip;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.MyOrderPagerAdapter;

/**
 * 我的订单
 */
public class MyOrderActivity extends AbsActivity {

    private ViewPager pager;

    private TXPagerSlidingTabStrip tabStrip;

    private MyOrderPagerAdapter adapter;

    @Override
    public void beforeSetContentView() {
        // A window feature must be requested before content is set, which is why it goes in this
        // hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_my_order, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("我的订单");
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyOrderPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Used to turn dp into pixels: at density 2.0, the underline is 2 px and the indicator 4
        // px.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip = (TXPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        // The tab text and the indicator share one color.
        tabStrip.setTextColor(Color.parseColor("#ff52a7ff"));
        tabStrip.setShouldExpand(true);
        // Binds the strip to the pager after the adapter is set, so the tabs can be built from it.
        tabStrip.setViewPager(pager);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setIndicatorColor(Color.parseColor("#ff52a7ff"));
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
