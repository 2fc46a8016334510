/*
 * License gate that posts the profile and device id to the license server. On an answer of "1" it
 * starts the activity named in the profile; on any other answer it shows a toast. It finishes
 * itself in both cases.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

public class GvDrmActivity extends Activity {
	public void startGameActivity() {
		// This is the snapshot taken by makeProfileBundleData; before that call the bundle is
		// empty, so the numbers read as 0 and the component as null.
		final Bundle profile = GvProfileData.getProfileBundle();
		final String query = "gid=" + profile.getInt("gid") + "&company=" + profile.getByte("company") + "&sale_cd="
				+ profile.getByte("sale_cd") + "&corporation=" + profile.getByte("corporation") + "&membership="
				+ profile.getInt("membership") + "&udid=" + GvUtils.getUDID(this);
		// The request runs on a worker thread because Android refuses network access on the main
		// thread; the answer is handled back on the UI thread.
		new Thread(() -> {
			final String answer = GvUtils.httpPost("http://license.vendor.example/license/", query);
			runOnUiThread(() -> {
				// A null answer from a failed request also ends in the refusal branch.
				if ("1".equals(answer)) {
					startActivity(new Intent().setClassName(this, profile.getString("component")).putExtras(profile));
				} else {
					GvUtils.log("| License refused: " + answer);
					Toast.makeText(this, "This copy of the game is not licensed.", Toast.LENGTH_LONG).show();
				}
				finish();
			});
		}).start();
	}
}
