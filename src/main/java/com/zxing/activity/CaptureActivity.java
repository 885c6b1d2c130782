/*
 * Reads a barcode from an image chosen in a picker rather than from the camera. The path to the
 * decode is: a picker request, then the Uri is resolved to a file path, then the file is loaded as
 * a bitmap and its pixels go to ZXing, then the activity finishes. Only a successful decode sets
 * RESULT_OK.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mimelor.webapp.R;
import com.zxing.utils.UriUtils;

/**
 * 扫码: 让用户选一张图片, 识别其中的条码, 以 RESULT_OK 和 "BARCODE_RESULT" 返回文字.
 * 没有识别到时提示并取消.
 */
public class CaptureActivity extends Activity {
    /**
     * onActivityResult does not check the request code, because this is the only request made.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时选图界面已经打开
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // The returned Uri is resolved to a file path before decoding, because
            // BitmapFactory.decodeFile reads from a path.
            String text = decode(UriUtils.getRealPathFromUri(this, data.getData()));
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("BARCODE_RESULT", text));
            } else {
                // This toast shows only when an image was picked but nothing was decoded. A
                // cancelled pick finishes without any message.
                Toast.makeText(this, R.string.capture_no_barcode, Toast.LENGTH_SHORT).show();
            }
        }
        // The activity finishes in every branch. Without setResult, the caller gets
        // RESULT_CANCELED.
        finish();
    }

    // 图片不能读或没有条码时返回 null
    private String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel; an image of 1000 by 800 pixels fills 800,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries each barcode format it supports.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
