/*
 * Three setup steps for a screen; the interface does not enforce an order for calling them.
 */
package com.brasaren.fiveseven.ui.imp;

/**
 * 界面初始化的三个步骤
 */
public interface ActivityFunctionImpl {
    void findAllViews();

    void setViewEvents();

    void initDatas();
}
