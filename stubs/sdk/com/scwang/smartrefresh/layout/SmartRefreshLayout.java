// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout view: a layout around one content child (a list, or a
// layout holding the list and its empty view). A drag downwards that starts while the list cannot scroll up calls
// onRefresh on release; one upwards while it cannot scroll down calls onLoadMore, unless that is disabled, already
// running (until finishRefresh/finishLoadMore), or there is no more data. No header, footer or animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESH = 1, LOAD_MORE = 2;

    private final int touchSlop;
    private OnRefreshLoadMoreListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int drag = NONE;

    private final Runnable clearRefreshing = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };
    private final Runnable clearLoading = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when the list did not take the gesture or this layout intercepted it: keep the gesture.
        track(ev);
        return true;
    }

    /** Follows one gesture; returns true once it is a refresh or load-more drag. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && enableRefresh && !refreshing && !loading && !canContentScroll(-1)) {
                        drag = REFRESH;
                    } else if (dy < -touchSlop && enableLoadMore && !noMoreData && !refreshing && !loading
                            && !canContentScroll(1)) {
                        drag = LOAD_MORE;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int done = drag;
                drag = NONE;
                if (done == REFRESH) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (done == LOAD_MORE) {
                    loading = true;
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                return done != NONE;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
        }
        return drag != NONE;
    }

    /** direction -1: can the content (the list in it, if any) scroll towards its top; 1: towards its end. */
    private boolean canContentScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return false;
        }
        AbsListView list = findList(content);
        if (list != null) {
            return list.canScrollList(direction);
        }
        return content.canScrollVertically(direction);
    }

    /** The first visible AbsListView in the view's tree, or null. */
    private static AbsListView findList(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        removeCallbacks(clearRefreshing);
        if (delayed > 0) {
            postDelayed(clearRefreshing, delayed);
        } else {
            refreshing = false;
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        removeCallbacks(clearLoading);
        if (delayed > 0) {
            postDelayed(clearLoading, delayed);
        } else {
            loading = false;
        }
        return this;
    }
}
