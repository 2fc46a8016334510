/*
 * Singleton that holds the user's push opt-in in the "GvLib" preferences. It defaults to true, and
 * GvNotificationManager drops notifications while it is false.
 */
package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class GvDataManager {
	private static GvDataManager instance;

	public static GvDataManager shared() {
		if (instance == null)
			instance = new GvDataManager();
		return instance;
	}

	public boolean isUserAcceptC2dm(Context context) {
		return prefs(context).getBoolean("accept_c2dm", true);
	}

	public void setUserAcceptC2dm(Context context, boolean accept) {
		prefs(context).edit().putBoolean("accept_c2dm", accept).apply();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("GvLib", Context.MODE_PRIVATE);
	}
}
