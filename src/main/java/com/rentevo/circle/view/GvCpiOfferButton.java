/*
 * Image button used as the offer button, with a dip-to-pixel helper.
 */
package com.rentevo.circle.view;

import android.content.Context;
import android.widget.ImageButton;

public class GvCpiOfferButton extends ImageButton {
	public GvCpiOfferButton(Context context) {
		super(context);
	}

	/**
	 * Rounds dip times screen density; for example, 10 dip at density 1.5 gives 15 px.
	 */
	public int getPxFromDip(int dip) {
		return Math.round(dip * getResources().getDisplayMetrics().density);
	}
}
