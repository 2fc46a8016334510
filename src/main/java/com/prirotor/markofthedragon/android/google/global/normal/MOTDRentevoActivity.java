/*
 * Runs the Unity game inside a NativeActivity and connects it to CircleManager, RentevoGift and
 * RentevoLive. onCreate only initializes CircleManager with this activity as its listener. The
 * Unity player is built later, when CircleManager calls onCircleGameStart, so each forward to
 * mUnityPlayer checks for null first. Lifecycle events go to CircleManager and then to the player.
 * Requests from Unity arrive through customHandler, and gift results go back to Unity by
 * UnitySendMessage to the plugin's unityListener object.
 */
package com.prirotor.markofthedragon.android.google.global.normal;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rentevo.circle.CircleListener;
import com.rentevo.circle.CircleManager;
import com.rentevo.circle.gcm.GcmUtils;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.circle.unityplugin.CircleUnityPlugin;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.circle.view.GvCpiOfferButton;
import com.rentevo.circle.view.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.live.RentevoLive;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public  class MOTDRentevoActivity extends NativeActivity implements CircleListener, RentevoGiftListener
{
	/**
	 * Stays null until onCircleGameStart calls initializeUnityPlayer, so every lifecycle and input
	 * forward below must check it.
	 */
	protected UnityPlayer mUnityPlayer;
	private View inflateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title feature is requested before super.onCreate, before any content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		GvUtils.setDebugLogEnable(true);
		// This activity is passed as both the context and the CircleListener, so CircleManager
		// later calls back onCircleGameStart, onCircleGameResume and the news and logo callbacks.
		CircleManager.shared().initialize(this, this);
	}
	
	/**
	 * The null check means repeated onCircleGameStart calls create only one player and register
	 * customHandler once.
	 */
	private void initializeUnityPlayer(){
		if(mUnityPlayer == null)
		{
			// Passing null to takeSurface stops the NativeActivity from taking the window surface,
			// so the Unity player view set below can render into the window.
			getWindow().takeSurface(null);
	        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
	        getWindow().setFormat(PixelFormat.RGB_565);
	        
	        mUnityPlayer = new UnityPlayer(this);
	        // hide_status_bar defaults to true when the setting is missing, so the window is
	        // fullscreen unless the setting turns it off.
	        if (mUnityPlayer.getSettings().getBoolean ("hide_status_bar", true))
	            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        // gles_mode defaults to 1 when unset, and trueColor8888 is passed as false, matching
	        // the RGB_565 window format set above.
	        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
	        boolean trueColor8888 = false;
	        mUnityPlayer.init(glesMode, trueColor8888);
	        
	        View playerView = mUnityPlayer.getView();
	        // The player view replaces the activity content and takes focus so that key events
	        // reach it.
	        setContentView(playerView);
	        playerView.requestFocus();
	        
			// Unity plugin requests are routed to customHandler only once the player exists.
			CircleUnityPlugin.shared().setHandler(customHandler);

		}
	}

	@Override
	protected void onDestroy()
	{
		// Teardown order: CircleManager is destroyed, then the player quits, then super runs, and
		// killProcess is called last, after the log lines.
		CircleManager.shared().destroy();
		if(mUnityPlayer != null)
			mUnityPlayer.quit();
		super.onDestroy();
		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onDestroy()\t\t ");
		GvUtils.log("+-------------------------------");
		
		CircleManager.shared().killProcess();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onPause()\t\t ");
		GvUtils.log("+-------------------------------");
		
		// Pause and resume both notify CircleManager before the player.
		CircleManager.shared().pause(); 
		if(mUnityPlayer != null)
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|MOTDActivity mUnityPlayer.onPause");
			GvUtils.log("+-------------------------------");
			mUnityPlayer.pause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		CircleManager.shared().resume();
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onResume");
		GvUtils.log("+-------------------------------");
		
		if(mUnityPlayer != null)
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|MOTDActivity mUnityPlayer.resume");
			GvUtils.log("+-------------------------------");
			mUnityPlayer.resume();
		}
	}

	/**
	 * Before the player exists, configuration changes are handled only by super.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go to the player; other events use normal dispatch, which
		// calls onKeyDown.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("| onKeyDown = "+ keyCode);
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK :
			{
				// The back key only closes an open full-screen news banner
				if(CircleManager.shared().isCircleNewsBannerVisible("FULL_1")) {
					CircleManager.shared().hideCircleNewsBanner("FULL_1");
				}
				else if(CircleManager.shared().isCircleNewsBannerVisible("FULL_2")) {
					CircleManager.shared().hideCircleNewsBanner("FULL_2");
				}
			}
			// Back returns false without calling super, even when no banner is open, so the
			// activity's default back handling never runs from here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override protected void onStart()
	{
		Log.i("Eclipse onStart:","MOTDActivity");
		super.onStart();
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onStart()\t\t   ");
		GvUtils.log("+-------------------------------");
		
		// CircleManager is started after super.onStart and stopped after super.onStop.
		CircleManager.shared().start();
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onStop()\t\t ");
		GvUtils.log("+-------------------------------");
		
		CircleManager.shared().stop();
	}
	
	/**
	 * Each game resume starts a new RentevoGift session. Unity is told to resume only when both
	 * the player and the plugin's listener name are set.
	 */
	@Override public void onCircleGameResume()
	{
		RentevoGift.startSession();
		if(mUnityPlayer != null) {
		    	if(CircleUnityPlugin.shared().unityListener != null) {
	    		GvUtils.log("+==================");
	    		GvUtils.log("|UnitySendMessage onGameResume : ");
	    		GvUtils.log("+==================");
	    		UnityPlayer.UnitySendMessage(CircleUnityPlugin.shared().unityListener, "onGameResume", "Do Sound Resume!!");
	    	}
		}

	}
	
	/**
	 * Builds the player first, so the player view is the content view before CircleManager adds
	 * its own views and the offer button is positioned.
	 */
	@Override public void onCircleGameStart()
	{
		Log.d("Eclipse onCircleGameStart:","MOTDActivity");
		initializeUnityPlayer();
		
		// Disable the GCM toast message
		GcmUtils.setDisableToast(this, true);
		
		// Important to call this method
		CircleManager.shared().addCircleViewToContentView();
		
		// The connection uses the app key, gid, sale code and company from GvProfileData.
		RentevoGift.connect(this, 
				GvProfileData.getCpiAppKey(), 
				GvProfileData.getGid(), 
				GvProfileData.getSale_cd(), 
				GvProfileData.getCompany());
		// The argument 1 is passed unchanged to RentevoGift.
		RentevoGift.setConfirmType(1);
		
		// 펀팝 OfferWall 버튼 세팅
		ImageButton offerButton = (ImageButton)GvViewController.shared().getView(1);
		// The button fetched from view 1 is handed to RentevoGift and then moved below.
		RentevoGift.setOfferwallButton(offerButton);
		// 펀팝GiftlListener 세팅
		RentevoGift.setGiftListener(this);
		
		// 펀팝 버튼을 오른쪽 위에 두고 50dip만큼 내려본다.
		FrameLayout.LayoutParams offerButtonParam = (FrameLayout.LayoutParams)offerButton.getLayoutParams();
		// The casts need the button's params to be FrameLayout.LayoutParams and the button to be a
		// GvCpiOfferButton; otherwise a ClassCastException is thrown.
		offerButtonParam.gravity = (Gravity.RIGHT | Gravity.TOP);
		offerButtonParam.topMargin = ((GvCpiOfferButton)offerButton).getPxFromDip(50);
		offerButton.setLayoutParams(offerButtonParam);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		GvUtils.log("+---- MOTDActivity On Activity Result ------");
		GvUtils.log("| requestCode : " + requestCode);
		GvUtils.log("| resultCode : " + resultCode);
		GvUtils.log("+-----------------------------------------");
		// Every result goes to CircleManager, whatever the request code, after it is logged.
		CircleManager.shared().activityResult(requestCode, resultCode, data);
	}

	/**
	 * The logo-end callback is deliberately empty.
	 */
	@Override public void onCircleLogoEnd() 
	{
	}
	
	/**
	 * News clicks are only logged; the event string is not acted on.
	 */
	@Override public void onCircleNewsClickEvent(String arg0) 
	{
		GvUtils.log("=======================");
		GvUtils.log("| onCircleNewsClickEvent");
		GvUtils.log("| : " + arg0);
		GvUtils.log("=======================");
	}
	
	// Handles requests sent from the Unity plugin
	private Handler customHandler = new Handler()
	{
		// msg.what picks the action. For the news show and hide cases, msg.arg1 carries the banner
		// tag. Codes not listed are ignored.
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				// Show the Rentevo logo for three seconds
				case CircleUnityPlugin.MSG_RENTEVO_LOGO : 
				{
					GvViewController.shared().showRentevoLogo(R.raw.rentevo_ci_snd);
					// The new Handler binds to the looper of the thread running this handler, so
					// the hide runs on that thread 3000 ms after the logo is shown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							GvViewController.shared().hideRentevoLogo();
						}
					}, 3000);
				}break;
				case CircleUnityPlugin.MSG_NEWS_VISIBLE :
				{
					int tag = msg.arg1;
					GvNews.showNewsBanner(tag);
				}break;
					
				case CircleUnityPlugin.MSG_NEWS_INVISIBLE :
				{
					int tag = msg.arg1;
					GvNews.hideNewsBanner(tag);
				}break;
				case CircleUnityPlugin.MSG_NEWS_ALL_INVISIBLE :
				{
					GvNews.hideAllNewsBanners();
				}break;
					
				// * CPI(Offerwall) SHOW Msg
				case CircleUnityPlugin.MSG_CPI_VISIBLE : 
				{
					RentevoGift.showOfferButton();
				}break;
					
				case CircleUnityPlugin.MSG_CPI_INVISIBLE : 
				{
					RentevoGift.hideOfferButton();
				}break;				
					
				case CircleUnityPlugin.MSG_GVL : 
				{
					// The login request is made with a null argument.
					RentevoLive.shared().requestLogin(null);
				}break;	
					
				case CircleUnityPlugin.MSG_GVL_VISIBLE : 
				{
					RentevoLive.shared().showLiveButton();
				}break;	
					
				case CircleUnityPlugin.MSG_GVL_INVISIBLE : 
				{
					RentevoLive.shared().hideLiveButton();
				}break;	
					
				case CircleUnityPlugin.MSG_GVL_OPEN : 
				{
					RentevoLive.shared().reqeustRentevoLiveApp();
					
				}break;	
					
				case CircleUnityPlugin.MSG_CPI_SCREEN : 
				{
					
					RentevoGift.requestOffer();
					
				}break;	
					
				case CircleUnityPlugin.MSG_CPI : 
				{
					RentevoGift.requestRentevoGift();
					
				}break;	
			}
		}
	};

	@Override
	public void onGetGift(JSONObject rtnjson)
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|MOTDActivity onGetGift()\t\t " + rtnjson);
		GvUtils.log("+-------------------------------");
		
		// A null result is ignored with no toast and no Unity message.
		if(rtnjson != null)
		{
			try {
				// toString(5) indents the JSON by 5 spaces and can throw JSONException; if it
				// does, the toast and the Unity message are both skipped.
				GvUtils.log("| onGetGift: "+ rtnjson.toString(5));
				Toast toast = Toast.makeText(this, "You just recieved a gift!", Toast.LENGTH_LONG);
		        // The toast is centred horizontally at the top and pushed 150 pixels down.
		        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		        toast.show();
	        	// Unity gets the compact JSON string, not the indented one logged above.
	        	if(CircleUnityPlugin.shared().unityListener != null)
	        		UnityPlayer.UnitySendMessage(CircleUnityPlugin.shared().unityListener, "onGetGift", rtnjson.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetGiftFailed(String arg0)
	{
		GvUtils.log("| onGetGiftFailed: "+ arg0);
    	// The failure text reaches Unity's onGetGiftFailed only when a listener name is set;
    	// otherwise it is only logged.
    	if(CircleUnityPlugin.shared().unityListener != null)
    		UnityPlayer.UnitySendMessage(CircleUnityPlugin.shared().unityListener, "onGetGiftFailed", arg0);
	}
}
