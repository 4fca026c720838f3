// Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener: told when the list is pulled down at its top or up at its end.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
