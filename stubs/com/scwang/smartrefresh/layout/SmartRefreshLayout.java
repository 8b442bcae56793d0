// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout around one scrolling view. A drag down
// while the view is at its top refreshes; a drag up at its end, or (auto load-more) a scroll that reaches
// its end, loads more. A footer line tells when there is no more data.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean autoLoadMore = true, overScrollBounce = true, overScrollDrag = true;
    private boolean refreshing, loading, noMoreData;
    private int reboundDuration = 300;
    private float headerMaxDragRate = 2.5f, downY;
    private View content;
    private final TextView footer;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("没有更多数据了");
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && !view.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            return dy > slop && !content.canScrollVertically(-1) || dy < -slop && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (ev.getY() > downY) {
                refresh();
            } else {
                loadMore();
            }
        }
        return true;
    }

    private void refresh() {
        if (isEnabled() && !refreshing && !loading && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (isEnabled() && !refreshing && !loading && !noMoreData && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * This value and the three set below are only stored here; nothing draws a rebound, an
     * overscroll or a header drag as the library does.
     */
    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = duration;
        return this;
    }

    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        overScrollBounce = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        overScrollDrag = enabled;
        return this;
    }

    public RefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    /** Refreshes as a drag down would. */
    public boolean autoRefresh() {
        refresh();
        return refreshing;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /** Ends the refresh after delayed ms; a refresh starts the paging over, so there is more data again. */
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            refreshing = false;
            setNoMoreData(false);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    /**
     * success is ignored here, while the library's classic footer shows a failed state when it is
     * false.
     */
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            loading = false;
            setNoMoreData(noMoreData);
        }, delayed);
        return this;
    }

    private void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        footer.setVisibility(noMore ? VISIBLE : GONE);
    }
}
