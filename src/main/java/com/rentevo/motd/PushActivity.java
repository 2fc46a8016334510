package com.rentevo.motd;

import android.os.Bundle;

import com.rentevo.lib.notification.GvPushActivity;
import com.prime31.InAppBilling.R;

/**
 * Screen for a pushed notification; the view ids are set after setContentView so they resolve in
 * activity_main.
 */
public class PushActivity extends	GvPushActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The context must be set before initializeActivity.
		this.context = this;
		
		initializeActivity();
		
		setFullNotificationBackgroundFrame(com.google.android.gms.R.integer.google_play_services_version);	// [배경 전체를 변경하는 광고용 노티 이면 해당 메소드 호출하여 설정 필요]
		setFullNotificationBackgroundImage(R.id.banner_view);		//[배경 전체를 변경하는 광고용 노티 이면 해당 메소드 호출하여 설정 필요] 

		setMessageFrame(R.id.message_frame);
		
		setMessageTitleIcon(R.id.top);
		setMessageTitle(R.id.bottom);
		setMessageContent(R.id.center);
		setCloseBtn(R.id.ads_btn);
		
		setLeftBtn(R.id.bannerimage);
		setRightBtn(R.id.btn_menu);
		
		
		/*
		 * Title과 Message 기본 설정을 하는 메소드 
		 */
		setMessages();
		
		
		
		/**
		 * [Notification Layout 설정 변경] 
		 */
		modifyNotificationUI();
	}

	

}
