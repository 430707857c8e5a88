package com.fenvirex.PullView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A list or grid that refreshes when pulled down at its top and loads more when pulled up at its
 * end. The header and footer rows sit outside the list, so the list's positions match its
 * adapter's.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /*
     * 允许的下拉方向; getCurrentMode() 只会是 PULL_FROM_START 或 PULL_FROM_END
     * */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public T refreshableView;
    public TextView headerView, footerView;
    public Mode mode = Mode.PULL_FROM_START;
    public Mode currentMode = Mode.PULL_FROM_START;
    public boolean refreshing = false;
    public OnRefreshListener<T> listener;

    //正在拉动的方向, 未拉动时为null
    public Mode pullMode;
    public float downY;
    public int touchSlop;
    public int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

        headerView = createIndicator(context);
        // The layout's attributes (divider, columns...) are meant for the list itself.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        footerView = createIndicator(context);
        addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        int padding = pullDistance / 5;
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setVisibility(GONE);
        return indicator;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    //设置允许的方向; BOTH 时当前方向回到 PULL_FROM_START
    public void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    //当前(或上一次)刷新来自哪个方向
    public Mode getCurrentMode() {
        return currentMode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh in the current mode's direction and calls the listener at once, unless a
     * refresh is already running. The header and footer are always in view, so there is nothing
     * to scroll to whatever doScroll says.
     */
    public void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            refreshing = true;
            TextView indicator = currentMode == Mode.PULL_FROM_START ? headerView : footerView;
            indicator.setText(currentMode == Mode.PULL_FROM_START ? "正在刷新..." : "正在加载...");
            indicator.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onRefresh(this);
            }
        }
    }

    //刷新完成
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    public final boolean isReadyForPullStart() {
        if (refreshableView.getAdapter() == null || refreshableView.getAdapter().isEmpty()) {
            return true;
        }
        return refreshableView.getFirstVisiblePosition() == 0 && (refreshableView.getChildCount() == 0
                || refreshableView.getChildAt(0).getTop() >= refreshableView.getListPaddingTop());
    }

    public final boolean isReadyForPullEnd() {
        if (refreshableView.getAdapter() == null || refreshableView.getAdapter().isEmpty()) {
            return true;
        }
        int count = refreshableView.getChildCount();
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1 && (count == 0
                || refreshableView.getChildAt(count - 1).getBottom() <= refreshableView.getHeight() - refreshableView.getListPaddingBottom());
    }

    /**
     * Follows a touch: a drag down while the list is at its top pulls from the start, a drag up
     * while it is at its end pulls from the end, each only if the mode allows it. Released after
     * pullDistance, the pull becomes the current mode and starts a refresh.
     */
    public final boolean trackPull(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == null && !refreshing) {
                    if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        pullMode = Mode.PULL_FROM_START;
                    } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        pullMode = Mode.PULL_FROM_END;
                    }
                }
                if (pullMode == Mode.PULL_FROM_START) {
                    headerView.setText(dy >= pullDistance ? "松开刷新" : "下拉刷新");
                    headerView.setVisibility(VISIBLE);
                } else if (pullMode == Mode.PULL_FROM_END) {
                    footerView.setText(-dy >= pullDistance ? "松开加载" : "上拉加载更多");
                    footerView.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullMode != null) {
                    Mode pulled = pullMode;
                    pullMode = null;
                    onRefreshComplete();
                    boolean far = pulled == Mode.PULL_FROM_START ? dy >= pullDistance : -dy >= pullDistance;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && far) {
                        currentMode = pulled;
                        setRefreshing(false);
                    }
                }
                break;
        }
        return pullMode != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return true;
    }
}
