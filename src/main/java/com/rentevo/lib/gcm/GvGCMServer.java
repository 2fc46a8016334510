/*
 * Reports GCM registration and unregistration to the push server, and updates the stored
 * registered flag only when the post succeeds.
 */
package com.rentevo.lib.gcm;

import android.content.Context;
import android.net.Uri;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

public class GvGCMServer {
	public static void sendGcmRegistrationId(Context context, String registrationId) {
		if (post(context, "register", registrationId))
			GCMRegistrar.setRegisteredOnServer(context, true);
	}

	public static void sendGcmUnregistration(Context context, String registrationId) {
		if (post(context, "unregister", registrationId))
			GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean post(Context context, String path, String registrationId) {
		// Counts as success when httpPost returns a body, which happens only on HTTP 200 with no
		// exception; the registration id is percent-encoded.
		return GvUtils.httpPost("http://push.vendor.example/" + path + "/", "gid=" + GvProfileData.getGid() + "&uuid="
				+ GvUtils.getUUID(context) + "&regid=" + Uri.encode(registrationId)) != null;
	}
}
