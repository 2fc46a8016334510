/*
 * Game-side overlay controller. It builds a full-screen FrameLayout that holds the offer button
 * and the logo, plays a sound with the logo, and tells CircleListener when the logo ends.
 */
package com.rentevo.circle.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.circle.CircleManager;

public class GvViewController extends com.rentevo.lib.views.GvViewController {
	/**
	 * Kept apart from the base class's own instance field, so the base shared() returns a
	 * different object.
	 */
	private static GvViewController instance;
	public FrameLayout layer;

	public static GvViewController shared() {
		if (instance == null)
			instance = new GvViewController();
		return instance;
	}

	@Override
	public void initialize(Activity _activity) {
		// The base initialize calls newOfferButton, so this class's button type is used; the new
		// layer then becomes the target for the button and the logo.
		super.initialize(_activity);
		layer = new FrameLayout(_activity);
		addToTargetViewGroup(layer);
	}

	@Override
	protected ImageButton newOfferButton(Activity _activity) {
		return new GvCpiOfferButton(_activity);
	}

	@Override
	public void showRentevoLogo(int rawSoundId) {
		super.showRentevoLogo(android.R.style.Theme_NoTitleBar_Fullscreen);
		// MediaPlayer.create returns null when the sound can't be loaded, and then the logo shows
		// without sound.
		MediaPlayer sound = MediaPlayer.create(activity, rawSoundId);
		if (sound != null)
			sound.start();
	}

	@Override
	public void hideRentevoLogo() {
		super.hideRentevoLogo();
		// Needs CircleManager.initialize to have set the listener first.
		CircleManager.shared().listener.onCircleLogoEnd();
	}
}
