/*
 * Stores, deletes and lists download-file records in the shared database table described by
 * DownloadFileBean.Table. Each public operation takes LOCK and calls openWriteDB first, because
 * closeDB on any instance can null the shared handle. Writes turn a bean into column values, and
 * reads rebuild beans row by row from a cursor. queryAll and queryByType are fixed forms of the
 * general query method.
 */
package com.mimelor.module.web;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class DownLoadFileManager extends DatabaseManageBase {
    private static final String TABLE_NAME = DownloadFileBean.Table.T_NAME;

    public DownLoadFileManager(Context context, String appName) {
        super(context, appName);
        // Opens the handle at once so that later calls usually find it ready. Each operation still
        // reopens it if needed.
        openWriteDB();
    }

    /**
     * The id column is left out, so SQLite's AUTOINCREMENT assigns it on insert.
     */
    private ContentValues createContentValue(DownloadFileBean bean) {
        ContentValues values = new ContentValues();
        values.put(DownloadFileBean.Table.FIELD_NAME, bean.fileName);
        values.put(DownloadFileBean.Table.FIELD_CREATE_TIME, bean.createTime);
        values.put(DownloadFileBean.Table.FIELD_FILE_SIZE, bean.fileSize);
        values.put(DownloadFileBean.Table.FIELD_LOCAL_FILE_PATH, bean.localFilePath);
        values.put(DownloadFileBean.Table.FIELD_FILE_TYPE, bean.fileType);
        return values;
    }

    private DownloadFileBean createBean(Cursor cursor) {
        DownloadFileBean bean = new DownloadFileBean();
        // Columns are found by name through getColumnIndexOrThrow, so a missing column throws
        // rather than reading the wrong index.
        bean.id = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_ID));
        bean.fileName = cursor.getString(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_NAME));
        bean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_CREATE_TIME));
        bean.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_FILE_SIZE));
        bean.fileType = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_FILE_TYPE));
        bean.localFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadFileBean.Table.FIELD_LOCAL_FILE_PATH));
        return bean;
    }

    public long save(DownloadFileBean bean) {
        synchronized (LOCK) {
            openWriteDB();
            ContentValues values = createContentValue(bean);
            // Returns the new row id, or -1 if SQLiteDatabase.insert reports an error.
            return mDatabase.insert(TABLE_NAME, null, values);
        }
    }

    public void save(ArrayList<DownloadFileBean> list) {
        synchronized (LOCK) {
            openWriteDB();
            // All inserts commit together. Marking the transaction successful before
            // endTransaction is what makes it commit instead of roll back.
            mDatabase.beginTransaction();
            for (DownloadFileBean value : list) {
                ContentValues values = createContentValue(value);
                mDatabase.insert(TABLE_NAME, null, values);
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void deleteByFileName(String value) {
        synchronized (LOCK) {
            openWriteDB();
            // Removes every row whose name matches exactly, so duplicate names are all deleted.
            mDatabase.delete(TABLE_NAME, DownloadFileBean.Table.FIELD_NAME + "=?", new String[]{value});
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            openWriteDB();
            // A null where clause deletes every row in the table.
            mDatabase.delete(TABLE_NAME, null, null);
        }
    }

    public ArrayList<DownloadFileBean> queryAll() {
        // Newest records come first, ordered by the stored creation time.
        return query(null, null, DownloadFileBean.Table.FIELD_CREATE_TIME + " DESC");
    }

    public ArrayList<DownloadFileBean> query(String selection, String[] selectionArgs, String orderBy) {
        synchronized (LOCK) {
            openWriteDB();
            // The list is created only after the query returns, so a query that throws yields
            // null. A query with no rows yields an empty list.
            ArrayList<DownloadFileBean> list = null;
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(TABLE_NAME, null,
                        selection, selectionArgs, null, null, orderBy);
                list = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DownloadFileBean bean = createBean(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after an exception while building
                // beans, which returns the beans read so far.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public ArrayList<DownloadFileBean> queryByType(int type) {
        // The int is bound as text; for example, type 3 becomes the argument "3".
        return query(DownloadFileBean.Table.FIELD_FILE_TYPE + "=?", new String[]{type + ""}, null);
    }
}
