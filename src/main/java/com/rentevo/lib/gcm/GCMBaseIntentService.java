/*
 * IntentService that routes GCM broadcasts to subclass hooks on its worker thread. Registration
 * results go to onRegistered, onUnregistered or onError, and received messages go to onMessage or
 * onDeletedMessages.
 */
package com.rentevo.lib.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rentevo.lib.profile.GvProfileData;

public abstract class GCMBaseIntentService extends IntentService {
	public GCMBaseIntentService(String... senderIds) {
		// The worker thread is named "GCMIntentService".
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			// A registration id takes precedence over an unregistration, and the error is examined
			// only when neither is present. SERVICE_NOT_AVAILABLE, when judged recoverable, is
			// retried by registering again with the stored sender ids; every other error, or a
			// declined retry, goes to onError.
			if (intent.hasExtra("registration_id"))
				onRegistered(this, intent.getStringExtra("registration_id"));
			else if (intent.hasExtra("unregistered"))
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(this, error))
				onError(this, error);
			else
				GCMRegistrar.register(this, GvProfileData.getGcmSenderIds());
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// A deleted_messages notice carries the number of dropped messages instead of a
			// payload.
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
			else
				onMessage(this, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Returning true makes SERVICE_NOT_AVAILABLE trigger a new registration; overriding it to
	 * return false sends that error to onError.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
