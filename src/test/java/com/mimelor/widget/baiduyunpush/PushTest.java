/*
 * Exercises push handling end to end through an AppHost that @Before launches fresh for each test.
 * Tests drive the app the way a page would, with host.call and page-call text, deliver push
 * messages as broadcasts through push(), and check the host's event log through expect() or by
 * searching host.events directly. Covered are the push on and off callbacks, delivery of messages
 * to a listening page, notifications while the app is in the background, silent windows, and the
 * WeChat entry screen.
 */
package com.mimelor.widget.baiduyunpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimelor.webapp.activity.LoginActivity;
import com.mimelor.webapp.activity.SecondActivity;
import com.mimelor.webapp.host.AppHost;

import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push through the push service stand-in, messages, notifications, and the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private AppHost host;

    @Before
    public void startApp() {
        host = new AppHost(true, null).launch();
    }

    /**
     * The message extra is itself a JSON string, so the inner object is escaped twice. Title
     * "first" and url u give {"message":
     * "{\"title\":\"first\",\"message\":\"body\",\"url\":\"u\"}"}. Title and url are inserted as
     * they are, so they must not contain quotes or backslashes.
     */
    private void push(String title, String url) {
        host.broadcast(MESSAGE, "{\"message\": \"{\\\"title\\\":\\\"" + title + "\\\",\\\"message\\\":\\\"body\\\","
                + "\\\"url\\\":\\\"" + url + "\\\"}\"}");
    }

    @Test
    public void pushOnAnswersConnectingThenTheBindResult() {
        // The callback's name, pushed, is what the expected js events call back with.
        host.call("startPushWork('key', function pushed(state, code, client) {})");
        host.expect("js: pushed(\"Connectting\",\"null\")");
        // The device token in the expected bind result is read from
        // BaiduyunPushReceiver.mChannelId.
        host.expect("js: pushed(\"SUCCESS\",\"0\",\"{\\\"pushType\\\":\\\"Android\\\",\\\"deviceToken\\\":\\\""
                + BaiduyunPushReceiver.mChannelId + "\\\"}\")");
        assertEquals("true", host.call("isPushEnable()"));
    }

    @Test
    public void pushOffThenOnAgain() {
        host.call("startPushWork('key', function pushed(state, code, client) {})");
        host.call("stopPushWork(function stopped(state, code) {})");
        host.expect("js: stopped(\"stopping\",\"null\")");
        host.expect("js: stopped(\"SUCCESS\",\"0\")");
        assertEquals("false", host.call("isPushEnable()"));
        host.call("resumePushWork()");
        assertEquals("true", host.call("isPushEnable()"));
    }

    @Test
    public void aMessageInFrontReachesTheListeningPageOnly() {
        // This push arrives before any getNotification listener is registered.
        push("not heard", "http://127.0.0.1:9/0.html");
        // with no page listening, the message reaches the page as a bare expression, which calls nothing
        assertTrue(host.events.toString(), host.events.stream().noneMatch(e -> e.startsWith("js") && e.contains("not heard")
                && !e.startsWith("js: ({")));

        // Two modules are opened before getNotification, so the listener belongs to the page
        // opened last.
        host.call("openWebModule({url: 'http://127.0.0.1:9/p2.html', requestId: 'r2'}, function c(a, b) {})");
        host.call("openWebModule({url: 'http://127.0.0.1:9/p3.html', requestId: 'r3'}, function c(a, b) {})");
        host.call("getNotification(function onMessage(m) {})");
        push("first", "http://127.0.0.1:9/1.html");
        // The expected url has its slashes escaped as \/.
        assertTrue(host.events.toString(), host.events.contains("js: onMessage({\"title\":\"first\",\"message\":\"body\","
                + "\"url\":\"http:\\/\\/127.0.0.1:9\\/1.html\"})"));

        host.back(); // the third screen goes, and its receiver with it; the next third screen listens again
        host.call("openWebModule({url: 'http://127.0.0.1:9/p3.html', requestId: 'r3'}, function c(a, b) {})");
        host.call("getNotification(function onMessageAgain(m) {})");
        push("second", "http://127.0.0.1:9/2.html");
        assertTrue(host.events.toString(), host.events.stream().anyMatch(e -> e.startsWith("js: onMessageAgain({\"title\":\"second\"")));
    }

    @Test
    public void aMessageBehindBecomesANotificationThatOpensItsUrl() throws Exception {
        // With the app sent home, the next push is expected as a notification instead of a page
        // event.
        host.home();
        push("news", "http://127.0.0.1:9/news.html");
        host.expect("notification 1: news / body (sound, vibrate)");
        host.tapNotification(1);
        assertTrue(host.top() instanceof SecondActivity);
        // Tapping the notification is expected to open SecondActivity on the pushed url.
        assertEquals("http://127.0.0.1:9/news.html", host.pageUrl(host.currentWebView()));
    }

    @Test
    public void aLaterNotificationOpensItsOwnUrl() throws Exception {
        host.call("setNotification('tag', 'A', 'first', 'http://127.0.0.1:9/a.html', 'sound')");
        // Both notifications share one tag; the second is expected under number 1 and opens its
        // own url.
        host.call("setNotification('tag', 'B', 'second', 'http://127.0.0.1:9/b.html', 'sound')");
        host.expect("notification 1: B / second (sound)");
        host.tapNotification(1);
        assertEquals("http://127.0.0.1:9/b.html", host.pageUrl(host.currentWebView()));
    }

    @Test
    public void aNotificationAlertsAsItsFlagSaysAndNotInTheSilentWindow() {
        host.call("setNotification('tag', 'A', 'first', 'http://127.0.0.1:9/a.html', 'vibrate')");
        host.expect("notification 1: A / first (vibrate)");
        // A window from 0:00 to 23:59 on every listed day covers now, so a vibrate notification is
        // expected to show as silent.
        host.call("setSilentModel('open', {beginHour: '0', beginMin: '0', endHour: '23', endMin: '59', "
                + "week: '周一,周二,周三,周四,周五,周六,周日'}, function s(r) {})");
        host.call("setNotification('tag', 'B', 'second', 'http://127.0.0.1:9/b.html', 'vibrate')");
        host.expect("notification 1: B / second (silent)");
        // The documented form: today's number (1 = 周一 … 7 = 周日) and a window across midnight holding now.
        LocalDateTime now = LocalDateTime.now();
        // This is minutes since midnight, at least 1. The window begins now and ends one minute
        // earlier, so it wraps across midnight and holds now: at 10:30, start is 630, giving a
        // window from 10:30 to 10:29. Raising 0 to 1 avoids an end of (-1)/60 = 0 and (-1)%60 =
        // -1.
        int start = Math.max(1, now.getHour() * 60 + now.getMinute());
        host.call("setSilentModel('open', {beginHour: '" + start / 60 + "', beginMin: '" + start % 60
                + "', endHour: '" + (start - 1) / 60 + "', endMin: '" + (start - 1) % 60 + "', week: '"
                + now.getDayOfWeek().getValue() + "'}, function s(r) {})");
        host.call("setNotification('tag', 'D', 'fourth', 'http://127.0.0.1:9/d.html', 'vibrate')");
        host.expect("notification 1: D / fourth (silent)");
        // After the window is closed, the sound and vibrate flag is expected in full.
        host.call("setSilentModel('close', '', function s(r) {})");
        host.call("setNotification('tag', 'C', 'third', 'http://127.0.0.1:9/c.html', 'sound and vibrate')");
        host.expect("notification 1: C / third (sound, vibrate)");
    }

    @Test
    public void weChatOpensTheAppOrShowsTheMessage() {
        // A show request is expected to toast its wx_ext_info; a get request while the app is home
        // is expected to start LoginActivity.
        host.start("WXEntryActivity", "{\"wx_req_type\": \"show\", \"wx_ext_info\": \"hello from wechat\"}");
        host.expect("toast: hello from wechat");
        host.home();
        host.start("WXEntryActivity", "{\"wx_req_type\": \"get\"}");
        host.expect("started: .activity.LoginActivity");
        assertTrue(host.top() instanceof LoginActivity);
    }
}
