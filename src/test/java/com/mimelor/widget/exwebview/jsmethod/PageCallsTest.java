/*
 * Drives the login page's bridge through AppHost by passing script calls to host.call and checking
 * what follows: recorded events via host.expect, values returned by host.call, or Android system
 * services read through Robolectric shadows. A callback named in a call is answered as an event of
 * the form js: name(args), with its arguments written as JSON values. Hand-offs to other apps
 * appear as other-app events and are also collected in host.otherApps. Each test gets a newly
 * launched host.
 */
package com.mimelor.widget.exwebview.jsmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.mimelor.webapp.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** Page calls on the login page's bridge (ExJsObjectImp), answered to that page. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    /**
     * Replaced before every test by startApp, so tests never share a host.
     */
    private AppHost host;

    @Before
    public void startApp() {
        // A new host is launched before each test, so stores, databases and events written by one
        // test are not seen by the next.
        host = new AppHost(true, null).launch();
    }

    @Test
    public void phoneSmsBrowserAndMailHandOnToOtherApps() throws Exception {
        // Each expected string is the intent's action followed by its data URI, so a call must
        // pass the number or address through unchanged.
        host.call("tel('10086')");
        host.expect("other app: android.intent.action.CALL tel:10086");
        host.call("sms('10086', 'hi')");
        host.expect("other app: android.intent.action.SENDTO sms:10086?body=hi");
        host.call("openBrower('http://example.com/a')");
        host.expect("other app: android.intent.action.VIEW http://example.com/a");

        // mail needs a real file, so one is written into the app's files directory with a known
        // content.
        File file = new File(host.app.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "data".getBytes());
        host.call("mail('" + file.getPath() + "', 'Report')");
        // The mail intent is the last hand-off, because otherApps grows by one for every intent
        // handed to another app.
        Intent mail = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream extra is a Uri and not the file path, so reading it through the content
        // resolver and getting data back shows the file's content is reachable by the receiving
        // app.
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("data", new String(host.app.getContentResolver().openInputStream(stream).readAllBytes()));
    }

    @Test
    public void everyScreensBrowserTakesHyphenatedHostsAddressesAndFileNames() {
        // A hyphenated host with a file name and an IP address with a port, both of which must
        // reach the other app unchanged.
        String url = "http://my-site.example.com/docs/a.pdf";
        String address = "http://127.0.0.1:8080/index.html";
        // Six rounds; the events are cleared at the start of each so the two expects only match
        // that round's hand-offs, and each round ends by opening web module page p1 to p6 with the
        // matching request id.
        for (int level = 1; level <= 6; level++) {
            host.events.clear();
            host.call("openBrower('" + url + "')");
            host.call("openBrower('" + address + "')");
            host.expect("other app: android.intent.action.VIEW " + url);
            host.expect("other app: android.intent.action.VIEW " + address);
            host.call("openWebModule({url: 'http://127.0.0.1:9/p" + level + ".html', requestId: 'p" + level
                    + "'}, function closed(id, state) {})");
        }
    }

    @Test
    public void toastAndClipboard() {
        // Reading the text back from the system clipboard service proves the bridge wrote it
        // there, and a toast confirms the copy.
        host.call("saveToClipboard('copied text')");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getText().toString());
        host.expect("toast: 已復制到剪貼板");
    }

    @Test
    public void commonShareGoesToTheChooserOthersToTheShareDialog() {
        // A common share goes straight to the chooser: the subject is a fixed text and the extra
        // text is the desc, so title t does not appear.
        host.call("basicShare('common', {title: 't', desc: 'look'}, '', '')");
        host.expect("other app: chooser \"分享\" for android.intent.action.SEND type=text/plain "
                + "{android.intent.extra.SUBJECT=分享, android.intent.extra.TEXT=look}");
        host.call("basicShare('wechat', {title: 'Title', desc: 'look', url: 'http://u'}, '', '')");
        host.expect("dialog: Title / look http://u [分享] [取消]");
        host.tap("分享");
        host.expect("other app: chooser \"分享\" for android.intent.action.SEND type=text/plain "
                + "{android.intent.extra.SUBJECT=Title, android.intent.extra.TEXT=look http://u}");
    }

    @Test
    public void soundVibrationAndSilentMode() {
        // Argument 2 gives the pattern {0, 20, 0, 20}, read as alternating wait and vibrate times
        // in milliseconds: two 20 ms pulses with no pause.
        host.call("startSystemNotification('2')");
        assertArrayEquals(new long[] {0, 20, 0, 20},
                shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // A window with all begin, end and week fields opens successfully; the next call sends
        // only beginHour and answers Open Fail; close needs no settings.
        host.call("setSilentModel('open', {beginHour: '22', beginMin: '0', endHour: '7', endMin: '0', week: '1,2'}, "
                + "function silent(r) {})");
        host.call("setSilentModel('open', {beginHour: '22'}, function silent(r) {})");
        host.call("setSilentModel('close', '', function silent(r) {})");
        host.expect("js: silent(\"Open Success\")");
        host.expect("js: silent(\"Open Fail\")");
        host.expect("js: silent(\"Close Success\")");
    }

    @Test
    public void networkState() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // checkNetworkState returns its answer directly, while checkNetworkStateOld answers
        // through a callback with the VPN state first and the network state second.
        assertEquals("NET_WIFI", host.call("checkNetworkState()"));
        host.call("checkNetworkStateOld(function net(vpn, state) {})");
        host.expect("js: net(\"VPN_OFF\",\"NET_WIFI\")");
        // With no active network the answer is NET_NO.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NET_NO", host.call("checkNetworkState()"));
    }

    @Test
    public void otherAppsAndAppInfo() {
        // Before any activity handles the scheme, the callback gets false.
        host.call("isThirdAppExist('wx', 'weixin://open', function exist(tag, has) {})");
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.Open");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(weixin);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("weixin");
        // Implicit activity intents are only matched against filters that carry the default
        // category, so without this line the app would still be reported missing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(weixin, filter);
        host.call("isThirdAppExist('wx', 'weixin://open', function exist(tag, has) {})");
        host.expect("js: exist(\"wx\",false)");
        host.expect("js: exist(\"wx\",true)");

        // getAppinfo reads from the appInfo section of the key-value store that saveKeyValue
        // writes.
        host.call("saveKeyValue('appInfo', 'channel', 'store a')");
        host.call("getAppinfo('channel', function info(key, value) {})");
        host.expect("js: info(\"channel\",\"store a\")");
    }

    @Test
    public void keyValueStore() {
        host.call("saveKeyValue('user', 'name', 'zhang')");
        host.call("getValueByKey('user', 'name', function got(section, key, value) {})");
        host.expect("js: got(\"user\",\"name\",\"zhang\")");
        // The same value is also available directly as the return value when no callback is given.
        assertEquals("zhang", host.call("getValueByKeyWithoutCallBack('user', 'name')"));
        host.call("cleanValueByKey('user', 'name')");
        // A cleared key reads as an empty string.
        assertEquals("", host.call("getValueByKeyWithoutCallBack('user', 'name')"));
        host.call("getValueByKey('user', '', function got(section, key, value) {})");
        // An empty key is still answered, with an empty key and an empty value.
        host.expect("js: got(\"user\",\"\",\"\")");
    }

    @Test
    public void sqliteForPages() {
        // The callback gets SUCCESS and the initialisation message for notes.
        host.call("dbCreate('notes', 1, 'create table t(a text)', function created(r, m) {})");
        host.expect("js: created(\"SUCCESS\",\"数据库notes 初始化成功\")");
        host.call("execSql('notes', 'create table t(a text)', function done(r, m) {})");
        host.call("insert('notes', \"insert into t values('x')\", function done(r, m) {})");
        host.call("update('notes', \"update t set a = 'y'\", function done(r, m) {})");
        // The done callback reports SUCCESS together with the insert message for notes.
        host.expect("js: done(\"SUCCESS\",\"数据库notes 插入成功\")");
        // query returns the rows as a JSON array of column-to-value objects; after the update the
        // single row holds y.
        assertEquals("[{\"a\":\"y\"}]", host.call("query('notes', 'select * from t', function rows(r) {})"));
        host.call("delete('notes', 'delete from t', function done(r, m) {})");
        // After the delete the same query returns an empty array.
        assertEquals("[]", host.call("query('notes', 'select * from t', function rows(r) {})"));
    }

    @Test
    public void sqlFailuresAnswerFailAsValidScript() {
        // A database that was never created fails through the callback.
        host.call("execSql('never', 'select 1', function done(r, m) {})");
        host.expect("js: done(\"FAIL\",\"数据库never未初始化 \")");
        // query answers with a plain text message instead of a JSON array in this case.
        assertEquals("never未初始化", host.call("query('never', 'select 1', function rows(r) {})"));

        // An empty initialisation statement still creates notes, so the next failure comes from
        // SQLite itself.
        host.call("dbCreate('notes', 1, '', function created(r, m) {})");
        // The misspelled keyword makes SQLite reject the statement.
        host.call("execSql('notes', 'selec 1', function done(r, m) {})");
        String answer = host.events.get(host.events.size() - 1);
        // the page gets two string arguments, SQLite's message inside the second
        String[] args = new Gson().fromJson("[" + answer.substring("js: done(".length(), answer.length() - 1) + "]",
                String[].class);
        assertEquals("FAIL", args[0]);
        // The message is passed as the assertion text so a failure shows what SQLite said.
        assertTrue(args[1], args[1].startsWith("数据库notes 执行操作语句失败:"));
    }
}
