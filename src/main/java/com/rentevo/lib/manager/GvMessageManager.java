/*
 * Singleton that posts a message record, tagged with the game id, to the server.
 */
package com.rentevo.lib.manager;

import android.net.Uri;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

public class GvMessageManager {
	private static GvMessageManager instance;

	public static GvMessageManager shared() {
		if (instance == null)
			instance = new GvMessageManager();
		return instance;
	}

	public void sendMessage(int what, String str, int arg1, int arg2) {
		// Blocks the calling thread for the request and ignores the reply; httpPost absorbs any
		// failure.
		GvUtils.httpPost("http://api.vendor.example/message/", "gid=" + GvProfileData.getGid() + "&what=" + what
				+ "&str=" + Uri.encode(str) + "&arg1=" + arg1 + "&arg2=" + arg2);
	}
}
