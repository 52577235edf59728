// Stand-in for the headset's SystemUI notification provider (content://com.android.systemui/notification),
// over an in-memory SQLite table notification(_id, content).
package com.android.systemui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NotificationProvider extends ContentProvider {

    private static final String TABLE = "notification";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return mDb.delete(TABLE, null, null);
        }
        return mDb.delete(TABLE, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
