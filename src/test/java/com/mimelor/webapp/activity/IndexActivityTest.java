/*
 * Starts IndexActivity through AppHost with a menu in JSON and checks that the ViewPager and the
 * tab bar stay in step. Entries with a url become pages, while the logout entry, which has no url,
 * becomes a tab only, so each page's bar index is one more than its page index. Other tests cover
 * an empty menu, which leaves the activity open with no pages, and onNewIntent, which replaces the
 * menu.
 */
package com.mimelor.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mimelor.module.masp.bean.identify.MenuBean;
import com.mimelor.webapp.R;
import com.mimelor.webapp.host.AppHost;
import com.mimelor.webapp.ui.index.ExTabBar;
import com.mimelor.webapp.ui.index.IndexPhoneTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void tabsAndPagesFollowEachOtherAndTheLogoutTabCloses() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File icon = new File(host.app.getFilesDir(), "home.png");
        Files.write(icon.toPath(), Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        // the logout tab first: bar positions differ from page positions
        host.start("IndexActivity", "{\"mainModule\": [{\"id\": \"0\", \"title\": \"退出\"},"
                + " {\"id\": \"10\", \"title\": \"首页\", \"url\": \"http://127.0.0.1:9/home.html\", \"icon\": \"" + icon + "\"},"
                + " {\"id\": \"11\", \"title\": \"待办\", \"url\": \"http://127.0.0.1:9/todo.html\"}]}");

        IndexActivity index = (IndexActivity) host.top();
        ViewPager pager = index.findViewById(R.id.index_viewpager);
        // The phone tab bar is the first child of its layout. Its ExTabBar holds one TextView per
        // menu entry in menu order, with logout at index 0.
        ExTabBar bar = ((IndexPhoneTabBar) ((ViewGroup) index.findViewById(R.id.zim_phone_tab_bar_layout))
                .getChildAt(0)).mExTabBar;
        // Bar indices 1 and 2 correspond to pages 0 and 1.
        TextView home = (TextView) bar.getChildAt(1);
        TextView todo = (TextView) bar.getChildAt(2);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(host.events.contains("load: http://127.0.0.1:9/todo.html"));
        assertEquals("http://127.0.0.1:9/home.html", host.pageUrl(host.currentWebView()));
        assertEquals("首页", home.getText().toString());
        assertNotNull(home.getCompoundDrawables()[1]);
        assertNull(todo.getCompoundDrawables()[1]);
        assertTrue(home.isSelected());

        host.tap("待办");
        assertEquals("http://127.0.0.1:9/todo.html", host.pageUrl(host.currentWebView()));
        assertTrue(todo.isSelected());
        assertFalse(home.isSelected());

        // Swiping right returns to page 0, and the selection moves back to the home tab at bar
        // index 1.
        host.swipe("right");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.isSelected());
        assertFalse(todo.isSelected());

        // Tapping the logout tab finishes IndexActivity and leaves LoginActivity on top.
        host.tap("退出");
        assertTrue(host.events.contains("finished: IndexActivity"));
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void anEmptyMenuShowsNoTabsAndNoPages() {
        AppHost host = new AppHost(true, null).launch();
        host.start("IndexActivity", "{\"mainModule\": []}");

        IndexActivity index = (IndexActivity) host.top();
        assertEquals(0, ((ViewPager) index.findViewById(R.id.index_viewpager)).getAdapter().getCount());
        // With no pages there is no current web view.
        assertNull(host.currentWebView());
        assertFalse(index.isFinishing());
    }

    @Test
    public void aNewIntentBringsItsOwnMenu() {
        AppHost host = new AppHost(true, null).launch();
        host.start("IndexActivity", "{\"mainModule\": [{\"id\": \"10\", \"title\": \"首页\", \"url\": \"http://127.0.0.1:9/home.html\"},"
                + " {\"id\": \"11\", \"title\": \"待办\", \"url\": \"http://127.0.0.1:9/todo.html\"}]}");
        IndexActivity index = (IndexActivity) host.top();
        MenuBean news = new MenuBean();
        news.id = "12";
        news.title = "新闻";
        news.url = "http://127.0.0.1:9/news.html";

        // The menu arrives as an ArrayList of MenuBean under the mainModule extra, and its single
        // entry replaces both earlier pages.
        index.onNewIntent(new Intent().putExtra("mainModule", new ArrayList<MenuBean>(Arrays.asList(news))));
        host.settle();

        assertEquals(1, ((ViewPager) index.findViewById(R.id.index_viewpager)).getAdapter().getCount());
        assertTrue(host.events.contains("load: http://127.0.0.1:9/news.html"));
    }
}
