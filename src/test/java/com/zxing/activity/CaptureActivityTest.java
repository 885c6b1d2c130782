/*
 * Tests scanning a code from a picture: picture writes a 300 by 300 PNG with a QR code of the
 * given text, or an all-white one for null. After scanBarCode the host is asked for an image and
 * answered with that file's path; a readable code sends its text to the page's callback, while a
 * blank picture gives a toast and no answer.
 */
package com.zxing.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimelor.webapp.activity.LoginActivity;
import com.mimelor.webapp.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A PNG picture of the QR code of text, or a plain white one for null. */
    private static File picture(File dir, String text) throws Exception {
        // A white 300 by 300 bitmap; the encoder is asked for the same size, so matrix and bitmap
        // points match one to one.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // Named qr.png or blank.png after what it holds.
        File file = new File(dir, (text == null ? "blank" : "qr") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the black and white pixels stay exact for the scanner.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void scanningAPictureOfAQrCodeAnswersThePageWithItsText() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        // The text holds slashes and quotes to check how the answer is escaped.
        File qr = picture(host.app.getCacheDir(), "http://example.com/?a=\"b\"");

        host.call("scanBarCode(\"t1\", function got(tag, code) {})");
        // Scanning starts by asking another app for an image, expecting a path or a cancel as
        // answer.
        assertTrue(host.events.toString(), host.events.contains(
                "other app: android.intent.action.GET_CONTENT type=image/* (for a result: answer PATH | cancel)"));
        host.answer(qr.getPath());

        assertTrue(host.top() instanceof LoginActivity);
        // The text arrives as an escaped JSON string: each slash becomes \/ and each quote \", so
        // a="b" reads a=\"b\".
        assertTrue(host.events.toString(), host.events.contains("js: got(\"t1\",\"http:\\/\\/example.com\\/?a=\\\"b\\\"\")"));
    }

    @Test
    public void aPictureWithNoCodeShowsTheToastAndLeavesThePageUnanswered() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File blank = picture(host.app.getCacheDir(), null);

        host.call("scanBarCode(\"t1\", function got(tag, code) {})");
        // A picture without a code gives a toast, no answer reaches the page, and the login page
        // stays on top.
        host.answer(blank.getPath());

        assertTrue(host.events.contains("toast: 未识别到二维码"));
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.events.stream().noneMatch(e -> e.startsWith("js: got(")));
    }
}
