/*
 * Resolves a content Uri to a filesystem path by running the lookup that matches the device's SDK
 * level. Below 19 it queries the MediaStore DATA column and reads the first row, and from 19 on it
 * hands off to FileUtils.getPath.
 */
package com.zxing.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.mimelor.widget.fileselector.FileUtils;

/** * 类描述：根据sdk版本获取 Uri的真实绝对路径 */
public class UriUtils {

    /**
     * Picks the lookup by SDK level: below 11 a direct resolver query, 11 to 18 a CursorLoader, 19
     * and up FileUtils.getPath. The cursor paths return null when no cursor comes back.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            return getRealPathFromUri_BelowApi11(context, uri);
        }
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            return getRealPathFromUri_Api11To18(context, uri);
        } else {
            return getRealPathFromUri_AboveApi19(context, uri);
        }
    }

    /**
     * Marks the method for level 19 and up, so lint accepts it being reached only from the KITKAT
     * branch of getRealPathFromUri.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    private static String getRealPathFromUri_Api11To18(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
        // Calling loadInBackground directly runs the query on the current thread, so this method
        // blocks until the cursor is ready.
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            // Only the first row is read. A cursor with no rows, or with no DATA column
            // (getColumnIndex gives -1), leaves filePath null.
            if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
            // The cursor is closed whether or not a path was found.
            cursor.close();
        }
        return filePath;
    }

    private static String getRealPathFromUri_BelowApi11(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Same lookup as the 11 to 18 branch, but it queries the ContentResolver directly.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
        }
        return filePath;
    }

}
