/*
 * Singleton that starts the SDK from the host activity. initialize reads manifest meta-data into
 * GvProfileData, registers for GCM, and sets up the live service, the overlay controller and two
 * full-screen news banners. It then holds the game behind a one-time terms dialog. Once the terms
 * are accepted, startGame fires the listener and shows the banners, and resume reaches the
 * listener only after that. Every other method uses the stored activity or listener, so initialize
 * must run first.
 */
package com.rentevo.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;

import com.rentevo.circle.view.GvViewController;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;

public class CircleManager {
	private static CircleManager instance;
	/**
	 * Public so the logo controller can reach it when the logo ends; null until initialize runs.
	 */
	public CircleListener listener;
	private Activity activity;
	/**
	 * Set by startGame and cleared by destroy, so resume never reaches the listener before the
	 * game has started.
	 */
	private boolean gameStarted;

	public static CircleManager shared() {
		if (instance == null)
			instance = new CircleManager();
		return instance;
	}

	public void initialize(Activity _activity, CircleListener _listener) {
		activity = _activity;
		listener = _listener;
		Bundle meta;
		// Meta-data comes from the application's manifest entry; a missing integer key reads as 0.
		try {
			meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so a lookup failure is treated as a fatal
			// state.
			throw new IllegalStateException(e);
		}
		GvProfileData.setGid(meta.getInt("rentevo_gid"));
		// Casting to byte keeps only the low eight bits, so a value above 127 wraps; for example,
		// 200 becomes -56.
		GvProfileData.setCompany((byte) meta.getInt("rentevo_company"));
		GvProfileData.setSale_cd((byte) meta.getInt("rentevo_sale_cd"));
		// String.valueOf turns an absent key into the text "null" rather than a null reference.
		GvProfileData.setCpiAppKey(String.valueOf(meta.get("rentevo_cpi_app_key")));
		GvProfileData.setGcmSenderIds(new String[] { String.valueOf(meta.get("rentevo_gcm_sender_id")) });
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
		// The sender ids must be stored first, because registration reads them back from
		// GvProfileData.
		GCMRegistrar.register(activity, GvProfileData.getGcmSenderIds());

		RentevoLive.shared().initialize(activity, GvProfileData.getGid(), GvProfileData.getSale_cd(), GvProfileData.getCompany(), 1);
		RentevoLive.shared().setVerificationInfo(GvUtils.getPhoneNumber(activity), GvUtils.getUDID(activity), GvUtils.getUUID(activity),
				GvUtils.getPhoneModel(), GvUtils.getOsVersion(), GvUtils.getLanguage(activity), GvUtils.getCarrierName(activity));
		RentevoLive.shared().checkLogin();

		// Creates the overlay layer that addCircleViewToContentView attaches later, so it must
		// come before that call.
		GvViewController.shared().initialize(activity);
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The app id is the gid followed by the company and the sale code as two digits each; gid
		// 1234, company 3 and sale code 7 give "12340307".
		GvNews.connect(activity, GvProfileData.getGid() + String.format("%02d%02d", GvProfileData.getCompany(), GvProfileData.getSale_cd()), version(), "1", metrics.widthPixels + "x" + metrics.heightPixels);
		// Type 2 makes the banner full height and place 0 pins it to the top; the tags are only
		// registered here and are shown in startGame.
		GvNews.addNewsBanner(activity, "FULL_1", 2, 0);
		GvNews.addNewsBanner(activity, "FULL_2", 2, 0);
		// Banner link taps are handed to the listener instead of loading inside the banner.
		GvNews.clickListener = url -> listener.onCircleNewsClickEvent(url);
		requestRentevoAuthAndTerms();
	}

	public void requestRentevoAuthAndTerms() {
		// The acceptance flag persists across launches, so the dialog appears only until the user
		// has accepted once.
		final SharedPreferences prefs = activity.getSharedPreferences("Circle", Context.MODE_PRIVATE);
		if (prefs.getBoolean("terms_accepted", false)) {
			startGame();
			return;
		}
		// The dialog can't be cancelled, so only its two buttons close it; declining finishes the
		// activity and stores nothing, so the next initialize asks again.
		new AlertDialog.Builder(activity).setTitle("Terms of Service")
				.setMessage("Do you accept the terms of service and the privacy policy?")
				.setCancelable(false)
				.setPositiveButton("Accept", (dialog, which) -> {
					prefs.edit().putBoolean("terms_accepted", true).apply();
					startGame();
				})
				.setNegativeButton("Decline", (dialog, which) -> activity.finish())
				.show();
	}

	/**
	 * FULL_1 is shown after FULL_2, so it is added to the content view last and sits on top of
	 * FULL_2.
	 */
	private void startGame() {
		gameStarted = true;
		listener.onCircleGameStart();
		GvNews.showNewsBanner("FULL_2");
		GvNews.showNewsBanner("FULL_1");
	}

	/**
	 * Returns "1.0.0" when the package info lookup fails.
	 */
	private String version() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0.0";
		}
	}

	/**
	 * A view may have only one parent, so the layer is detached from any earlier parent before it
	 * is added full size to the current activity; this lets the method be called again.
	 */
	public void addCircleViewToContentView() {
		ViewGroup layer = GvViewController.shared().layer;
		if (layer.getParent() != null)
			((ViewGroup) layer.getParent()).removeView(layer);
		activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public Activity getCurrentActivity() {
		return activity;
	}

	public void start() {
		RentevoGift.startSession();
	}

	public void stop() {
		RentevoGift.endSession();
	}

	public void pause() {
		GvUtils.log("| Circle pause");
	}

	public void resume() {
		if (gameStarted)
			listener.onCircleGameResume();
	}

	public boolean isCircleNewsBannerVisible(String tag) {
		return GvNews.isNewsBannerVisible(tag);
	}

	public void hideCircleNewsBanner(String tag) {
		GvNews.hideNewsBanner(tag);
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		GvUtils.log("| Circle activity result " + requestCode + " : " + resultCode);
	}

	/**
	 * Removes every shown banner and clears the started flag, so resume does nothing until
	 * startGame runs again.
	 */
	public void destroy() {
		GvNews.hideAllNewsBanners();
		gameStarted = false;
	}

	/**
	 * Ends the app's own process at once, without the normal activity shutdown.
	 */
	public void killProcess() {
		Process.killProcess(Process.myPid());
	}
}
