/*
 * Shows the login page in a dialog with no title, holding a LiveWebView wired to the shared live
 * event listener. Both constructors load the shared login URL with the login header as the query
 * string; the second puts log=1 first. If the dialog is dismissed before RentevoLive reports a
 * login, the web view is sent event -2.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class RentevoLiveLoginDialog extends Dialog {

	public RentevoLiveLoginDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);

		System.out.println("+-------------------------------");
		System.out.println("|	showLoginDialogue	 ");
		System.out.println("+-------------------------------");

		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(com.prirotor.markofthedragon.android.google.global.normal.R.layout.com_facebook_picker_activity_circle_row);

		final LiveWebView web = (LiveWebView) findViewById(com.prirotor.markofthedragon.android.google.global.normal.R.id.login_web);
		
		web
				.setEventListener(RentevoLive.shared()
						.getLiveEventListener());
		
		// The header is appended after "?" exactly as returned, so it must already be in
		// query-string form.
		web.loadUrl(RentevoLive.shared().getLoginUrl()+"?"+RentevoLive.shared().getLoginHeader());
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// A dismissal after a successful login sends no event.
				if (RentevoLive.shared().isLogined() == false) {
					web.sendEvent(-2);
				}
			}
		});
	}
	
	public RentevoLiveLoginDialog(Context context,
			RentevoLive.RentevoLiveEventListener _listener) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);

		System.out.println("+-------------------------------");
		System.out.println("|	requestLogin	 ");
		System.out.println("+-------------------------------");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(com.prirotor.markofthedragon.android.google.global.normal.R.layout.com_facebook_picker_activity_circle_row);

		final LiveWebView web = (LiveWebView) findViewById(com.prirotor.markofthedragon.android.google.global.normal.R.id.login_web);
		
		web
				.setEventListener(RentevoLive.shared()
						.getLiveEventListener());
		
		// log=1 comes first and is joined to the header with "&".
		web.loadUrl(RentevoLive.shared().getLoginUrl()+"?log=1&"+RentevoLive.shared().getLoginHeader());
		
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (RentevoLive.shared().isLogined() == false) {
					web.sendEvent(-2);
				}
			}
		});
	}
}
