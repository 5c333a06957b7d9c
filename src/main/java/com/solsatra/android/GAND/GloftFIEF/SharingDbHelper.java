/*
 * Opens the SQLite database solsatra_sharing at schema version 1, with one table glshare whose
 * text key is the primary key and whose value must not be null; an upgrade drops the table,
 * discarding its rows.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SharingDbHelper extends SQLiteOpenHelper {
	public SharingDbHelper(Context ctx) {
		super(ctx, "solsatra_sharing", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table glshare (key text primary key, value text not null);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS glshare");
		db.execSQL("create table glshare (key text primary key, value text not null);");
	}
}
