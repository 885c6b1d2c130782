/*
 * Shows a tab bar above a ViewPager whose pages are web views, one per menu entry passed as a List
 * of MenuBean in the KEY_MAINMODULE extra. onCreate builds the views, loads the menu and then
 * starts an update check, and onNewIntent reloads the menu. Tab taps and page swipes stay in step
 * through mTabDataBeans, whose index i describes adapter page i. A logout entry gets a tab but no
 * page, and tapping it finishes the screen. Each page's jump actions hand navigation and logout to
 * ActivityHelper.
 */
package com.mimelor.webapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mimelor.module.masp.bean.config.ExTheme;
import com.mimelor.module.masp.bean.identify.MenuBean;
import com.mimelor.module.masp.config.AppUpgradeBuss;
import com.mimelor.module.web.ExWebViewExtendAction;
import com.mimelor.module.web.ExWebViewWithTitle;
import com.mimelor.module.web.ExWebViewWithTitleWrap;
import com.mimelor.module.web.PhoneExWebView;
import com.mimelor.webapp.R;
import com.mimelor.webapp.ui.index.ExTabBar;
import com.mimelor.webapp.ui.index.ExTabItem;
import com.mimelor.webapp.ui.index.IndexPhoneTabBar;
import com.mimelor.webapp.ui.index.TabItemBean;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity {
    public static final String KEY_MAINMODULE = "mainModule";

    /**
     * Created with the field so initView can attach it to the pager before any menu arrives; it
     * starts with no pages.
     */
    private IndexViewPageAdapter mIndexViewPageAdapter = new IndexViewPageAdapter();

    private RelativeLayout mTabBarLayout;
    private ViewPager mViewPager;
    private IndexPhoneTabBar mIndexPhoneTabBar;
    // 标签数据,排序和数据元素保存与viewpage相同
    private ArrayList<TabItemBean> mTabDataBeans = new ArrayList<TabItemBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // initView must come first, because setMenu uses mIndexPhoneTabBar and the adapter that
        // initView attaches to mViewPager.
        initView();
        initMenuList();
        checkUpGrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces getIntent(), so the menu is rebuilt from its extras.
        setIntent(intent);
        initMenuList();
    }

    private void checkUpGrade() {
        // Runs once per onCreate and not on onNewIntent; on success the listener ends the session
        // through ActivityHelper.
        new AppUpgradeBuss(this, new AppUpgradeBuss.UpgradeBusListioner() {

            @Override
            public void onSuccess(Activity activity, ExTheme exTheme) {
                // 皮肤更新成功，退出
                ActivityHelper.getInstance().logout(activity);
            }
        }).checkApkAndThemeUpdate();
    }

    private void initMenuList() {
        try {
            // A missing extra gives null, which setMenu ignores. An extra that is not a List
            // throws ClassCastException here, which is caught and printed, and the current pages
            // stay as they were.
            setMenu((List<MenuBean>) getIntent().getSerializableExtra(KEY_MAINMODULE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab bar takes the menu first, and its resulting tab list, not the raw menu, drives the
     * pages, so tab order and page order match.
     */
    private void setMenu(List<MenuBean> datas) {
        if (datas != null) {
            mIndexPhoneTabBar.updateMenuData(datas);
            List<TabItemBean> tabBeans = mIndexPhoneTabBar.mExTabBar.getTabDatas();
            mIndexViewPageAdapter.setViewData(getObjectPagerView(tabBeans));
            mIndexViewPageAdapter.notifyDataSetChanged();
            // 跳转到导航条默认选中的View
            onDefaultTabChanged(mIndexPhoneTabBar.mExTabBar.getSelectedBean());
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.index_viewpager);
        mTabBarLayout = (RelativeLayout) findViewById(R.id.zim_phone_tab_bar_layout);

        mIndexPhoneTabBar = new IndexPhoneTabBar(this, null);
        mIndexPhoneTabBar.setBackgroundColor(Color.LTGRAY);
        mTabBarLayout.addView(mIndexPhoneTabBar, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        mIndexPhoneTabBar.setmExTabBarOnCheckChangedListener(new ExTabBar.ExTabBarOnCheckChangedListener() {

            @Override
            public void onCheckChanged(ExTabItem newTabItem) {
                // Each tab item's tag must hold its TabItemBean; the tap then moves the pager
                // through onTabChanged.
                TabItemBean tabBean = (TabItemBean) newTabItem.getTag();
                onTabChanged(tabBean);
            }
        });

        // Keeps up to three pages on each side of the current one attached, so their web views are
        // not removed and re-added while switching between nearby tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mIndexViewPageAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // position indexes mTabDataBeans directly because getObjectPagerView fills it in page
            // order; with menu [home, logout, mine] the pages are [home, mine], so position 1
            // checks the mine tab.
            @Override
            public void onPageSelected(int position) {
                // 选中指定的标签页
                mIndexPhoneTabBar.mExTabBar.setCheckedItem(mTabDataBeans.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Finds the first page whose tab id matches and shows it; an id with no page, such as the
     * logout tab, leaves the pager where it is.
     */
    private void onTabChanged(TabItemBean tabBean) {
        // 通过菜单ID，点击条目
        for (int i = 0; i < mTabDataBeans.size(); i++) {
            if (mTabDataBeans.get(i).mTabID.equals(tabBean.mTabID)) {
                mViewPager.setCurrentItem(i);// viewpage显示这个条目
                break;
            }
        }
        // Checked after the search, so tapping logout finds no page and then closes this screen.
        if (MenuBean.ID_LOGOUT.equals(tabBean.mTabID)) {
            logout();
        }
    }

    private void logout() {
        finish();
    }

    /**
     * Same search as onTabChanged but without the logout check; setMenu uses it to show the tab
     * the bar selected by default, and it expects a non-null bean.
     */
    private void onDefaultTabChanged(TabItemBean tabBean) {
        for (int i = 0; i < mTabDataBeans.size(); i++) {
            if (mTabDataBeans.get(i).mTabID.equals(tabBean.mTabID)) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private List<View> getObjectPagerView(List<TabItemBean> data) {
        List<View> views = new ArrayList<View>();
        // Cleared before rebuilding so that a reload from onNewIntent does not keep entries from
        // the previous menu, which would shift every position.
        mTabDataBeans.clear();
        for (TabItemBean tabBean : data) {
            // 不添加启动页
            if (MenuBean.ID_LOGOUT.equals(tabBean.mTabID)) {
                continue;
            }

            // newWebView and setNotification are left empty, so requests from these pages to open
            // a new web module or post a notification do nothing here; the other three hand off to
            // ActivityHelper.
            ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {

                @Override
                public void newWebView(Context context, NewWebModuleBean bean, ICloseExWebViewCallBack callBack) {

                }

                @Override
                public void gotoMain(Context context, CallbackBean bean) {
                    ActivityHelper.getInstance().gotoIndexActivity(context, bean);
                }

                @Override
                public void gotoIndex(Context context, String url) {
                    ActivityHelper.getInstance().gotoIndexActivity(context, url);
                }

                @Override
                public void setNotification(Context context, String notice, String title,
                        String contentText, String url) {

                }

                @Override
                public void logout(Context context) {
                    ActivityHelper.getInstance().logout(context);
                }
            };

            // Each tab gets its own wrap, and getNewWebView makes it use a PhoneExWebView bound to
            // this activity.
            ExWebViewWithTitleWrap wrap = new ExWebViewWithTitleWrap(this, jumpAction) {
                @Override
                protected ExWebViewWithTitle getNewWebView(Context context) {
                    return new PhoneExWebView(IndexActivity.this);
                }
            };
            // Loads the menu entry's url; tabBean.mMenuObject must be set for every non-logout
            // tab.
            wrap.init(tabBean.mMenuObject.url, null);
            views.add(wrap);
            // 添加本地数据到viewpage显示条目中去
            mTabDataBeans.add(tabBean);
        }
        return views;
    }

    /**
     * Pages are built ahead of time and reused: instantiateItem adds the stored view and returns
     * it as the key, and destroyItem only detaches it. isViewFromObject compares by identity
     * because the key and the view are the same object.
     */
    public class IndexViewPageAdapter extends PagerAdapter {
        private List<View> mDatas = new ArrayList<View>();

        public void setViewData(List<View> datas) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Ignores positions outside the current list, for example after setViewData swapped in
            // a shorter one.
            if (position < mDatas.size() && position >= 0) {
                ((ViewPager) container).removeView(mDatas.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mDatas.get(position));
            return mDatas.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
