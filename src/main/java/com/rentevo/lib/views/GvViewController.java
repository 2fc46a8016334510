/*
 * Singleton that owns the offer button and a full-size logo overlay inside a target ViewGroup.
 * initialize builds the button through the overridable newOfferButton, and addToTargetViewGroup
 * attaches it and sets the target. Only after that can showRentevoLogo and hideRentevoLogo add and
 * remove the logo there. Hiding the logo notifies the host if it is a GvActivity.
 */
package com.rentevo.lib.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentevo.lib.GvActivity;

public class GvViewController {
	private static GvViewController instance;
	protected Activity activity;
	private ImageButton offerButton;
	private ImageView logo;
	private ViewGroup target;

	public static GvViewController shared() {
		if (instance == null)
			instance = new GvViewController();
		return instance;
	}

	public void initialize(Activity _activity) {
		activity = _activity;
		offerButton = newOfferButton(_activity);
		offerButton.setImageResource(_activity.getApplicationInfo().icon);
	}

	protected ImageButton newOfferButton(Activity _activity) {
		return new ImageButton(_activity);
	}

	public void addToTargetViewGroup(ViewGroup group) {
		target = group;
		group.addView(offerButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public View getView(int id) {
		// Id 1 is the offer button; every other id returns null.
		return id == 1 ? offerButton : null;
	}

	public void showRentevoLogo(int themeId) {
		// While a logo is showing, further calls do nothing.
		if (logo != null)
			return;
		// The themed context applies themeId to the logo view.
		logo = new ImageView(new ContextThemeWrapper(activity, themeId));
		logo.setImageResource(activity.getApplicationInfo().icon);
		logo.setBackgroundColor(Color.WHITE);
		target.addView(logo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void hideRentevoLogo() {
		if (logo == null)
			return;
		target.removeView(logo);
		logo = null;
		// Only a GvActivity host gets the logo-end callback.
		if (activity instanceof GvActivity)
			((GvActivity) activity).onRentevoLogoEnd();
	}
}
