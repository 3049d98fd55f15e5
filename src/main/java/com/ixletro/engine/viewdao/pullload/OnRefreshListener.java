/*
 * Called by SwipeToLoadLayout when a refresh starts, either from a drag release or from
 * setRefreshing(true).
 */
package com.ixletro.engine.viewdao.pullload;

/**
 * 下拉刷新的回调
 */
public interface OnRefreshListener {

    void onRefresh();
}
