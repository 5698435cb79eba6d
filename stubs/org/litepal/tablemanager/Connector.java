/*
 * Stand-in for LitePal's Connector: opens the one SQLite database that the DataSupport
 * replacement stores its tables in.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

public class Connector {
	private static final String DB_NAME = "litepal.db";
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	/** The database of the context that LitePal was last handed. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null || helperContext != LitePal.getContext()) {
			helperContext = LitePal.getContext();
			helper = new SQLiteOpenHelper(helperContext, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}
}
