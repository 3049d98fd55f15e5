/*
 * Called by SwipeToLoadLayout when a load-more starts, either from a drag release or from
 * setLoadingMore(true).
 */
package com.ixletro.engine.viewdao.pullload;

/**
 * 上拉加载更多的回调
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
