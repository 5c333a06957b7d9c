/*
 * Serves rows of the SQLite table glshare to other apps through one content URI, the KeyProvider
 * authority with the path key. onCreate creates the database helper that every other method uses.
 * Query, insert, update and delete each match the URI against the static matcher, reject anything
 * else with IllegalArgumentException, and then work on the whole table. The write methods notify
 * observers of the URI they were given.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {
    /**
     * Maps only the exact path key to code 1; key/7 or any other path gives NO_MATCH and is
     * rejected.
     */
    private static final UriMatcher uriMatcher;

    private SharingDbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delCount = 0;
        int match = KeyProvider.uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (match) {
            case 1:
                // Selection and its args go straight to SQLite; a null selection removes every
                // row.
                delCount = db.delete("glshare", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown or Invalid URI "
                        + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }
    
    @Override
    public String getType(Uri _uri) {
        // Unmatched URIs fall through the switch and return null rather than throwing.
        String type = null;
        switch (KeyProvider.uriMatcher.match(_uri)) {
            case 1:
                type = "vnd.android.cursor.dir/mt-key";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (KeyProvider.uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Invalid URI for insert");
        }
        SQLiteDatabase sqlDB = this.dbHelper.getWritableDatabase();
        long new_id = sqlDB.insert("glshare", null, values);
        // SQLite returns -1 on failure, so any id below 1 ends in SQLException; an id of 7 returns
        // the URI ending in /key/7.
        if (new_id > 0L) {
            Uri insert_uri = ContentUris.withAppendedId(uri, new_id);
            
            // Observers are notified on the base URI, not the row URI, which matches the
            // notification URI set on query cursors.
            getContext().getContentResolver().notifyChange(uri, null);
            return insert_uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new SharingDbHelper(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri _uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        
        queryBuilder.setTables("glshare");
        switch (KeyProvider.uriMatcher.match(_uri)) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        Cursor cursor = queryBuilder.query(this.dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor see changes that insert, update and delete report for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(),
                _uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int updateCount = 0;
        int match = KeyProvider.uriMatcher.match(uri);
        SQLiteDatabase sqlDB = this.dbHelper.getWritableDatabase();
        switch (match) {
            case 1:
                updateCount = sqlDB.update("glshare", values, selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    static {
        // The parsed content URI is not kept.
        Uri.parse("content://com.solsatra.android.GAND.GloftFIEF.KeyProvider/key");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.solsatra.android.GAND.GloftFIEF.KeyProvider",
                "key", 1);
    }
}
