/*
 * Keeps one SQLite open helper and one database handle that every instance and subclass shares
 * through static fields guarded by LOCK. The constructor builds the helper once with the
 * download-file table schema. openWriteDB then gets the writable handle lazily, and closeDB
 * releases it so that a later call opens it again.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mimelor.exbase.utils.MD5Util;
import com.mimelor.widget.exwebview.jsmethod.db.JSDataBaseOpenHelper;

public class DatabaseManageBase {
    /**
     * A zero-length array that serves only as the monitor for helper creation and, in subclasses,
     * for each database operation.
     */
    protected static final byte[] LOCK = new byte[0];

    protected static JSDataBaseOpenHelper mDBOpenHelper;
    protected static SQLiteDatabase mDatabase;

    public static final int DB_VERSITION = 1; // 数据库版本
    public static final String APP_NAME = "webapp";

    protected DatabaseManageBase(Context context, String appName) {
        synchronized (LOCK) {
            // Only the first construction builds the helper. Later constructions reuse it,
            // whatever appName they pass.
            if (mDBOpenHelper == null) {
                String dbPath = "db_" + APP_NAME + "_" + MD5Util.encode(appName);
                mDBOpenHelper = new JSDataBaseOpenHelper(context, dbPath, null, DB_VERSITION,
                        DownloadFileBean.Table.generateTableSql());
            }
        }
    }

    /**
     * 可写数据库
     */
    protected void openWriteDB() {
        if (mDatabase == null) {
            try {
                mDatabase = mDBOpenHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // This closes the static handle shared by every instance, not just this one. The helper
        // stays, so the next operation of any instance opens the database again.
        Log.d("luok", "close db...");
        try {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
                mDatabase = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
