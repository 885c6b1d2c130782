/*
 * Tests the web view's chrome and view clients and its setup through an AppHost that each test
 * launches itself. The file input tests open the chooser with host.fileInput and complete it with
 * host.answer or with captureWith(), which plays the chosen app and returns a result to the top
 * activity; assertCaptured() and last() then read the last event. Other tests call the clients'
 * callbacks directly for bridge prompts, plain prompts, geolocation and certificate errors, and
 * answer the dialogs that result. The last three tests check settings on views built directly.
 */
package com.mimelor.widget.exwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mimelor.webapp.host.AppHost;
import com.mimelor.widget.fileselector.ui.FileSelectIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExWebChromeClientTest {

    private static String last(AppHost host) {
        // Throws if no event has been recorded yet.
        return host.events.get(host.events.size() - 1);
    }

    @Test
    public void fileInputGetsThePickedFile() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File doc = new File(host.app.getCacheDir(), "doc.pdf");
        // One byte is enough for the file to exist when it is given as the answer.
        Files.write(doc.toPath(), new byte[] {1});

        host.fileInput("");
        assertTrue(last(host), last(host).startsWith(
                "other app: chooser \"文件选择方式\" for android.intent.action.GET_CONTENT type=*/*"));
        // Answering with a path is expected to deliver that file's file: Uri to the input.
        host.answer(doc.getPath());

        assertEquals("input: " + Uri.fromFile(doc), last(host));
    }

    @Test
    public void cameraInputGetsThePhotoTakenIntoTheCaptureFolder() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File photo = new File(host.app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        // A camera capture hint is expected to open a chooser for IMAGE_CAPTURE whose output is a
        // content Uri of the app's file provider.
        host.fileInput("image/*;capture=camera");
        assertTrue(last(host), last(host).startsWith(
                "other app: chooser \"文件选择方式\" for android.media.action.IMAGE_CAPTURE {output=content://com.mimelor.webapp.fileprovider/"));
        host.answer(photo.getPath());

        String input = last(host);
        assertTrue(input, input.startsWith("input: file://"));
        // The photo is expected in the capture folder with the answered file's bytes.
        File taken = new File(Uri.parse(input.substring("input: ".length())).getPath());
        assertEquals(new File(FileSelectIndexActivity.DEFAULT_CAPTURE_FILE_DIRECTORY), taken.getParentFile());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(taken.toPath()));
    }

    /** The user picks the app of ACTION in the chooser; it writes {1, 2, 3} to its output and returns DATA. */
    private static void captureWith(AppHost host, String action, Intent data) throws Exception {
        // The last intent sent to another app is taken as the chooser. Its offer is its main
        // intent plus any initial intents.
        Intent chooser = host.otherApps.get(host.otherApps.size() - 1);
        List<Parcelable> offered = new ArrayList<>();
        offered.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        if (chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS) != null) {
            offered.addAll(Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        }
        // Only apps whose action matches get {1, 2, 3} written to their EXTRA_OUTPUT Uri; an
        // action such as "none" writes nothing.
        for (Parcelable app : offered) {
            if (action.equals(((Intent) app).getAction())) {
                Uri output = ((Intent) app).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream os = host.app.getContentResolver().openOutputStream(output)) {
                    os.write(new byte[] {1, 2, 3});
                }
            }
        }
        // The result is delivered for the chooser intent itself, then the host settles so the page
        // gets its input.
        shadowOf(host.top()).receiveResult(chooser, Activity.RESULT_OK, data);
        host.settle();
    }

    private static void assertCaptured(AppHost host, String extension) throws Exception {
        String input = last(host);
        // The input must be a file: Uri with the given extension whose file holds the bytes that
        // captureWith wrote.
        assertTrue(input, input.startsWith("input: file://") && input.endsWith(extension));
        File taken = new File(Uri.parse(input.substring("input: ".length())).getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(taken.toPath()));
    }

    @Test
    public void anyFileInputGetsWhatTheRecorderChosenInTheChooserWrote() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        host.fileInput("");
        // With null data, the file the recorder wrote must still be reported, with .mp3.
        captureWith(host, MediaStore.Audio.Media.RECORD_SOUND_ACTION, null);
        assertCaptured(host, ".mp3");
    }

    @Test
    public void cameraInputGetsThePhotoAlsoWhenTheCameraReturnsAnIntentWithoutData() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        host.fileInput("image/*;capture=camera");
        // An empty Intent without data stands for a camera that reports no Uri; the written photo
        // is still expected as .jpeg.
        captureWith(host, MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        assertCaptured(host, ".jpeg");
    }

    @Test
    public void fileInputGetsTheContentUriOfAPickerThatGivesNoPath() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        host.fileInput("");
        Uri picked = Uri.parse("content://com.example.files/document/1");
        // No app matches "none", so nothing is written and the picker's content Uri is expected as
        // given.
        captureWith(host, "none", new Intent().setData(picked));
        assertEquals("input: " + picked, last(host));
    }

    @Test
    public void bridgedCallLeavesItsPromptConfirmed() {
        AppHost host = new AppHost(true, null).launch();
        WebView view = host.currentWebView();
        // The no-op listener lets the result be built outside a real WebView; its state is read
        // through ShadowJsResult.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The message follows the CallJava: form that PageCall builds. The prompt must end
        // confirmed, not cancelled.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, host.pageUrl(view),
                "CallJava:{\"obj\":\"iExoaAction\",\"func\":\"showToast\",\"args\":[\"hello\"]}", "", result);
        assertTrue(result.getResult());
        assertFalse(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
    }

    @Test
    public void pagePromptClosedWithBackIsCancelled() {
        AppHost host = new AppHost(true, null).launch();
        WebView view = host.currentWebView();
        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt without the CallJava: prefix opens a dialog; pressing back on it is expected to
        // cancel the result.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, host.pageUrl(view), "名字？", "", result);
        ShadowDialog.getLatestDialog().onBackPressed();
        host.settle();
        assertTrue(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
    }

    @Test
    public void pageLocationIsAskedForAndNotRemembered() {
        AppHost host = new AppHost(true, null).launch();
        WebView view = host.currentWebView();
        List<Boolean> answers = new ArrayList<>();
        // The callback records allow and then retain. Nothing may be answered before the dialog is
        // tapped; OK gives allow true and retain false.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8686",
                (origin, allow, retain) -> answers.addAll(Arrays.asList(allow, retain)));
        host.settle();
        assertEquals(new ArrayList<>(), answers);

        host.tap("OK");
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void invalidCertificateIsNeverProceededWith() {
        AppHost host = new AppHost(true, null).launch();
        List<String> answers = new ArrayList<>();
        // The handler records which of proceed or cancel is called; the error itself is null.
        new ExWebViewClient() { }.onReceivedSslError(host.currentWebView(), new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        host.settle();
        // The expected dialog has an empty title and offers only cancel.
        assertEquals("dialog:  / 网站证书未验证，无法继续访问。 [cancel]", last(host));

        host.tap("cancel");
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void viewBuiltWithOnlyAContextIsSetUp() {
        AppHost host = new AppHost(true, null).launch();
        ExWebView view = new ExWebView(host.top());
        // A view built with only a context must still pass the cache mode through to its settings.
        view.setCacheMode(WebSettings.LOAD_NO_CACHE);
        assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
    }

    @Test
    public void filePagesAndHttpsPagesKeepToTheirOwnContent() {
        WebSettings settings = new AppHost(true, null).launch().currentWebView().getSettings();
        // File pages get no universal access, and mixed content is never allowed.
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    @Test
    public void systemInterfacesAreRemovedFromTheWebView() {
        AppHost host = new AppHost(true, null).launch();
        // Each getSettings call first adds an interface named accessibility through the shadow.
        // The test expects that name to be gone once construction ends.
        ExWebView view = new ExWebView(host.top(), "") {
            @Override
            public WebSettings getSettings() { // the system's interface, there before the view sets itself up
                ReflectionHelpers.callInstanceMethod(Shadow.extract(this), "addJavascriptInterface",
                        ClassParameter.from(Object.class, new Object()), ClassParameter.from(String.class, "accessibility"));
                return super.getSettings();
            }
        };
        assertNull(shadowOf(view).getJavascriptInterface("accessibility"));
    }
}
