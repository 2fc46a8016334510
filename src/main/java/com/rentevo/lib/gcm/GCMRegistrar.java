/*
 * Starts GCM registration with Google Play services and records in the "GvLib" preferences whether
 * the push server has accepted the registration.
 */
package com.rentevo.lib.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GCMRegistrar {
	public static void register(Context context, String... senderIds) {
		// The pending intent identifies the calling app, and the sender ids are joined with
		// commas, so {"111", "222"} becomes "111,222".
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms")
				.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
				.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences("GvLib", Context.MODE_PRIVATE).getBoolean("gcm_on_server", false);
	}

	/**
	 * Package-private; in this package only GvGCMServer sets it, and only after a successful post.
	 */
	static void setRegisteredOnServer(Context context, boolean registered) {
		context.getSharedPreferences("GvLib", Context.MODE_PRIVATE).edit().putBoolean("gcm_on_server", registered).apply();
	}
}
