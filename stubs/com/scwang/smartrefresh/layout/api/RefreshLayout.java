// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): the refresh layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only these two of the many methods in the library's RefreshLayout.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);
}
