/*
 * SQLiteOpenHelper that runs one caller-supplied SQL statement when the database file is first
 * created, and does nothing on a version change.
 */
package com.mimelor.widget.exwebview.jsmethod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JSDataBaseOpenHelper extends SQLiteOpenHelper {
    private String mSqlCreateTable;

    public JSDataBaseOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public JSDataBaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String sql) {
        super(context, name, factory, version);
        mSqlCreateTable = sql;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not yet exist, so changing
        // the SQL has no effect on an existing file.
        db.execSQL(mSqlCreateTable);
    }

    /**
     * A higher version reaches here but alters nothing, so the schema stays as first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
