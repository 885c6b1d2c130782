/*
 * Pairs a tab ID with its MenuBean. ExTabBar matches these beans by identity, not by ID.
 */
package com.mimelor.webapp.ui.index;

import com.mimelor.module.masp.bean.identify.MenuBean;

/**
 * 导航条一个标签的数据: 菜单ID和对应的菜单
 */
public class TabItemBean {
    public String mTabID;
    public MenuBean mMenuObject;

    public TabItemBean(String tabID, MenuBean menuObject) {
        mTabID = tabID;
        mMenuObject = menuObject;
    }
}
