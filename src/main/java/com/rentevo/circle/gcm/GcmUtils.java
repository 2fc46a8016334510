/*
 * Stores and reads the flag that turns off push toasts, in the same "Circle" preferences file as
 * the terms flag; it defaults to false, so toasts are shown.
 */
package com.rentevo.circle.gcm;

import android.content.Context;

public class GcmUtils {
	public static void setDisableToast(Context context, boolean disable) {
		context.getSharedPreferences("Circle", Context.MODE_PRIVATE).edit().putBoolean("disable_toast", disable).apply();
	}

	static boolean isDisableToast(Context context) {
		return context.getSharedPreferences("Circle", Context.MODE_PRIVATE).getBoolean("disable_toast", false);
	}
}
