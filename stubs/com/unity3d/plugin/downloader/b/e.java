/* Stand-in for the Unity downloader's logging setting, as far as RequestInterceptor uses it. */
package com.unity3d.plugin.downloader.b;

import android.util.Log;

public class e {
	private final boolean logging;

	public e(boolean logging) {
		this.logging = logging;
	}

	static boolean access$1100(e setting) {
		return setting.logging;
	}

	static void access$1000(e setting, String line) {
		Log.d("Downloader", line);
	}
}
