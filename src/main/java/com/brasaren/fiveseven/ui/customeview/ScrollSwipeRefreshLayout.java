/*
 * Pull-to-refresh layout whose "can the child scroll up" check can be pointed at a chosen view.
 */
package com.brasaren.fiveseven.ui.customeview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新: 只有 setViewGroup 指定的视图滚动到顶部时才能下拉
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private View viewGroup;

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(View viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        // With a view set, a scroll offset above 0 means it is not at its top, so the pull is
        // blocked; without one the stock check of SwipeRefreshLayout is used.
        return viewGroup != null ? viewGroup.getScrollY() > 0 : super.canChildScrollUp();
    }
}
