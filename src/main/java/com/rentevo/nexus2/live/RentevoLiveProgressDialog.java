/*
 * A progress dialog with a fixed layout and no title; RentevoLiveActivity shows it until the first
 * page load starts.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class RentevoLiveProgressDialog extends Dialog {

	public RentevoLiveProgressDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);
		System.out.println("+-------------------------------");
		System.out.println("|	showLoginDialogue	 ");
		System.out.println("+-------------------------------");

		// Must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(com.prirotor.markofthedragon.android.google.global.normal.R.layout.com_facebook_picker_list_row);
	}
	
}
