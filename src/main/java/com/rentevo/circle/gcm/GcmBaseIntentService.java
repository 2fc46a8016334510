/*
 * Game-side GCM service layer. It reports registration changes to the push server, recognises its
 * own pushes by sender, and shows a push as a notification plus an optional toast. Subclasses
 * supply onMessage and the one-argument onError.
 */
package com.rentevo.circle.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.rentevo.lib.gcm.GCMBaseIntentService;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.notification.GvNotificationManager;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Arrays;

public abstract class GcmBaseIntentService extends GCMBaseIntentService {
	protected abstract void onError(String errorId);

	@Override
	protected void onError(Context context, String errorId) {
		onError(errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GvGCMServer.sendGcmRegistrationId(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Unregistration is sent only when an earlier registration was recorded as reaching the
		// server.
		if (GCMRegistrar.isRegisteredOnServer(context))
			GvGCMServer.sendGcmUnregistration(context, registrationId);
	}

	protected boolean isRentevoPush(Intent intent) {
		// True only when the message's "from" extra matches one of the configured sender ids.
		return Arrays.asList(GvProfileData.getGcmSenderIds()).contains(intent.getStringExtra("from"));
	}

	protected void generateNotification(final Context context, final Intent intent) {
		GvNotificationManager.shared().showNotification(context, intent, null);
		// The service handles intents off the main thread, so the toast is posted to the main
		// looper; the toast flag in the "Circle" file can turn it off.
		if (!GcmUtils.isDisableToast(context))
			new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show());
	}
}
