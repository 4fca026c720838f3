/*
 * Draws a scrolling tab bar tied to a ViewPager, with one TextView per page in a horizontal
 * LinearLayout, a sliding indicator under the current tab and a thin line along the bottom.
 * setViewPager registers a page listener and builds the tabs from the pager's adapter. From then
 * on, scroll events write the shared position and offset fields, scroll the strip and trigger
 * onDraw, which reads those fields to place the indicator. Tapping a tab calls setCurrentItem,
 * which comes back through the same listener.
 */
package com.mireno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取自 adapter.getPageTitle），点击标签切换页面，
 * 当前标签下方画指示条，底部画一条分隔线。
 */
public class TXPagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mPager;

    /**
     * Index of the page at the left of the current scroll, as ViewPager reports it; onDraw and
     * scrollToChild do nothing when it has no tab.
     */
    private int mCurrentPosition;

    /**
     * How far the pager has moved toward the next page, from 0 up to 1; 0 means it rests on
     * mCurrentPosition.
     */
    private float mCurrentOffset;

    private boolean mShouldExpand;

    private int mTextColor = 0xff666666;

    private int mIndicatorColor = 0xff666666;

    private final int mUnderlineColor = 0x1a000000;

    private int mIndicatorHeight;

    private int mUnderlineHeight;

    private final int mTabPadding;

    private final int mScrollOffset;

    public TXPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public TXPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab container fill the view when the tabs are narrower than it, which the
        // expand mode needs in order to spread them out.
        setFillViewport(true);
        // Makes sure onDraw runs, since onDraw draws both the underline and the indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mIndicatorHeight = dp(2);
        mUnderlineHeight = dp(1);
        mTabPadding = dp(12);
        mScrollOffset = dp(52);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToChild(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // During a swipe mCurrentOffset is non-zero and onPageScrolled keeps moving the
                // indicator, so this only snaps it when the pager is at rest.
                if (mCurrentOffset == 0f) {
                    mCurrentPosition = position;
                    scrollToChild(position, 0f);
                    invalidate();
                }
            }
        });
        // The tabs match the adapter as it is at this call, so the pager must already have its
        // adapter or no tabs are made.
        buildTabs();
    }

    /** 按 adapter 生成标签。 */
    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(mTextColor);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, tabLayoutParams());
        }
        // Starts the indicator on the pager's current page with no offset, so it is right before
        // any scroll event arrives.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // The cast holds because buildTabs adds only TextViews to the container.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // New params give the new width mode to tabs that already exist.
            mTabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        mIndicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        mUnderlineHeight = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            // Spans the container's width, which can be wider than the visible area, so the line
            // runs under every tab as the strip scrolls.
            canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        }
        int count = mTabsContainer.getChildCount();
        // There is nothing to mark when there are no tabs, when the position has no tab, or when
        // the height is zero or less.
        if (count == 0 || mCurrentPosition >= count || mIndicatorHeight <= 0) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Moves both edges toward the next tab by the offset: with the current tab at 0–100,
            // the next at 100–260 and an offset of 0.25, the indicator spans 25–140.
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    private void scrollToChild(int position, float offset) {
        if (position >= mTabsContainer.getChildCount()) {
            return;
        }
        View child = mTabsContainer.getChildAt(position);
        // Target scroll x: a tab at left 300 and width 120 with an offset of 0.5 gives 360, before
        // the scroll offset is subtracted.
        int x = child.getLeft() + (int) (child.getWidth() * offset);
        // Only the first tab at rest is scrolled flush to the left edge; in every other case a gap
        // of mScrollOffset is left before the tab.
        if (position > 0 || offset > 0f) {
            x -= mScrollOffset;
        }
        // HorizontalScrollView clamps this to its scroll range, so a negative x ends up at 0.
        scrollTo(x, 0);
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
