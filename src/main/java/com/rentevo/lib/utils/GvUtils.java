/*
 * Static helpers for debug logging, device identifiers, local push scheduling and a small HTTP
 * POST client. The telephony and settings getters pass through nonNull, so they return text
 * instead of null. The install UUID is kept in the "GvLib" preferences. Local pushes are alarms
 * that fire LocalPushReceiver, which hands the scheduled extras to GvNotificationManager.
 */
package com.rentevo.lib.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.lib.notification.GvNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class GvUtils {
	/**
	 * Off by default, so log writes nothing until setDebugLogEnable(true) is called.
	 */
	private static boolean debugLog;

	public static void setDebugLogEnable(boolean enable) {
		debugLog = enable;
	}

	public static void log(String msg) {
		if (debugLog)
			Log.d("GvLib", msg);
	}

	public static String getPhoneNumber(Context context) {
		try {
			// Reading the number needs a phone permission; without it, the SecurityException is
			// caught and an empty result is returned.
			return nonNull(telephony(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getUDID(Context context) {
		return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getUUID(Context context) {
		// Created on the first call and stored, so later calls return the same id until the app's
		// data is cleared; apply writes in the background, but the value is returned at once.
		SharedPreferences prefs = context.getSharedPreferences("GvLib", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static String getCarrierName(Context context) {
		return nonNull(telephony(context).getNetworkOperatorName());
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return nonNull(wifi.getConnectionInfo().getMacAddress());
	}

	public static void setLocalPushNotification(Context context, int pushId, String title, String sender, String message, String callbackUrl, int seconds) {
		Intent intent = new Intent(context, LocalPushReceiver.class).putExtra("notiId", pushId).putExtra("title", title)
				.putExtra("sender", sender).putExtra("msg", message).putExtra("url", callbackUrl);
		// Multiplying by 1000L keeps the arithmetic in long: with int, 3,000,000 seconds would
		// give 3,000,000,000 ms and overflow. pushId is both the alarm's request code and, through
		// notiId, the notification id.
		alarm(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pending(context, pushId, intent));
	}

	public static void cancelLocalPushNotification(Context context, int pushId) {
		// Pending intents match on component and request code, not on extras, so this bare intent
		// finds the alarm set for pushId; the shown notification with that id is cancelled too.
		alarm(context).cancel(pending(context, pushId, new Intent(context, LocalPushReceiver.class)));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(pushId);
	}

	public static String httpPost(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 10 seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			// Any status other than 200 gives null, as does any exception below, so every failure
			// reaches the caller as null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(result);
			}
			// The body is decoded as UTF-8 and trimmed, so a reply of "1\n" compares equal to "1".
			return result.toString("UTF-8").trim();
		} catch (Exception e) {
			log("| httpPost " + url + " : " + e);
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static AlarmManager alarm(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, int pushId, Intent intent) {
		return PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public static class LocalPushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A local push carries no icon or sound, so the app icon and the default sound are
			// added before it is shown.
			intent.putExtra("iconId", context.getApplicationInfo().icon).putExtra("soundUri", "default");
			GvNotificationManager.shared().showNotification(context, intent, null);
		}
	}
}
