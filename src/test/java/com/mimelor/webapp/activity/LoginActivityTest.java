/*
 * Checks the first screen that AppHost launches: LoginActivity showing login.html from the default
 * theme, unpacked to a local file, with the iExoaAction bridge injected and the app's user agent
 * appended. It also covers a refused permission, which shows a toast and still shows the page, and
 * the message of the waiting dialog.
 */
package com.mimelor.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimelor.module.masp.utils.DeviceUtil;
import com.mimelor.webapp.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstStartShowsTheThemesLoginPageWithTheBridge() {
        AppHost host = new AppHost(true, null).launch();

        assertTrue(host.top() instanceof LoginActivity);
        WebView page = host.currentWebView();
        String url = host.pageUrl(page);
        // The URL is a file: URL ending in the default theme's login page.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/source/default/login.html"));
        // The file: URL is turned back into a path to check that the unpacked page exists on disk.
        assertTrue("unpacked from assets/source.zip", new File(Uri.parse(url).getPath()).isFile());
        assertTrue(host.events.contains("js: [bridge iExoaAction injected]"));
        // The app's agent follows a tab at the end of the WebView's user agent string.
        assertTrue(page.getSettings().getUserAgentString().endsWith("\t" + DeviceUtil.userAgent));
        // showToast returns an empty string to the page, and the toast itself is recorded as an
        // event.
        assertEquals("", host.call("showToast(\"hello\")"));
        assertTrue(host.events.contains("toast: hello"));
    }

    @Test
    public void refusedPermissionShowsTheAppsToastAndStillTheLoginPage() {
        // Passing false here, where other tests pass true, is what leads to the refused-permission
        // path.
        AppHost host = new AppHost(false, null).launch();

        assertTrue(host.events.contains("toast: 部分权限未通过，可能导致APP部分功能无效"));
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/default/login.html"));
    }

    @Test
    public void theWaitingDialogShowsItsMessage() {
        AppHost host = new AppHost(true, null).launch();
        LoginActivity login = (LoginActivity) host.top();

        login.showProgressDialog("正在加载", false);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("正在加载", message.getText().toString());
    }
}
