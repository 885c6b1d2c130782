/*
 * Horizontal bar that builds one equal-width ExTabItem per TabItemBean, and each item carries its
 * bean as its tag. setTabDatas replaces every child and then marks the default tab. A click marks
 * the tapped item and then notifies the listener. setCheckedItem compares tags by identity, so
 * only the exact bean instances passed to setTabDatas can be marked.
 */
package com.mimelor.webapp.ui.index;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mimelor.module.masp.bean.identify.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 横排的标签条, 每个 TabItemBean 一个 ExTabItem
 */
public class ExTabBar extends LinearLayout implements View.OnClickListener {
    /**
     * Replaced by reference in setTabDatas, so it is the caller's list, not a copy.
     */
    private List<TabItemBean> mTabDatas = new ArrayList<TabItemBean>();
    private ExTabBarOnCheckChangedListener mOnCheckChangedListener;

    public ExTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    void setTabDatas(List<TabItemBean> datas) {
        mTabDatas = datas;
        removeAllViews();
        for (TabItemBean bean : datas) {
            ExTabItem item = new ExTabItem(getContext(), bean);
            item.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar evenly, so four tabs each get a quarter.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Runs after all children exist, since marking walks the current child views.
        setCheckedItem(getSelectedBean());
    }

    void setOnCheckChangedListener(ExTabBarOnCheckChangedListener listener) {
        mOnCheckChangedListener = listener;
    }

    public List<TabItemBean> getTabDatas() {
        return mTabDatas;
    }

    /**
     * 默认选中的标签: MenuBean 没有默认标记, 取第一个有页面的标签(退出标签 "0" 没有页面)
     */
    public TabItemBean getSelectedBean() {
        for (TabItemBean bean : mTabDatas) {
            // Skips tabs whose ID equals MenuBean.ID_LOGOUT. If the list is empty or holds only
            // that tab, null is returned and setCheckedItem marks nothing.
            if (!MenuBean.ID_LOGOUT.equals(bean.mTabID)) {
                return bean;
            }
        }
        return null;
    }

    // 只标出选中的标签, 不通知监听
    public void setCheckedItem(TabItemBean bean) {
        for (int i = 0; i < getChildCount(); i++) {
            ExTabItem item = (ExTabItem) getChildAt(i);
            item.setChecked(item.getTag() == bean);
        }
    }

    @Override
    public void onClick(View v) {
        setCheckedItem((TabItemBean) v.getTag());
        // The listener must be set before the first click, since it is called without a null
        // check.
        mOnCheckChangedListener.onCheckChanged((ExTabItem) v);
    }

    public interface ExTabBarOnCheckChangedListener {
        void onCheckChanged(ExTabItem newTabItem);
    }
}
