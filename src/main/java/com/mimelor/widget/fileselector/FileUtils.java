/*
 * Turns a Uri from a picker into a file-system path. A file Uri gives its path directly. An
 * external-storage document is rebuilt from the volume and relative path in its id. A media
 * document becomes a query on a MediaStore collection by row id. Any other Uri is queried as it is
 * for its DATA column. The result is null when the query gives no cursor or no row.
 */
package com.mimelor.widget.fileselector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils
{
    /**
     * File path of a file Uri, a MediaStore Uri or a document of the external storage or media
     * documents providers; null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri)
    {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri))
        {
            // ids look like "primary:DCIM/a.jpg" or "image:42"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
            {
                // With "primary:DCIM/a.jpg" the result is the primary storage path plus
                // "/DCIM/a.jpg". Any other volume name is taken as a folder under /storage.
                String root = "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0];
                return root + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                // "image:42" queries the Images collection for _ID 42. Every type other than image
                // or video is looked up in the Audio collection.
                if ("image".equals(split[0]))
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0]))
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // The selection is set only for media documents. Other Uris are queried with no
                // selection, so the row comes from the Uri itself.
                selection = MediaStore.MediaColumns._ID + "=?";
                selectionArgs = new String[] {split[1]};
            }
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor != null)
        {
            // Only the first row's DATA value is read.
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
