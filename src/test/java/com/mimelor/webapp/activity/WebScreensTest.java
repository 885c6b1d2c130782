/*
 * Drives stacked web screens through JavaScript calls sent by AppHost. openWebModule pushes the
 * next activity class; closing or going back pops it and calls the opener's closed(id, 'Refresh').
 * Back first leaves a fullscreen video, then the page history, before it closes a screen. Other
 * tests cover the title bar and orientation, the page's own back action, pull-to-refresh on the
 * error view, video modules, mainModule, goToMain, Exit, clearing the cache, closing the app and
 * location results. Each test starts from a freshly launched host.
 */
package com.mimelor.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.mimelor.webapp.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

/** Stacked web screens: opening, closing, back, title bar, main page, exit; calls on a child screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private AppHost host;

    @Before
    public void startApp() {
        host = new AppHost(true, null).launch();
    }

    /**
     * The url, title and requestId all use name, so a later closed() reports that name, for
     * example 'second'.
     */
    private void open(String name) {
        host.call("openWebModule({url: 'http://127.0.0.1:9/" + name + ".html', title: '" + name + "', requestId: '"
                + name + "', isTitle: true}, function closed(id, state) {})");
    }

    @Test
    public void screensStackUpAndTheOpenerHearsRefresh() {
        // The cookie is set before opening, so the check below shows it is still present for the
        // new screen's URL.
        CookieManager.getInstance().setCookie("http://127.0.0.1:9/second.html", "sid=1");
        open("second");
        assertTrue(host.top() instanceof SecondActivity);
        assertEquals("http://127.0.0.1:9/second.html", host.pageUrl(host.currentWebView()));
        assertEquals("sid=1", CookieManager.getInstance().getCookie("http://127.0.0.1:9/second.html"));
        // Each open pushes the next numbered activity class, up to SixthActivity.
        for (Class<?> level : new Class<?>[] {ThirdActivity.class, FourthActivity.class, FifthActivity.class,
                SixthActivity.class}) {
            open(level.getSimpleName());
            assertTrue(level.isInstance(host.top()));
        }
        // Closing pops back to FifthActivity and calls closed with the sixth screen's requestId,
        // here its class name, and the state Refresh.
        host.call("closeWebModule({action: 'close'})");
        assertTrue(host.top() instanceof FifthActivity);
        host.expect("js: closed('SixthActivity','Refresh')");
    }

    @Test
    public void backRunsTheScreensOwnBackCallbackThenCloses() {
        host.call("setBackCallback(function loginBack() {})");
        open("second");
        host.call("setBackCallback(function secondBack() {})");
        open("third");
        // The first back closes third without running either earlier callback, because third set
        // none of its own.
        host.back();
        assertTrue(host.top() instanceof SecondActivity);
        assertTrue(host.events.stream().noneMatch(e -> e.contains("secondBack") || e.contains("loginBack")));
        // On second, back runs second's own callback and then closes the screen.
        host.back();
        host.expect("js: secondBack()");
        assertTrue(host.top() instanceof LoginActivity);
        host.expect("js: closed('second','Refresh')");
    }

    @Test
    public void titleBarAndScreenMode() {
        open("second");
        host.call("setStatusBarText('Hello')");
        // The screen dump shows the title text between bars.
        assertTrue(host.screen(), host.screen().contains("| title: Hello |"));
        host.call("extendButtonAction(true, function more() {})");
        // btn_operate is the extra button that extendButtonAction turned on; tapping it runs
        // more().
        host.tap("btn_operate");
        host.expect("js: more()");
        // '2' asks for landscape and hides the title bar; '1' returns to portrait and shows the
        // bar again with its text kept.
        host.call("changeScreen('2')");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
        assertTrue(host.screen(), !host.screen().contains("title:"));
        host.call("changeScreen('1')");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
        assertTrue(host.screen(), host.screen().contains("title: Hello"));
    }

    @Test
    public void thePagesBackButtonActionRunsInsteadOfClosing() {
        open("second");
        // backButtonAction names a page function, so the back button calls onBack() and the screen
        // stays open.
        host.call("backButtonAction('onBack')");
        host.tap("btn_web_back");
        host.expect("js: onBack()");
        assertTrue(host.top() instanceof SecondActivity);
        open("third");
        // third set no action, so its back button closes it.
        host.tap("btn_web_back");
        assertTrue(host.top() instanceof SecondActivity);
    }

    @Test
    public void backLeavesTheFullscreenVideoThenGoesBackAPageThenCloses() {
        open("second");
        // The redirect gives the screen a history entry to go back to.
        host.call("urlRedirect('http://127.0.0.1:9/other.html', '')");
        host.fullscreen();
        // The first back only leaves fullscreen; the screen stays second.
        host.back();
        host.expect("fullscreen: left");
        assertTrue(host.top() instanceof SecondActivity);
        // The next back returns to the earlier page in the same web view, and only the third back
        // closes the screen.
        host.back();
        assertEquals("http://127.0.0.1:9/second.html", host.pageUrl(host.currentWebView()));
        host.back();
        assertTrue(host.top() instanceof LoginActivity);
        host.expect("js: closed('second','Refresh')");
    }

    @Test
    public void aPullOnTheErrorViewReloadsThePageAndEndsTheRefresh() throws Exception {
        int port;
        // A free port is taken and released at once, so the first load is refused; the same port
        // is then bound again so the reload can connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        host.call("openWebModule({url: 'http://127.0.0.1:" + port + "/p.html', requestId: 'p', isTitle: true}, "
                + "function closed(id, state) {})");
        host.expect("load failed: -6 net::ERR_CONNECTION_REFUSED");
        try (ServerSocket server = new ServerSocket(port)) {
            // Only the events from the pull onward are inspected.
            int before = host.events.size();
            host.pull();
            List<String> after = host.events.subList(before, host.events.size());
            // The pull starts with refreshing, loads the page without a failure and ends the
            // refresh as its last event.
            assertEquals("pull: refreshing", after.get(0));
            assertTrue(after.toString(), after.contains("load: http://127.0.0.1:" + port + "/p.html")
                    && after.stream().noneMatch(e -> e.startsWith("load failed")));
            assertEquals("pull: refresh ended", after.get(after.size() - 1));
        }
    }

    @Test
    public void aVideoModuleOpensFullscreenLandscape() {
        host.call("openWebModule({url: 'http://127.0.0.1:9/v.html', requestId: 'v', isVideo: true}, function c() {})");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
        // Fullscreen is checked through the window's flag bit.
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void mainPageGoToMainRedirectAndExit() {
        open("second");
        // mainModule returns to LoginActivity and loads the given url there.
        host.call("mainModule({url: 'http://127.0.0.1:9/main.html'})");
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("http://127.0.0.1:9/main.html", host.pageUrl(host.currentWebView()));
        open("third");
        host.call("goToMain(function hello() {})");
        // goToMain passes the callback's source followed by a call to it.
        host.expect("js: function hello() {} hello()");
        host.call("urlRedirect('http://127.0.0.1:9/other.html', '')");
        assertEquals("http://127.0.0.1:9/other.html", host.pageUrl(host.currentWebView()));
        // Exit puts a new LoginActivity in place of this one, showing the theme's login page.
        LoginActivity before = (LoginActivity) host.top();
        host.call("Exit()");
        assertTrue(host.top() instanceof LoginActivity && host.top() != before);
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/default/login.html"));
        host.call("clearCache('')");
        host.expect("toast: 清除缓存成功");
        // closeAPP finishes LoginActivity.
        host.call("closeAPP()");
        host.expect("finished: LoginActivity");
    }

    @Test
    public void currentPositionFromTheGpsOrAnError() {
        open("second");
        host.call("getCurrentPosition(function pos(p) {}, function err(e) {}, {enableHighAccuracy: true, timeout: 5000})");
        // host.location feeds a fix, and the success callback receives the latitude and longitude
        // under coords.
        host.location(39.9, 116.4);
        assertTrue(host.events.toString(), host.events.stream().anyMatch(
                e -> e.startsWith("js: pos({\"coords\":{\"latitude\":39.9,\"longitude\":116.4,")));

        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, the high-accuracy request calls err with code 2 and the app's
        // message.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.call("getCurrentPosition(function pos(p) {}, function err(e) {}, {enableHighAccuracy: true, timeout: 5000})");
        assertTrue(host.events.toString(), host.events.stream().anyMatch(
                e -> e.startsWith("js: err(") && e.contains("\"code\":2") && e.contains("位置服务暂不可用")));
    }
}
