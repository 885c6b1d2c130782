/*
 * Drives the app under Robolectric the way a phone, other apps and the app's web pages would. A
 * test builds an AppHost, calls launch, then acts through the public methods (call, tap, back,
 * answer and the rest); each of them ends in settle. settle calls step until the app is quiet.
 * Each step moves the main looper forward by the real time that has passed, answers permission
 * requests, plays page loads, brings up and removes screens, moves pager scrolls, and reports
 * toasts, dialogs and notifications. The host's own back stack is the list of Screen records, and
 * every observation goes through event into events, which expect checks.
 */
package com.mimelor.webapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.module.masp.bean.identify.MenuBean;
import com.mimelor.module.masp.utils.CrashHandler;
import com.mimelor.webapp.activity.IndexActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part that Robolectric lacks: it starts the app's activities as Android would, answers permission
 * requests, plays the WebView engine (page callbacks after each load) and the page (calls on iExoaAction through
 * ExWebChromeClient.onJsPrompt), plays other apps (answer / cancel), and reports everything the app answers as
 * lines: to {@link #events} and to the given stream.
 */
public class AppHost {
    /**
     * The Robolectric application context; system services, package lookups and broadcasts all go
     * through it.
     */
    public final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Every line the host reports, in order; expect looks for a line anywhere in it, so order is
     * not checked.
     */
    public final List<String> events = new ArrayList<>();
    /** The intents started for other apps, in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    /**
     * May be null: event then only records the line in events.
     */
    private final PrintStream out;
    /**
     * Fixed for this host's life: every permission request is either granted through the shadow
     * application or answered as denied in full.
     */
    private final boolean allowPermissions;

    /** An activity the host brought up, and whom its result goes to. */
    private static class Screen {
        /**
         * Drives this screen's lifecycle: create, resume, pause, stop, restart, new intent and
         * destroy.
         */
        ActivityController<? extends Activity> controller;
        /**
         * Set only when the screen was started for a result (requestCode >= 0); finishActivities
         * hands the finished screen's result to it.
         */
        Activity caller;
        Intent requestIntent;
        /**
         * True once the host has stopped this screen. destroy and the resume paths read it to
         * choose between restart and pause/stop, so a lifecycle step is not repeated.
         */
        boolean stopped;
    }

    /**
     * Index 0 is the task's base screen and the last entry is on top. bringUp pushes entries;
     * finishActivities and the CLEAR_TOP path remove them.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * The last non-script URL loaded into each WebView, filled in by playPages. Weak keys let
     * views of destroyed screens go.
     */
    private final Map<WebView, String> pageUrls = new WeakHashMap<>();
    /**
     * Keyed by object identity: the shadow keeps returning the same last request object, and each
     * object is answered only once.
     */
    private final Map<Object, Boolean> seenPermissionRequests = new IdentityHashMap<>();
    /**
     * How many toasts have been reported so far; new toasts are those at this index and beyond in
     * the shadow's list.
     */
    private int toastsSeen;
    /**
     * The dialog reported last, so the same dialog is not reported again on every step.
     */
    private Dialog dialogSeen;
    private final List<Notification> notificationsSeen = new ArrayList<>();
    /**
     * Together with externalIntent, the one pending for-result start to another app. A later one
     * replaces it, and answer or cancel clears both.
     */
    private Activity externalCaller;
    private Intent externalIntent;
    /**
     * Set by home and cleared by bringUp. While it is set, finishActivities does not resume the
     * screen beneath, and updateTasks reports no task.
     */
    private boolean background;
    /**
     * Real wall time at the previous step; step moves the looper clock by the real time elapsed
     * since then.
     */
    private long lastClock = SystemClock.uptimeMillis();

    /** The host of the previous test: its screens go when a new one starts. */
    private static AppHost current;

    /**
     * The constructor retires the previous host, installs the process-wide microphone and crash
     * handlers, and sets up the media the app expects a phone to have.
     */
    public AppHost(boolean allowPermissions, PrintStream out) {
        this.allowPermissions = allowPermissions;
        this.out = out;
        // Tests share one JVM, and with it the app's statics, as one process would: a new host is the app started
        // again, so the screens a previous test left are destroyed first.
        if (current != null) {
            // Screens are destroyed from the top down, so each one goes before the screen it was
            // started from.
            for (int i = current.stack.size() - 1; i >= 0; i--) {
                try {
                    current.destroy(current.stack.get(i));
                } catch (IllegalArgumentException e) {
                    // "Receiver not registered": Robolectric dropped the previous test's receivers already
                }
            }
        }
        current = this;
        // The audio source and the default handler are JVM-wide statics, so each new host installs
        // its own again.
        microphone();
        crashHandlers();
        // a phone's storage and its default notification sound
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the default notification sound URI with ShadowMediaPlayer as a 500 ms clip
        // that prepares with no delay, so the app can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Android starts each process with the system's crash handler as the default, and App.onCreate puts the app's
     * over it. Robolectric ran App.onCreate before this host, over the handler an earlier test's App left (the
     * app's own, which would then hand each crash on to itself): the app's goes over the system's again. The
     * system's reports the crash ("crash: ..."); on Android it then ends the process.
     */
    private void crashHandlers() {
        // Stands in for the system's handler: it only records "crash: ..." and ends nothing, so
        // the test goes on. init comes after it, so the app's handler sits on top, as it does
        // after App.onCreate.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> event("crash: " + e));
        CrashHandler.getInstance().init(app);
    }

    /** The phone's microphone: a 440 Hz tone, as fast as a real one records at 16 kHz. */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts every sample produced across reads, so the tone's phase carries on from one
            // buffer into the next.
            private long samples;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, samples++) {
                    // Amplitude 8000 out of a short's 32767. For example, sample 9 gives
                    // 2π·440·9/16000 ≈ 1.555 rad, sin ≈ 0.9999, so the value is about 7999.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000));
                }
                try {
                    // At 16 samples per millisecond, a 1600-sample read sleeps 100 ms. Integer
                    // division means reads of fewer than 16 samples do not sleep.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Starts the activity the package manager gives as MAIN/LAUNCHER and waits until the app is quiet. */
    public AppHost launch() {
        // bringUp treats a launcher intent for the class already at the stack's base as a return
        // to the running task, so launching twice does not stack a second copy. -1 means no result
        // is expected.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        bringUp(launch, null, -1);
        settle();
        return this;
    }

    // ---------------------------------------------------------------- the page

    /** One page call on the current screen's page, e.g. {@code showToast("hello")}; returns its return value. */
    public String call(String line) {
        WebView view = currentWebView();
        if (view == null) {
            throw new IllegalStateException("no page on " + describe(top()));
        }
        // A one-element array so the receiver lambda can store the value; only the first confirmed
        // result is kept.
        final String[] returned = {null};
        // The receiver runs when the app completes the prompt. getResult is true only for a
        // confirm, so a cancel leaves null, which is reported as an empty "return: ".
        JsPromptResult result = new JsPromptResult(r -> {
            if (returned[0] == null && r.getResult()) {
                returned[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The page call reaches the app as a prompt whose message PageCall builds for the
        // iExoaAction bridge. The URL passed is the page's last recorded load, and the default
        // value is empty.
        chrome.onJsPrompt(view, pageUrls.get(view), PageCall.parse(line).promptMessage("iExoaAction"), "", result);
        // Reported before settle, so the return line comes ahead of the lines caused by the work
        // the call set off.
        event("return: " + (returned[0] == null ? "" : returned[0]));
        settle();
        return returned[0];
    }

    /**
     * The user taps the page's {@code <input type=file accept=ACCEPT>}: the engine asks the app for a file, and
     * what the app hands back is reported as "input: URI, ..." ("input: none" for nothing).
     */
    public void fileInput(final String accept) {
        // Calls the page's chrome client as the engine would for a file input. A null result from
        // the app is reported as "none"; otherwise the URIs are joined with commas.
        WebView view = currentWebView();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view,
                uris -> event("input: " + (uris == null ? "none" : TextUtils.join(", ", uris))),
                new WebChromeClient.FileChooserParams() {
                    // Single-file open mode, only the given accept type, no capture, and no title,
                    // filename hint or ready-made intent; the app has to build its own picker
                    // intent.
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[] {accept};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                });
        settle();
    }

    /** The WebView shown on the top screen (on a pager, the page in view). */
    public WebView currentWebView() {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        List<WebView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), WebView.class, views);
        for (WebView view : views) {
            // Robolectric's WebView measures 0 wide: the frame holding it tells whether it is in view
            if (((View) view.getParent()).getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        // If no frame is in view, falls back to the first WebView in tree order; returns null when
        // the screen has none.
        return views.isEmpty() ? null : views.get(0);
    }

    public String pageUrl(WebView view) {
        return pageUrls.get(view);
    }

    // ---------------------------------------------------------------- the user and the system

    public void back() {
        // Only delivers the press; if the screen finishes, finishActivities removes it during
        // settle.
        top().onBackPressed();
        settle();
    }

    public void home() {
        Screen screen = topScreen();
        // Only the top screen is stopped here, because bringUp already stopped the screens beneath
        // it.
        screen.controller.pause().stop();
        screen.stopped = true;
        background = true;
        event("home: the app is in the background");
        settle();
    }

    /** Starts one of the app's activities as another component would. */
    public void start(String className, String extrasJson) {
        // A name containing a dot is taken as a full class name; otherwise resolveClass finds it
        // among the app's declared activities. NEW_TASK is set because the start comes from
        // outside any activity, and a null caller means no result goes back.
        Intent intent = new Intent().setClassName(app, className.contains(".") ? className
                : resolveClass(className)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        putExtras(intent, extrasJson);
        bringUp(intent, null, -1);
        settle();
    }

    public void broadcast(String action, String extrasJson) {
        // setPackage keeps the broadcast to the app's own receivers.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        putExtras(intent, extrasJson);
        app.sendBroadcast(intent);
        settle();
    }

    /** Taps the Nth notification posted (from 1). */
    public void tapNotification(int n) throws Exception {
        // Counting starts at 1, in the shadow manager's order, which is the numbering
        // reportNotifications used while the list was unchanged. An n out of range throws from
        // List.get.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        PendingIntent contentIntent = all.get(n - 1).contentIntent;
        // Fires whatever the app put in the notification; the activities or broadcasts it starts
        // are picked up during settle.
        contentIntent.send();
        settle();
    }

    /** Taps the dialog button, list row or view showing text X or having id name X. */
    public void tap(String x) {
        // find looks in a showing dialog first, then the top screen. The lists are scrolled only
        // when nothing visible matches.
        View view = find(x);
        if (view == null) {
            view = scrollTo(x);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + x);
        }
        View row = view;
        // Walks up to the view sitting directly under an AdapterView, which is the list row. With
        // no AdapterView above, the walk stops where the parent is no longer a View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            // A row is clicked through performItemClick, so the list's item listener runs with the
            // row's position and id. The enabled check applies only to views outside lists.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (!view.isEnabled()) {
            event("disabled: " + x); // a disabled view takes no touch
        } else {
            view.performClick();
        }
        settle();
    }

    /** Swipes the pager in view: "left" (the finger moves left) brings the next page, "right" the previous. */
    public void swipe(String direction) {
        List<ViewPager> pagers = new ArrayList<>();
        collect(top().getWindow().getDecorView(), ViewPager.class, pagers);
        ViewPager pager = pagers.get(0);
        // For a pager 1000 wide, "left" drags from x 800 to 200 and "right" from 200 to 800,
        // across the vertical middle.
        float from = pager.getWidth() * ("left".equals(direction) ? 0.8f : 0.2f);
        float y = pager.getHeight() / 2f;
        drag(pager, from, y, pager.getWidth() - from, y);
        settle();
    }

    /** A finger goes down on the view at (x1, y1), moves to (x2, y2) in 100 ms, and lifts. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Event times are built from the down time rather than read from the clock. Ten moves come
        // 10 ms apart, each a tenth of the way; for example, x going 800→200 passes 740, 680 and
        // so on down to 200.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Pulls the container of the page in view down from its top, and lets go. */
    public void pull() {
        View view = currentWebView();
        // Climbs from the page in view to the nearest PtrFrameLayout above it; the page must sit
        // inside one.
        while (!(view instanceof PtrFrameLayout)) {
            view = (View) view.getParent();
        }
        PtrFrameLayout frame = (PtrFrameLayout) view;
        // Starts 10 px below the frame's top and pulls down 80% of its height.
        drag(frame, frame.getWidth() / 2f, 10, frame.getWidth() / 2f, 10 + frame.getHeight() * 0.8f);
        // Read right after the finger lifts, before settle runs the loopers, so it shows whether
        // the release alone started a refresh.
        boolean refreshing = frame.isRefreshing();
        event("pull: " + (refreshing ? "refreshing" : "no refresh"));
        settle();
        if (refreshing) {
            // the header shows at least its minimum loading time: the user watches it for up to two seconds
            long end = System.currentTimeMillis() + 2000;
            while (frame.isRefreshing() && System.currentTimeMillis() < end) {
                // Steps one looper slice at a time, so the end of the refresh is seen as it
                // happens. The loop stops when refreshing ends or after 2 s of real time.
                step();
            }
            event("pull: " + (frame.isRefreshing() ? "still refreshing" : "refresh ended"));
        }
    }

    /** The page's video goes fullscreen, as the engine does when the user taps its fullscreen button. */
    public void fullscreen() {
        WebView view = currentWebView();
        event("fullscreen: the page's video fills the screen");
        // The custom view is a blank View; when the app calls the callback to leave fullscreen,
        // "fullscreen: left" is reported.
        shadowOf(view).getWebChromeClient().onShowCustomView(new View(top()),
                () -> event("fullscreen: left"));
        settle();
    }

    /** Presses the view showing X for ms milliseconds, then lets go. */
    public void hold(String x, long ms) throws InterruptedException {
        // The press lands at (1, 1) in the view's own coordinates. Between down and up the loopers
        // run against real time, so timeouts the view posts on down, such as a long press, can
        // fire.
        View view = find(x);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(10);
        }
        long up = SystemClock.uptimeMillis();
        // The up event is stamped with the clock after the hold, so down-to-up covers about ms of
        // looper time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** Plays the other app that was started for a result: returns the file at path. */
    public void answer(String path) throws Exception {
        File file = new File(path);
        // a chooser: the user picks the app of its main intent
        Intent target = Intent.ACTION_CHOOSER.equals(externalIntent.getAction())
                ? externalIntent.getParcelableExtra(Intent.EXTRA_INTENT) : externalIntent;
        // A request that names EXTRA_OUTPUT, as a camera capture does, gets the file's bytes
        // written to that URI and no data intent. Otherwise the file's URI comes back as the
        // result's data.
        Uri output = target.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output != null) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream os = "file".equals(output.getScheme())
                         ? Files.newOutputStream(new File(output.getPath()).toPath())
                         : app.getContentResolver().openOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the copy.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        } else {
            data = new Intent().setData(Uri.fromFile(file));
        }
        finishExternal(Activity.RESULT_OK, data);
    }

    /** The device's GPS reports a position. */
    public void location(double latitude, double longitude) {
        // A 5 m fix stamped with both the wall clock and the looper's elapsed realtime, so code
        // that checks a fix's age sees it as fresh.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to whatever listeners the app has registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    public void cancel() {
        finishExternal(Activity.RESULT_CANCELED, null);
    }

    /** Plays "adb shell am crash": the system makes the app's main thread throw, and nothing in the app catches it. */
    public void crash() {
        // Tests run on the main looper's thread, so the current thread is the main thread. With no
        // handler of its own, the thread returns its ThreadGroup, which passes the exception to
        // the default handler: the app's, installed over the host's.
        Thread main = Thread.currentThread();
        main.getUncaughtExceptionHandler().uncaughtException(main, new RuntimeException("shell-induced crash"));
        settle();
    }

    /**
     * Precondition: an earlier for-result start to another app is pending. The pending pair is
     * cleared before the result is delivered, so the caller's onActivityResult can start another
     * for-result request, and that new request is kept.
     */
    private void finishExternal(int resultCode, Intent data) {
        if (externalIntent == null) {
            throw new IllegalStateException("no other app is waiting for an answer");
        }
        Activity caller = externalCaller;
        Intent request = externalIntent;
        externalCaller = null;
        externalIntent = null;
        shadowOf(caller).receiveResult(request, resultCode, data);
        settle();
    }

    // ---------------------------------------------------------------- what the screen shows

    public Activity top() {
        // The top screen's activity, or null when the stack is empty.
        Screen screen = topScreen();
        return screen == null ? null : screen.controller.get();
    }

    private Screen topScreen() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** activity, title text, URL loaded. */
    public String screen() {
        Activity activity = top();
        if (activity == null) {
            return "screen: none";
        }
        TextView title = activity.findViewById(com.mimelor.module.web.R.id.title);
        WebView view = currentWebView();
        return "screen: " + activity.getClass().getSimpleName()
                + (title != null && title.isShown() ? " | title: " + title.getText() : "")
                + (view != null ? " | url: " + pageUrls.get(view) : "");
    }

    public void printScreen() {
        event(screen());
    }

    // ---------------------------------------------------------------- the loop

    /** Runs the loopers and the host's part until the app is quiet. */
    public void settle() {
        // Quiet means 300 ms of real time with no busy step and no pool work. For example, if the
        // last busy step is at t = 0, settle returns at about t = 310 ms. After 30 s it returns
        // even if the app is still busy.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = step() | poolsBusy();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 300) {
                return;
            }
            try {
                // The 10 ms sleeps let pool threads progress and real time pass, and that real
                // time is what the next step feeds to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean step() {
        boolean busy = false;
        long real = System.currentTimeMillis();
        // Capped to 0–50 ms: after a 2 s blocking call the looper moves only 50 ms, and a clock
        // that went backwards gives 0.
        runMainLooper(Math.max(0, Math.min(50, real - lastClock)));
        lastClock = real;
        // Actions that change the app count as busy. Activities are started before finished ones
        // are removed, so a screen that starts another and then finishes has its successor pushed
        // first. The reports come last so they see this step's effects, and they never count as
        // busy.
        busy |= answerPermissions();
        busy |= playPages();
        busy |= startActivities();
        busy |= finishActivities();
        busy |= scrollPagers();
        reportToasts();
        reportDialogs();
        reportNotifications();
        updateTasks();
        return busy;
    }

    /**
     * Runs the main looper's tasks due within the next ms. On a phone the clock moves while tasks run, so an
     * animation that posts itself again at once (a Scroller reading the clock) ends; Robolectric's clock stands
     * still meanwhile, so here it moves on a millisecond every ten tasks.
     */
    private static void runMainLooper(long ms) {
        // getNextScheduledTaskTime is zero when nothing is scheduled. Tasks due by end run one at
        // a time, then the clock is moved the rest of the way to end. For example, with ms = 50
        // and 25 tasks run, the clock moves 2 ms during the run and 48 ms after it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        int ran = 0;
        for (Duration next = looper.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
            if (++ran % 10 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    private static boolean poolsBusy() {
        // Each shared pool is cast to ThreadPoolExecutor; a pool counts as busy while a worker is
        // running or a task is waiting in its queue.
        for (ExecutorService pool : new ExecutorService[] {ThreadPool.GENERAL_THREAD_POOL,
                ThreadPool.TIME_COST_THREAD_POOL, ThreadPool.PICTURE_THREAD_POOL}) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean answerPermissions() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        // Only the top screen's last request is looked at; an answered request object stays in the
        // map and is skipped on later steps.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || seenPermissionRequests.containsKey(request)) {
            return false;
        }
        seenPermissionRequests.put(request, true);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so in the allow case only
        // the grant is needed.
        int[] results = new int[request.requestedPermissions.length];
        if (allowPermissions) {
            // Granted before the callback, so checkSelfPermission inside the callback agrees with
            // the results passed.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        event("permissions " + (allowPermissions ? "allowed" : "denied") + ": "
                + String.join(", ", request.requestedPermissions));
        // Delivered straight to the activity with the request's own code, as the system dialog's
        // answer would be.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Reports each load; after a page load, the engine's callbacks: started, progress, finished. */
    private boolean playPages() {
        // Script loads, whether javascript: URLs or flagged loads, are reported as "js" lines with
        // their newlines folded into spaces. A load into a WebView other than the one in view is
        // tagged with its context's class. The bridge injection is reported as a fixed marker
        // instead of its text.
        List<RecordingWebView.Load> loads = RecordingWebView.take();
        for (RecordingWebView.Load load : loads) {
            String url = load.url;
            if (url.startsWith("javascript:") || load.script) {
                String script = url.startsWith("javascript:") ? url.substring("javascript:".length()) : url;
                event("js" + (load.view == currentWebView() ? "" : " (" + load.view.getContext().getClass().getSimpleName()
                        + ")") + ": " + (script.contains("window.iExoaAction={") ? "[bridge iExoaAction injected]"
                        : script.trim().replaceAll("\\s*\\n\\s*", " ")));
                continue;
            }
            // Recorded before the finishing check, so even a page loaded by a closing screen has
            // its URL tracked and reported.
            pageUrls.put(load.view, url);
            event("load: " + url);
            if (((Activity) load.view.getContext()).isFinishing()) {
                continue; // the screen is going: its page no longer loads
            }
            if (shadowOf(load.view).getWebViewClient() != null) {
                // The callback order is started, an error if the host is unreachable, progress
                // 100, then finished, so a failed load still completes as far as the app can tell.
                shadowOf(load.view).getWebViewClient().onPageStarted(load.view, url, null);
            }
            // Opens a real socket with a 3 s timeout, so the step blocks for as long as the
            // connect attempt takes.
            WebResourceError error = unreachable(url);
            if (error != null && shadowOf(load.view).getWebViewClient() != null) {
                event("load failed: " + error.getErrorCode() + " " + error.getDescription());
                shadowOf(load.view).getWebViewClient().onReceivedError(load.view,
                        new WebResourceRequestAdapter(url), error);
            }
            if (shadowOf(load.view).getWebChromeClient() != null) {
                shadowOf(load.view).getWebChromeClient().onProgressChanged(load.view, 100);
            }
            if (shadowOf(load.view).getWebViewClient() != null) {
                shadowOf(load.view).getWebViewClient().onPageFinished(load.view, url);
            }
        }
        return !loads.isEmpty();
    }

    /** The error a WebView reports for an http(s) page whose server can't be reached; null when it can. */
    private static WebResourceError unreachable(String url) {
        // Any scheme other than http or https counts as reachable. Otherwise a TCP connect to the
        // host is tried, and each connect failure is turned into a WebView error code with a net::
        // text.
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return null;
        }
        int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            return null;
        } catch (UnknownHostException e) {
            return new PageError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED");
        } catch (NoRouteToHostException e) {
            return new PageError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_ADDRESS_UNREACHABLE");
        } catch (ConnectException e) {
            return new PageError(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED");
        } catch (IOException e) {
            // Any other I/O failure, including the 3 s connect timeout, is reported as a timeout.
            return new PageError(WebViewClient.ERROR_TIMEOUT, "net::ERR_CONNECTION_TIMED_OUT");
        }
    }

    /**
     * Carries the code and description chosen in unreachable to onReceivedError.
     */
    private static class PageError extends WebResourceError {
        private final int code;
        private final String description;

        PageError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return code;
        }

        @Override
        public CharSequence getDescription() {
            return description;
        }
    }

    /** The page's own (main frame) request. */
    private static class WebResourceRequestAdapter implements WebResourceRequest {
        private final Uri url;

        WebResourceRequestAdapter(String url) {
            this.url = Uri.parse(url);
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }

    /** Robolectric draws no frames: the pagers' scrolling, a frame's computeScroll, moves on here. */
    private boolean scrollPagers() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        List<ViewPager> pagers = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), ViewPager.class, pagers);
        boolean busy = false;
        for (ViewPager pager : pagers) {
            int x = pager.getScrollX();
            pager.computeScroll();
            busy |= pager.getScrollX() != x;
        }
        return busy;
    }

    private boolean startActivities() {
        Activity activity = top();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // With no top screen, a throwaway activity's shadow is read; the starts it yields are
        // brought up with a null caller.
        ShadowActivity shadow = shadowOf(activity != null ? activity : Robolectric.buildActivity(Activity.class).get());
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            started.add(next);
        }
        // Emptied so the application-level record of the same starts does not pile up.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same starts, kept apart by Robolectric
        }
        // Reversed so the first start the shadow returned is brought up last and ends on top of
        // the stack.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult start : started) {
            Intent intent = start.intent;
            // Permission requests also arrive as for-result starts with this action; they are left
            // to answerPermissions.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                continue; // the permission dialog: answered by answerPermissions
            }
            ComponentName component = ownComponent(intent);
            if (component != null) {
                event("started: " + component.getShortClassName() + extras(intent));
                // The app's own activities are pushed onto the stack with the current top as the
                // caller, so a for-result start gets its result back.
                bringUp(intent.setComponent(component), activity, start.requestCode);
            } else {
                otherApps.add(intent);
                event("other app: " + describeIntent(intent)
                        + (start.requestCode >= 0 ? " (for a result: answer PATH | cancel)" : ""));
                // Only a for-result start waits for answer or cancel, and a later one replaces any
                // still pending.
                if (start.requestCode >= 0) {
                    externalCaller = activity;
                    externalIntent = intent;
                }
            }
        }
        return !started.isEmpty();
    }

    /**
     * An explicit component counts only if it is in the app's package. An implicit intent is
     * resolved through the package manager and counts only if it lands on one of the app's
     * activities; otherwise the result is null and the intent goes to otherApps.
     */
    private ComponentName ownComponent(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(app.getPackageName()) ? intent.getComponent() : null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void bringUp(Intent intent, Activity caller, int requestCode) {
        background = false;
        String className = intent.getComponent().getClassName();
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty()
                && stack.get(0).controller.get().getClass().getName().equals(className)) {
            // the launcher intent of a running app brings its task to the front
            Screen top = topScreen();
            if (top.stopped) {
                top.controller.restart().resume();
                top.stopped = false;
            }
            printScreen();
            return;
        }
        // Example: with stack A, B, C and a CLEAR_TOP intent for B, C is destroyed. With
        // SINGLE_TOP as well, B gets the intent through onNewIntent and resumes; otherwise B is
        // destroyed too and a new B is built above A.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass().getName().equals(className)) {
                    while (stack.size() > i + 1) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    Screen existing = stack.get(i);
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        if (existing.stopped) {
                            existing.controller.restart();
                            existing.stopped = false;
                        }
                        existing.controller.newIntent(intent).resume();
                        return;
                    }
                    destroy(stack.remove(i));
                    break;
                }
            }
        }
        // After a CLEAR_TOP, this is the screen left below the one that was cleared.
        Screen below = topScreen();
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        try {
            screen.controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(className), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // Caller and request are kept only for results, so finishActivities delivers nothing for
        // plain starts.
        if (requestCode >= 0) {
            screen.caller = caller;
            screen.requestIntent = intent;
        }
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private boolean finishActivities() {
        boolean busy = false;
        // Scans from the top down, so removing index i leaves the indices still to visit
        // unchanged. Any screen that is finishing or already destroyed is removed, wherever it
        // sits in the stack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            busy = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(screen);
            event("finished: " + activity.getClass().getSimpleName());
            if (screen.caller != null && !screen.caller.isDestroyed()) {
                // Passes the result code and intent the finished activity set, to a caller that is
                // still alive.
                shadowOf(screen.caller).receiveResult(screen.requestIntent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            Screen top = topScreen();
            // The screen below is resumed only when the removed screen was on top and the app is
            // in the foreground; a home press leaves it stopped.
            if (wasTop && top != null && !background) {
                if (top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                top.controller.resume();
                printScreen();
            }
        }
        return busy;
    }

    /**
     * Does nothing for an activity already destroyed; otherwise the screen is paused and stopped
     * first unless it is already stopped, so destroy always follows stop.
     */
    private void destroy(Screen screen) {
        Activity activity = screen.controller.get();
        if (activity.isDestroyed()) {
            return;
        }
        if (!screen.stopped) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
    }

    private void reportToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from the shadow's "text" field by reflection.
            event("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
    }

    private void reportDialogs() {
        // Only the latest dialog is looked at. It is reported once, while it shows, with title,
        // message and its visible buttons in positive, neutral, negative order; a dialog other
        // than an AlertDialog is reported by its class name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == dialogSeen || !dialog.isShowing()) {
            return;
        }
        dialogSeen = dialog;
        StringBuilder sb = new StringBuilder("dialog:");
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            sb.append(" ").append(shadowOf(alert).getTitle()).append(" / ").append(shadowOf(alert).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
                    AlertDialog.BUTTON_NEGATIVE}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    sb.append(" [").append(button.getText()).append("]");
                }
            }
        } else {
            sb.append(" ").append(dialog.getClass().getSimpleName());
        }
        event(sb.toString());
    }

    private void reportNotifications() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        for (Notification n : all) {
            // Each notification object is reported once. Its number is its position in the list at
            // the moment it is reported.
            if (!notificationsSeen.contains(n)) {
                notificationsSeen.add(n);
                event("notification " + (all.indexOf(n) + 1) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (" + alert(n) + ")");
            }
        }
    }

    /** How the phone alerts for a notification: its channel's sound and vibration (its defaults without one). */
    private String alert(Notification n) {
        // A notification with a channel uses the channel's sound and vibration; without one its
        // defaults bits decide. For example, no channel with DEFAULT_SOUND | DEFAULT_VIBRATE gives
        // "sound, vibrate".
        NotificationChannel channel = n.getChannelId() == null ? null
                : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotificationChannel(n.getChannelId());
        boolean sound = channel != null ? channel.getSound() != null : (n.defaults & Notification.DEFAULT_SOUND) != 0;
        boolean vibrate = channel != null ? channel.shouldVibrate() : (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
        return sound ? (vibrate ? "sound, vibrate" : "sound") : (vibrate ? "vibrate" : "silent");
    }

    /** What ActivityManager tells the app about the task on top. */
    private void updateTasks() {
        // Reports one task, with the top screen on top and stack[0] as its base, or none while in
        // the background or with no screen; the shadow's list is replaced on every step.
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity activity = top();
        if (activity != null && !background) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            tasks.add(task);
        }
        shadowOf(manager).setTasks(tasks);
    }

    // ---------------------------------------------------------------- helpers

    private View find(String x) {
        // A showing dialog is searched before the screen beneath it, because taps go to the
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View found = find(dialog.getWindow().getDecorView(), x);
            if (found != null) {
                return found;
            }
        }
        return top() == null ? null : find(top().getWindow().getDecorView(), x);
    }

    /** Scrolls the top screen's lists row by row, as a user would, until a row shows X. */
    private View scrollTo(String x) {
        // Each selection is followed by 20 ms of looper time so the list lays out the new rows;
        // only views inside the lists are searched.
        List<AbsListView> lists = new ArrayList<>();
        collect(top().getWindow().getDecorView(), AbsListView.class, lists);
        for (AbsListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                View found = find(list, x);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that skips subtrees not VISIBLE. A view matches on its exact text or on
     * its id's resource entry name, and the first match in tree order wins.
     */
    private View find(View view, String x) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && x.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view.getId() != View.NO_ID) {
            try {
                if (x.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (android.content.res.Resources.NotFoundException e) {
                // an id made in code
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), x);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pre-order walk, so the list holds matches in tree order, an outer match before the ones
     * nested inside it.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    private String resolveClass(String simpleName) {
        try {
            for (android.content.pm.ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // Matching on "." plus the name means "IndexActivity" finds com.x.IndexActivity
                // but not com.x.MainIndexActivity; the first declared match wins.
                if (info.name.endsWith("." + simpleName)) {
                    return info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no activity " + simpleName);
    }

    /**
     * Blank or null JSON adds nothing. Booleans, numbers (as int extras) and strings become typed
     * extras. IndexActivity's menu key is decoded into an ArrayList<MenuBean>, and any other array
     * or object goes in as its JSON text.
     */
    private static void putExtras(Intent intent, String extrasJson) {
        if (extrasJson == null || extrasJson.trim().isEmpty()) {
            return;
        }
        JsonObject extras = new Gson().fromJson(extrasJson, JsonObject.class);
        for (String key : extras.keySet()) {
            if (extras.get(key).isJsonPrimitive() && extras.get(key).getAsJsonPrimitive().isBoolean()) {
                intent.putExtra(key, extras.get(key).getAsBoolean());
            } else if (extras.get(key).isJsonPrimitive() && extras.get(key).getAsJsonPrimitive().isNumber()) {
                intent.putExtra(key, extras.get(key).getAsInt());
            } else if (extras.get(key).isJsonPrimitive()) {
                intent.putExtra(key, extras.get(key).getAsString());
            } else if (key.equals(IndexActivity.KEY_MAINMODULE)) {
                // IndexActivity's menu: a Serializable List<MenuBean>
                ArrayList<MenuBean> menu = new Gson().fromJson(extras.get(key),
                        new TypeToken<ArrayList<MenuBean>>() { }.getType());
                intent.putExtra(key, menu);
            } else {
                intent.putExtra(key, extras.get(key).toString());
            }
        }
    }

    private static String describe(Activity activity) {
        return activity == null ? "no screen" : activity.getClass().getSimpleName();
    }

    private static String describeIntent(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // A chooser is described with its title and, recursively, the intent it offers; any
            // other intent as action, data, type and extras.
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describeIntent(target);
        }
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getType() != null ? " type=" + intent.getType() : "") + extras(intent);
    }

    private static String extras(Intent intent) {
        if (intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : intent.getExtras().keySet()) {
            // " {" is two characters, so a comma goes in only after the first entry, giving for
            // example " {a=1, b=x}".
            sb.append(sb.length() > 2 ? ", " : "").append(key).append('=').append(intent.getExtras().get(key));
        }
        return sb.append('}').toString();
    }

    /** Fails unless the app has answered with this line. */
    public void expect(String line) {
        // On failure the message lists every event, so the log shows what the app did instead.
        if (!events.contains(line)) {
            throw new AssertionError("expected: " + line + "\nevents:\n" + String.join("\n", events));
        }
    }

    private void event(String line) {
        events.add(line);
        if (out != null) {
            out.println(line);
        }
    }
}
