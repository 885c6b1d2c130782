/*
 * Static file helpers that print failures and report them as false or null instead of throwing
 * checked exceptions. init stores the application context. getSdcardRootPath uses that context to
 * fall back to the app's files directory when external storage isn't mounted. Helpers that use
 * streams close them through IOUtil.close in finally blocks. The delete helpers recurse depth
 * first, so a directory is emptied before its own delete runs.
 */
package com.mimelor.exbase.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @Description 文件操作工具类，出错时只打印，不抛出受检异常
 */
public class FileUtil {
    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so holding it in a static
        // field does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取SD卡的根目录，例如：/storage/sdcard；没有SD卡时用应用的内部目录
     */
    public static String getSdcardRootPath() {
        // The fallback applies only after init and only while external storage is not mounted.
        // Before init, the external storage path is returned whatever its state.
        if (mContext != null && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return mContext.getFilesDir().getPath();
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeFolder(String path) {
        File dir = new File(path);
        // mkdir creates only the last path element, so this returns false when the parent
        // directory is missing.
        return dir.isDirectory() || dir.mkdir();
    }

    /**
     * 连同上级目录一起创建
     */
    public static boolean createFolderIfNotExist(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents. If a regular file already exists at the path, both
        // checks fail and the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件；目录连同其中的内容一起删除
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so recursion stops there and only
        // the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        // The children's delete results are ignored. The return value says only whether this path
        // itself was removed, which fails if any child is still inside.
        return file.delete();
    }

    /**
     * 递归删除目录下的所有内容，目录本身保留
     */
    public static void deleteFilesRecursion(String path) {
        // A missing path or a plain file has no listing, so nothing is deleted and the directory
        // itself is never touched.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
    }

    public static boolean moveFile(String srcPath, String desPath) {
        File des = new File(desPath);
        createFolderIfNotExist(des.getParent());
        // renameTo needs the target's folder to exist, which the line above ensures. An existing
        // file at the target is deleted first so the rename can take its place.
        des.delete();
        return new File(srcPath).renameTo(des);
    }

    public static boolean writeData(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            // Opens without append, so any existing content is replaced.
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    public static boolean saveObject(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            // obj and everything it references must be Serializable. Otherwise writeObject throws
            // and false is returned.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    /**
     * @return 读出的对象，失败时为null
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // The caller casts the result. A corrupt file or a class missing at runtime gives
            // null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.close(in);
        }
    }

    /**
     * @return 文件内容，失败时为null
     */
    public static byte[] readFileAsBytes(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // inputStreamToBytes already closes the stream. The close in finally repeats it, which
            // FileInputStream accepts without error.
            return IOUtil.inputStreamToBytes(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.close(in);
        }
    }
}
