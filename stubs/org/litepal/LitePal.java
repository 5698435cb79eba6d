/*
 * Stand-in for LitePal (org.litepal), which no registry reachable here serves: the entry point
 * that hands the replacement its Context. Rows are stored in Android's SQLite, see DataSupport.
 */
package org.litepal;

import android.content.Context;

public class LitePal {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("LitePal.initialize(Context) has not been called");
		}
		return context;
	}
}
