/*
 * Base game activity that registers for GCM push on creation when that push type is configured,
 * and reports a game resume only after a real pause.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.profile.GvProfileData;

public class GvActivity extends Activity {
	protected Activity myActivity;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		// The push type must already be set in GvProfileData, which CircleManager.initialize does.
		if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_GCM)
			GCMRegistrar.register(this, GvProfileData.getGcmSenderIds());
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after creation has no pause before it, so onGameResume runs only when
		// returning from a pause.
		if (paused) {
			paused = false;
			onGameResume();
		}
	}

	public void onGameResume() {
	}

	public void onRentevoLogoEnd() {
	}

	public String getResolution() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, a 1080 by 1920 pixel screen gives "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public void requestAuthAndFinish() {
		finish();
	}
}
