/*
 * Turns vertical drags on its content into refresh or load-more requests. onInterceptTouchEvent
 * watches each gesture from its down event and takes it over only once detectDrag classifies the
 * movement. onTouchEvent then moves the target with the finger and, on release, calls
 * setRefreshing or setLoadingMore if the drag went far enough. The refreshing and loadingMore
 * flags stay set until the caller clears them through the same setters, and while either is set no
 * new drag starts. initialY and dragState are shared by both touch methods.
 */
package com.ixletro.engine.viewdao.pullload;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载更多的容器。列表是 id 为 swipe_target 的子 view（没有时取第一个子 view）。
 * 列表已在顶部时往下拉并松手触发 onRefresh；列表已到底部时往上拉并松手触发 onLoadMore（加载更多开启时）。
 * setRefreshing(true) / setLoadingMore(true) 也会触发对应的回调。
 */
public class SwipeToLoadLayout extends FrameLayout {

    /**
     * These values are only compared for equality; DRAG_NONE means the gesture still belongs to
     * the children.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = -1;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Movement up to this many pixels counts as a tap, not a drag.
     */
    private final int touchSlop;
    /**
     * 松手时拖动超过这个距离才触发
     */
    private final int triggerDistance;

    /**
     * Resolved lazily by getTarget and then kept for the life of the layout.
     */
    private View target;
    private float initialY;
    private int dragState = DRAG_NONE;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48dp in pixels; e.g. at density 2 it is 96.
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * true：开始刷新并回调 onRefresh（刷新关闭或已在刷新时不回调）；false：结束刷新
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            this.refreshing = false;
            return;
        }
        // Checking this.refreshing keeps a second drag or call from firing onRefresh again before
        // the caller finishes.
        if (!refreshEnabled || this.refreshing) {
            return;
        }
        this.refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * true：开始加载更多并回调 onLoadMore（加载更多关闭、已在加载或正在刷新时不回调）；false：结束加载
     */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            this.loadingMore = false;
            return;
        }
        if (!loadMoreEnabled || this.loadingMore || refreshing) {
            return;
        }
        this.loadingMore = true;
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // initialY is recorded here because onTouchEvent never sees the down event when a
                // child consumes it.
                startDrag(ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragState == DRAG_NONE) {
                    dragState = detectDrag(ev.getY() - initialY);
                }
                // Returning true steals the rest of the gesture: the child receives ACTION_CANCEL
                // and later moves go to onTouchEvent.
                return dragState != DRAG_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragState = DRAG_NONE;
                return false;
            default:
                return dragState != DRAG_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev.getY());
                // Claiming the down event lets this view receive the moves when no child took the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - initialY;
                if (dragState == DRAG_NONE) {
                    dragState = detectDrag(dy);
                }
                if (dragState != DRAG_NONE) {
                    offsetTarget(dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - initialY;
                // Saved before endDrag, which resets dragState. E.g. with a 96px trigger, a 120px
                // pull-down in refresh state starts a refresh, while an 80px one only springs
                // back.
                int state = dragState;
                endDrag();
                if (state == DRAG_REFRESH && dy >= triggerDistance) {
                    setRefreshing(true);
                } else if (state == DRAG_LOAD_MORE && -dy >= triggerDistance) {
                    setLoadingMore(true);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float y) {
        initialY = y;
        dragState = DRAG_NONE;
    }

    private void endDrag() {
        dragState = DRAG_NONE;
        offsetTarget(0);
    }

    /**
     * 按拖动方向和列表能否继续滚动，判断这次拖动是刷新、加载更多还是交给列表
     */
    private int detectDrag(float dy) {
        // The slop check keeps small jitters from starting a drag, and blocking while refreshing
        // or loading allows only one operation at a time from gestures.
        if (Math.abs(dy) <= touchSlop || refreshing || loadingMore) {
            return DRAG_NONE;
        }
        View view = getTarget();
        // canScrollVertically(-1) returns false when the list is at its top; with no target, any
        // pull counts.
        if (dy > 0 && refreshEnabled && (view == null || !view.canScrollVertically(-1))) {
            return DRAG_REFRESH;
        }
        if (dy < 0 && loadMoreEnabled && (view == null || !view.canScrollVertically(1))) {
            return DRAG_LOAD_MORE;
        }
        return DRAG_NONE;
    }

    /**
     * 拖动时列表跟着手指移动（阻尼一半，最多 1.5 倍触发距离）
     */
    private void offsetTarget(float dy) {
        View view = getTarget();
        if (view == null) {
            return;
        }
        float offset = dy / 2;
        float max = triggerDistance * 1.5f;
        // E.g. with a 96px trigger the max is 144, so a 200px pull shifts the target 100px and
        // anything past 288px stays at 144.
        offset = Math.max(-max, Math.min(max, offset));
        view.setTranslationY(offset);
    }

    private View getTarget() {
        if (target == null) {
            int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
            // getIdentifier returns 0 when the app defines no swipe_target id. A null result is
            // retried on the next call, since target stays null.
            target = id != 0 ? findViewById(id) : null;
            if (target == null && getChildCount() > 0) {
                target = getChildAt(0);
            }
        }
        return target;
    }
}
