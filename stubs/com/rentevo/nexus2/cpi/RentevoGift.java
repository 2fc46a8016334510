/* Stand-in for the gift/offerwall ad service: keeps its connect values and answers from them. */
package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RentevoGift {
	private static Activity activity;
	private static String appKey;
	private static int gid, saleCd, company, confirmType;
	private static boolean session;
	private static ImageButton offerButton;
	private static RentevoGiftListener listener;

	public static void connect(Activity _activity, String _appKey, int _gid, int _saleCd, int _company) {
		activity = _activity;
		appKey = _appKey;
		gid = _gid;
		saleCd = _saleCd;
		company = _company;
		GiftData.isOfferwallEnabled = true;
	}

	public static void setOfferwallButton(ImageButton button) {
		offerButton = button;
		button.setOnClickListener(v -> requestOffer());
	}

	public static void showOfferButton() {
		offerButton.setVisibility(View.VISIBLE);
	}

	public static void hideOfferButton() {
		offerButton.setVisibility(View.GONE);
	}

	public static void requestOffer() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://offer.vendor.example/offerwall?app_key=" + appKey)));
	}

	public static void setGiftListener(RentevoGiftListener _listener) {
		listener = _listener;
	}

	public static void setConfirmType(int type) {
		confirmType = type;
	}

	public static void startSession() {
		session = true;
	}

	public static void endSession() {
		session = false;
	}

	public static void requestRentevoGift() {
		if (!session) {
			listener.onGetGiftFailed("no session");
			return;
		}
		try {
			listener.onGetGift(new JSONObject().put("app_key", appKey).put("gid", gid).put("sale_cd", saleCd).put("company", company).put("confirm_type", confirmType));
		} catch (JSONException e) {
			listener.onGetGiftFailed(e.getMessage());
		}
	}

	public static void confirmRentevoGift(String gift) {
		Log.i("RentevoGift", "confirmed " + gift);
	}
}
