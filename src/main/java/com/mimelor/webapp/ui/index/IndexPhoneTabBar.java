/*
 * Wraps an ExTabBar that fills this frame. It turns a list of MenuBean into TabItemBean entries,
 * each keyed by the menu's id, and hands them to the bar. Listener registration is passed straight
 * through to the bar.
 */
package com.mimelor.webapp.ui.index;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mimelor.module.masp.bean.identify.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部导航条, 每个菜单一个标签
 */
public class IndexPhoneTabBar extends FrameLayout {
    public ExTabBar mExTabBar;

    public IndexPhoneTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExTabBar = new ExTabBar(context);
        addView(mExTabBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void updateMenuData(List<MenuBean> menus) {
        List<TabItemBean> datas = new ArrayList<TabItemBean>();
        for (MenuBean menu : menus) {
            // Menu order is kept, so the first menu that is not the logout entry becomes the
            // default tab.
            datas.add(new TabItemBean(menu.id, menu));
        }
        mExTabBar.setTabDatas(datas);
    }

    public void setmExTabBarOnCheckChangedListener(ExTabBar.ExTabBarOnCheckChangedListener listener) {
        mExTabBar.setOnCheckChangedListener(listener);
    }
}
