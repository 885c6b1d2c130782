/*
 * Wraps a JSDataBaseOpenHelper and holds at most one writable SQLiteDatabase: openWriteDB opens it
 * on first need and reuses it after that, and closeDB closes it and drops the helper.
 */
package com.mimelor.widget.exwebview.jsmethod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class JSDatabaseManager {
    private static JSDatabaseManager instance;
    protected static final byte[] LOCK = new byte[0];
    public SQLiteDatabase mDatabase;
    protected JSDataBaseOpenHelper mDBOpenHelper;

    /**
     * Building the helper does not open the file; that waits for openWriteDB.
     */
    public JSDatabaseManager(Context context, String name, int version, String sqlCreateTable) {
        synchronized (LOCK) {
            mDBOpenHelper = new JSDataBaseOpenHelper(context, name, null, version, sqlCreateTable);
        }
    }

    public void openWriteDB() {
        if (mDatabase == null) {
            mDatabase = mDBOpenHelper.getWritableDatabase();
        }
    }

    public void closeDB() {
        try {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
                mDatabase = null;
            }
        } catch (Exception e) {

        } finally {
            // Runs even if close throws, so a manager is not reopened after a successful closeDB,
            // because openWriteDB would then call a null helper.
            mDBOpenHelper = null;
        }
    }
}
