/*
 * A button that opens the live screen when a session exists and otherwise shows the login dialog;
 * the choice is made again on each click.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class RentevoLiveButton extends Button implements View.OnClickListener {
	public RentevoLiveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View view) {
		if (RentevoLive.shared().isLogined())
			RentevoLive.shared().reqeustRentevoLiveApp();
		else
			new RentevoLiveLoginDialog(getContext()).show();
	}
}
