/*
 * Adapter-backed view that builds every adapter item at once, lays them side by side, and scrolls
 * horizontally by drag and fling. A data change from setAdapter or the adapter's observer only
 * sets a flag and requests layout. The next onMeasure rebuilds all children and measures them, and
 * onLayout places them left to right and records the content width that bounds scrolling. Touch
 * handling tells a drag from a tap. A drag scrolls and may start a fling that computeScroll
 * advances through an OverScroller. A tap is mapped to the child under the finger and reported as
 * an item click.
 */
package com.mireno.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：把 adapter 的每一项从左到右排成一行，可左右拖动；数据变化时重建子项；
 * 点击某项通过 performItemClick 交给 OnItemClickListener（parent 即本控件）。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /**
     * Set by the observer and cleared in onMeasure, so children are rebuilt at most once per
     * measure pass however many changes arrive.
     */
    private boolean mDataChanged;

    /**
     * Right edge of the last child plus right padding, set in onLayout. Scrolling is limited to
     * this minus the view width.
     */
    private int mContentWidth;

    /**
     * Touch-down x, compared with later x to see whether the movement has passed the touch slop.
     */
    private float mDownX;

    /**
     * x of the previous event. Each move scrolls by the difference from it.
     */
    private float mLastX;

    /**
     * Becomes true once horizontal movement passes the slop in the current gesture, and decides on
     * release between fling and click.
     */
    private boolean mDragging;

    /**
     * Obtained on the first event handled in onTouchEvent and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;

    private final OverScroller mScroller;

    /**
     * Slop and fling threshold are read from ViewConfiguration and already scaled for screen
     * density.
     */
    private final int mTouchSlop;

    private final int mMinFlingVelocity;

    /**
     * Changes and invalidation are handled the same way: children are rebuilt from the adapter on
     * the next measure.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The new content starts at the left edge.
        scrollTo(0, 0);
        // Calling the observer directly forces a rebuild even when adapter is null, which removes
        // every child.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selection is not supported, so this does nothing and getSelectedView returns null.
     */
    @Override
    public void setSelection(int position) {
    }

    /** 按 adapter 重建全部子项，旧子项作为 convertView 复用。 */
    private void fillChildren() {
        // Old children are collected before removal so they can be offered back as convertViews by
        // position.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Views are reused only when the adapter has a single view type, so a convertView cannot
        // be of the wrong type. The old view at index i is offered for item i.
        boolean reuse = mAdapter != null && mAdapter.getViewTypeCount() == 1;
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, reuse && i < old.size() ? old.get(i) : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Children without params default to their content width and full height.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // The final argument prevents a new layout request while measuring is already in
            // progress.
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding inside onMeasure makes measurement use the adapter's current data.
        if (mDataChanged) {
            mDataChanged = false;
            fillChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Height left for children after vertical padding, never negative.
        int available = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int contentWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child with a fixed width gets exactly that width. Any other child is measured
            // unbounded, so wrap_content and match_parent widths both take their natural size.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Fixed heights are exact, and an unspecified parent leaves children unbounded.
            // match_parent under an exact parent fills the available height. Every other case is
            // capped at the available height.
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize keeps the content width unless the parent limits it. Content 900 plus
        // padding 20 under AT_MOST 600 gives 600, and the rest becomes scrollable.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed edge to edge with no gaps, all at the top padding.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Clamps the current offset against the new content width, for example after items are
        // removed.
        scrollTo(getScrollX(), 0);
    }

    private int maxScrollX() {
        // Content 1200 wide in a 500-wide view allows offsets 0 to 700. Content narrower than the
        // view gives 0.
        return Math.max(0, mContentWidth - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path goes through here, so the x offset stays within 0 to maxScrollX and y
        // stays 0.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the fling and schedules another redraw until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep receiving taps until the finger moves horizontally past the slop. At that
        // point this view takes over the gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // A new touch stops any fling in progress.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                    // Keeps an enclosing scroll container from taking the gesture once dragging
                    // has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child, which then receives a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left raises the offset: a move from x 300 to 280 scrolls
                    // the content 20 pixels further right.
                    scrollTo(getScrollX() + (int) (mLastX - ev.getX()), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity is in pixels per second. Its sign is flipped for the fling because
                    // content moves opposite to the finger.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The fling is bounded to 0 to maxScrollX, so it stops at either end.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScrollX(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A gesture that never passed the slop is a tap. Adding scrollX turns the
                    // touch point into content coordinates, which is where the children are laid
                    // out.
                    clickChildAt((int) ev.getX() + getScrollX(), (int) ev.getY());
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
        }
        // Consuming every event keeps move and up events coming for a gesture that started on
        // empty space.
        return true;
    }

    private void clickChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Right and bottom edges are exclusive, so a point on a shared border hits only the
            // right-hand child.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // Children are added in adapter order, so index i also gives the adapter's item
                // id.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }

    private void recycleTracker() {
        // Ending the gesture also clears the drag flag.
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
