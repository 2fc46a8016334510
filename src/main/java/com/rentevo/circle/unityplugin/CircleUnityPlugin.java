/*
 * A single shared instance, reached through shared(), gives callers one entry point for device
 * queries, local notifications and promotion features. Queries and notification calls run at once
 * against CircleManager's current activity, or read RentevoLive and GiftData state directly.
 * Display and request actions instead post one of the MSG_ codes to the Handler given to
 * setHandler, so the owner of that Handler decides what each code does, on that Handler's thread.
 * setHandler therefore must be called before any of those action methods.
 */
package com.rentevo.circle.unityplugin;

import android.os.Handler;
import android.os.Message;

import com.rentevo.circle.CircleManager;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.live.RentevoLive;

public class CircleUnityPlugin {

	/**
	 * Message codes placed in Message.what; each action method below posts exactly one of them,
	 * and whoever handles them must use the same numbers.
	 */
	public static final int MSG_CPI = 1;
	public static final int MSG_GVL = 2;
	
	public static final int MSG_GVL_VISIBLE = 3;
	public static final int MSG_GVL_INVISIBLE = 4;
	
	public static final int MSG_CPI_VISIBLE = 5;
	public static final int MSG_CPI_INVISIBLE = 6;
	
	public static final int MSG_GVL_OPEN = 7;
	public static final int MSG_CPI_SCREEN = 8;
	
	public static final int MSG_NEWS_VISIBLE = 9;
	public static final int MSG_NEWS_INVISIBLE = 10;
	public static final int MSG_NEWS_ALL_INVISIBLE = 11;

	public static final int MSG_RENTEVO_LOGO = 12;
	
	/**
	 * Created lazily by shared() and reused for every later call.
	 */
	private static CircleUnityPlugin myInstance;
	/**
	 * Target of every posted message; stays null until setHandler is called.
	 */
	private Handler customHandler;
	/**
	 * Only stored by setUnityListerner; nothing in this class reads it.
	 */
	public String unityListener;

	public static CircleUnityPlugin shared(){
		if(myInstance == null){
			myInstance = new CircleUnityPlugin();
		}
		return myInstance;
	}
	
	public void setHandler(Handler _handler){
		customHandler = _handler;
	}
	
	public void setUnityListerner(String _listenerName){
		unityListener = _listenerName;
	}
	
	// -------------------------------------------------------
	// util functions
	
	public String getPhoneNumber(){
		// Each util getter passes CircleManager's current activity, so an activity must already be
		// registered there.
		return GvUtils.getPhoneNumber(CircleManager.shared().getCurrentActivity());
	}
	
	public String getUUID(){
		return GvUtils.getUUID(CircleManager.shared().getCurrentActivity());
	}
	
	public String getUDID(){
		return GvUtils.getUDID(CircleManager.shared().getCurrentActivity());
	}
	
	public String getLanguage(){
		return GvUtils.getLanguage(CircleManager.shared().getCurrentActivity());
	}
	
	public String getMacAddress(){
		return GvUtils.getMacAddress(CircleManager.shared().getCurrentActivity());
	}
	
	public void requestAuthFinish(){
		CircleManager.shared().requestRentevoAuthAndTerms();
	}
	
	public boolean isUserAcceptC2dm(){
		return GvDataManager.shared().isUserAcceptC2dm(CircleManager.shared().getCurrentActivity());
	}
	
	public void setUserAcceptC2dm(boolean isAccept){
		GvDataManager.shared().setUserAcceptC2dm(CircleManager.shared().getCurrentActivity(), isAccept);
	}
	
	// -------------------------------------------------------
	// local push notification section.
	
	/**
	 * Schedule a local notification
	 * 
	 * @param iPushID : id of the notification
	 * @param strTitle : Title of Notification
	 * @param strSender : Sender of Notification
	 * @param strMessage : Message to show below Title of Notification
	 * @param strCallBackURL : callback URL of the notification
	 * @param iSeconds : number of seconds from now to show the notification
	 */
	public void setLocalPushNotification(int iPushID, String strTitle, String strSender, String strMessage, String strCallBackURL, int iSeconds) {
		// Uses the base context of the current activity; iSeconds counts from the moment of this
		// call.
		GvUtils.setLocalPushNotification(
			CircleManager.shared().getCurrentActivity().getBaseContext(), 
			iPushID, strTitle, strSender, strMessage, strCallBackURL, iSeconds);
	}

	/**
	 * Cancel a Notification
	 * 
	 * @param iPushID It is the same id used while calling setLocalPushNotification()
	 */
	public void cancelLocalPushNotification(int iPushID){

		System.out.println("+-------------------------------");
		System.out.println("        JAVA - cancelLocalPushNotification() : ID = " + iPushID);
		System.out.println("+-------------------------------");

		// Matches the notification by the same ID that was given to setLocalPushNotification.
		GvUtils.cancelLocalPushNotification(
			CircleManager.shared().getCurrentActivity().getBaseContext(), 
			iPushID);

	}
	
	// -------------------------------------------------------
	// promotion and game feature
	
	public void showRentevoLogo(){
		customHandler.sendEmptyMessage(MSG_RENTEVO_LOGO);
	}
	
	public void showNewsBanner(int addressid){
		// obtainMessage returns a Message already targeted at customHandler; arg1 carries the
		// banner ID, so showNewsBanner(3) posts what=9, arg1=3.
		final Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_VISIBLE;
		msg.arg1 = addressid;
		customHandler.sendMessage(msg);
	}
	
	public void hideNewsBanner(int addressid){
		final Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_INVISIBLE;
		msg.arg1 = addressid;
		customHandler.sendMessage(msg);
	}
	
	public void hideAllNewsBanner(){
		// No arg1 is set because this code hides every banner rather than one.
		final Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_ALL_INVISIBLE;
		customHandler.sendMessage(msg);
	}
	
	public void showOfferButton(){
		customHandler.sendEmptyMessage(MSG_CPI_VISIBLE);
	}
	
	public void hideOfferButton(){
		customHandler.sendEmptyMessage(MSG_CPI_INVISIBLE);
	}
	
	public boolean GetOfferwallEnabled(){
		// Reads the static flag directly without posting a message, so it returns whatever
		// GiftData last stored.
		return GiftData.isOfferwallEnabled;
	}
	
	public void ShowOfferScreen(){
		customHandler.sendEmptyMessage(MSG_CPI_SCREEN);
	}
	
	public void requestRentevoGift(){
		customHandler.sendEmptyMessage(MSG_CPI);
	}
	
	public String getRentevoLiveID(){
		return RentevoLive.shared().getLoginId();
	}
	
	public String getRentevoLivePW(){
		return RentevoLive.shared().getLoginPw();
	}
	
	public int isRentevoLiveLogined(){
		// Converts the login state to 1 when logged in and 0 otherwise.
		return (RentevoLive.shared().isLogined() ? 1 : 0);
	}
	
	public String getRentevoLiveSessionKey(){
		return RentevoLive.shared().getSessionKey();
	}
	
	public void requestRentevoLiveLogin(){
		// Only posts the request; the result must be read later through the ID, password and
		// session key getters.
		customHandler.sendEmptyMessage(MSG_GVL);
	}
	
	public void showRentevoLive(){
		customHandler.sendEmptyMessage(MSG_GVL_VISIBLE);
	}
	
	public void hideRentevoLive(){
		customHandler.sendEmptyMessage(MSG_GVL_INVISIBLE);
	}
	
	public void requestRentevoLiveOpen(){
		customHandler.sendEmptyMessage(MSG_GVL_OPEN);
	}
}
