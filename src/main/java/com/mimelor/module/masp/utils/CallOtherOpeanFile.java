/*
 * Opens a file in another app. The MIME type comes from the file's extension, and the file is
 * exposed through a FileProvider whose authority is the package name plus .fileprovider, so that
 * authority must match the manifest entry. The intent grants the receiving app temporary read
 * access. getUri is static so other code can build the same content URI.
 */
package com.mimelor.module.masp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型调用其他应用打开文件；没有能打开的应用时抛出ActivityNotFoundException
 */
public class CallOtherOpeanFile {

    public void openFile(Context context, File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), type == null ? "*/*" : type);
        // NEW_TASK lets startActivity succeed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 交给其他应用的文件地址，经由清单里的FileProvider
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
