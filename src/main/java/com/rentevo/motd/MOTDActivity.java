/*
 * Runs the Unity player as the full-screen content view, with an inflated transparent overlay on
 * top. onCreate registers news banners and connects the gift/offerwall and live-login SDKs.
 * Results and events go back to Unity through UnitySendMessage, addressed to the object named in
 * unityListener. Lifecycle, focus, configuration and key events are forwarded to mUnityPlayer, and
 * each forward checks for null because onDestroy clears the field. The public methods that change
 * UI send a message code to customHandler instead of calling the SDKs directly.
 */
package com.rentevo.motd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveButton;
import com.prime31.InAppBilling.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Unity player and relays calls from Unity to the Rentevo SDKs, marshalling UI work onto
 * the main thread through customHandler.
 */
public class MOTDActivity extends GvActivity implements RentevoGiftListener{

	/**
	 * Only used to schedule hiding the logo 3000 ms after MSG_RENTEVO_LOGO shows it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Unity object name for UnitySendMessage; null until onStart sets it. The live-event,
	 * game-resume and gift callbacks skip sending while it is null.
	 */
	String unityListener = null;
	//Unity
	private UnityPlayer  mUnityPlayer;

	
	/**
	 * Custom Msg
	 */
	final int MSG_CPI_VISIBLE 			= 5;
	final int MSG_CPI_INVISIBLE 		= 6;
	final int MSG_CPI_SCREEN 			= 8;
	/**
	 * The codes must stay final with constant initializers, because handleMessage uses them as
	 * case labels. Each value from 1 to 12 is used once.
	 */
	final int MSG_CPI 					= 1;
	
	final int MSG_GVL_VISIBLE 			= 3;
	final int MSG_GVL_INVISIBLE 		= 4;
	final int MSG_GVL_OPEN 				= 7;
	final int MSG_GVL 					= 2;
	
	final int MSG_NEWS_VISIBLE			= 9;
	final int MSG_NEWS_INVISIBLE		= 10;
	final int MSG_NEWS_ALL_INVISIBLE	= 11;
	
	final int MSG_RENTEVO_LOGO 			= 12;
	
	/**
	 * Filled once in onCreate with the overlay layout and added above the Unity view.
	 */
	private View inflateLayout;
	
	/**
	 * Created with the activity, so messages run on that thread's looper, whichever thread sent
	 * them. News codes carry the banner address id in arg1, and unknown codes fall to default and
	 * are ignored.
	 */
	private Handler customHandler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CPI:
					RentevoGift.requestRentevoGift();
					break;
				
				case MSG_GVL:
					reqestRentevoLiveLogin();
					break;
					
				case MSG_GVL_VISIBLE:
					RentevoLive.shared().showLiveButton();
					break;
					
				case MSG_GVL_INVISIBLE:
					RentevoLive.shared().hideLiveButton();
					break;
					
				case MSG_CPI_VISIBLE:
					RentevoGift.showOfferButton();
					break;
					
				case MSG_CPI_INVISIBLE:
					RentevoGift.hideOfferButton();
					break;
					
				case MSG_GVL_OPEN:
					RentevoLive.shared().reqeustRentevoLiveApp();
					break;
					
				case MSG_CPI_SCREEN:
					RentevoGift.requestOffer();
					break;
					
				case MSG_NEWS_VISIBLE:
					GvNews.showNewsBanner(msg.arg1);
					break;
					
				case MSG_NEWS_INVISIBLE:
					GvNews.hideNewsBanner(msg.arg1);
					break;
					
				case MSG_NEWS_ALL_INVISIBLE:
					GvNews.hideAllNewsBanners();
					break;
					
				// Each logo message schedules its own hide, so two logo messages within 3000 ms
				// post two hide calls.
				case MSG_RENTEVO_LOGO:
					GvViewController.shared().showRentevoLogo(R.style.AppBaseTheme);
			        mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							GvViewController.shared().hideRentevoLogo();
						}
					}, 3000);
					break;
					
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|"  + "YourActivity for Unity3D"  + "\t\t ");
		GvUtils.log("+-------------------------------");

		// Uses a 16-bit RGB_565 surface, which matches trueColor8888 = false passed to init below.
		getWindow().setFormat(PixelFormat.RGB_565);
		
		mUnityPlayer = new UnityPlayer(this);
		// hide_status_bar defaults to true, so the window goes full screen unless the player
		// settings hold false.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Falls back to 1 when the player settings hold no gles_mode.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = mUnityPlayer.getView();
		
		setContentView(playerView);
		playerView.requestFocus();
		//////////////////////////////////////////////////////////////////
		LayoutInflater inflater = getLayoutInflater(); //X.java 가 속한 액티비티 에서 
		// Added with addContentView after setContentView, so the overlay fills the parent and sits
		// above the Unity view.
		inflateLayout = inflater.inflate(com.facebook.android.R.layout.com_facebook_picker_image ,null); //inflate 할 xml 파일 지정
		inflateLayout.setBackgroundColor(Color.TRANSPARENT);
		addContentView(inflateLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT)); // 액티비티에 보이게끔 추가 
		///////////////////////////////////////////////////////////////////
		
		String version = "1.0.0";
		// version stays "1.0.0" only if the package lookup throws; the result goes to
		// GvNews.connect below.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the default version
		}		
		
		// Initialized here, ahead of getView(1), which later reads the offer button from it.
		GvViewController.shared().initialize(myActivity);		
		GvViewController.shared().addToTargetViewGroup((ViewGroup) findViewById(R.id.root_layout));
		
		// The three banner ids are registered before GvNews.connect. showNewsBanner and
		// hideNewsBanner later pass address ids to GvNews through arg1.
		GvNews.addNewsBannerAddressId(myActivity, 1015, 2, 0);
		GvNews.addNewsBannerAddressId(myActivity, 1017, 1, -1);
		GvNews.addNewsBannerAddressId(myActivity, 1016, 1, -1);
		GvNews.connect(this, "227180114", version, "1", getResolution());
		
		RentevoGift.connect(this, "134643", GvProfileData.getGid(), GvProfileData.getSale_cd(), GvProfileData.getCompany());
		// Also has to come after RentevoGift.connect, since the button is handed to the SDK that
		// was just connected.
		ImageButton offerButton = (ImageButton) GvViewController.shared().getView(1);
		RentevoGift.setOfferwallButton(offerButton);
		// Routes gift results to onGetGift and failures to onGetGiftFailed in this class.
		RentevoGift.setGiftListener(MOTDActivity.this);
		RentevoGift.setConfirmType(0);
		
		// The live SDK is given the same gid, sale code and company as the gift SDK, all read back
		// from GvProfileData.
		RentevoLive.shared().initialize(MOTDActivity.this , 
				GvProfileData.getGid(), GvProfileData.getSale_cd(), GvProfileData.getCompany(),
				1);
		RentevoLive.shared().setVerificationInfo(
				GvUtils.getPhoneNumber(this), GvUtils.getUDID(this), GvUtils.getUUID(this),
				GvUtils.getPhoneModel(), GvUtils.getOsVersion(), GvUtils.getLanguage(this),GvUtils.getCarrierName(this));
		RentevoLive.shared().setLiveEventListener(new RentevoLive.RentevoLiveEventListener() {
			@Override
			public void onEvent(int _eventParam) {
				// Codes not listed leave _message as a single space, and that space is still
				// forwarded to Unity when a listener is set.
				String _message = " ";
				switch (_eventParam) {
				case 0: _message = "LIVE_EVENT_LOGIN_START"; break;
				case -2: _message = "LIVE_EVENT_LOGIN_CANCEL"; break;
				case -1: _message = "LIVE_EVENT_LOGIN_FAIL"; break;
				case 1: _message = "LIVE_EVENT_LOGIN_SUCCESS"; break;
				case 32: _message = "LIVE_PHONEBOOK_PROCESS_END"; break;
				}
				if(unityListener != null){
		        	UnityPlayer.UnitySendMessage( unityListener , "RentevoLiveOnEvent", _message);
		        }  
			}
		});
		// The button serves as its own click listener, so RentevoLiveButton must implement
		// View.OnClickListener. It is also registered with the live SDK, and checkLogin runs after
		// that.
		RentevoLiveButton liveButton = (RentevoLiveButton) findViewById(R.id.gvl_button);
		liveButton.setOnClickListener(liveButton);
		RentevoLive.shared().setLiveButton(liveButton);
		RentevoLive.shared().checkLogin();
		
		// Posts to customHandler rather than showing the logo directly; on the main thread the
		// message is handled only after onCreate returns.
		showRentevoLogo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		RentevoGift.startSession();
		// Set on every start, so Unity messages sent from callbacks before the first onStart are
		// dropped.
		setUnityListerner("AndroidToUnity");
		
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		if(mUnityPlayer != null){
			GvUtils.log("+-------------------------------");
			GvUtils.log("|" + "YourAndroidActivity mUnityPlayer.onPause");
			GvUtils.log("+-------------------------------");
			// Pauses Unity after super.onPause; onResume mirrors this with resume.
			mUnityPlayer.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Ends the sessions that onStart begins; GvNews has no matching start call in onStart.
		RentevoGift.endSession();
		GvNews.endSession();
	}


	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		GvUtils.log("+-------------------------------");
		GvUtils.log("|" + "YourAndroidActivity onDestroy!!"  + "\t\t ");
		GvUtils.log("+-------------------------------");
		if(mUnityPlayer != null){
			GvUtils.log("+-------------------------------");
			GvUtils.log("|mUnityPlayer.removeAllViews();");
			GvUtils.log("|mUnityPlayer = null;");
			GvUtils.log("+-------------------------------");
			
			// Clearing the field makes every later forwarding path, such as key, focus and resume,
			// skip the player.
			mUnityPlayer.removeAllViews();
			mUnityPlayer = null;
		}
	}

	@Override protected void onResume() {
		super.onResume();
		GvUtils.log("+-------------------------------");
		GvUtils.log("|" + "YourAndroidActivity onResume"  + "\t\t ");
		GvUtils.log("+-------------------------------");
		
		if(mUnityPlayer != null){
		GvUtils.log("+-------------------------------");
		GvUtils.log("|" + "YourAndroidActivity mUnityPlayer.resume");
		GvUtils.log("+-------------------------------");
		mUnityPlayer.resume();
		}
	}

	// Notify Unity of the configuration change.
	@Override	
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		if(mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if(mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Forward multiple key events straight to UnityPlayer.
	@Override public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only ACTION_MULTIPLE goes straight to Unity. Other actions go through super, which
		// reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onGameResume() {
		super.onGameResume();
		GvUtils.log("+==================");
		GvUtils.log("|onGameResume : ");
		GvUtils.log("+==================");
		// Needs both a live player and a listener name before telling Unity to resume sound.
		if(mUnityPlayer != null && unityListener != null){
			GvUtils.log("+==================");
			GvUtils.log("|UnitySendMessage onGameResume : ");
			GvUtils.log("+==================");
			UnityPlayer.UnitySendMessage( unityListener, "onGameResume", "Do Sound Resume!!");
		}
	}
	
	public void onRentevoLogoEnd () {
		GvUtils.log("+-------------------------------");
		GvUtils.log("|" + "YourAndroidActivity onRentevoLogoEnd");
		GvUtils.log("+-------------------------------");
	}
	
	@Override
	public void onGetGift(JSONObject rtnjson) {
		// A null result is ignored. toString(5) can throw JSONException, and then the toast, the
		// Unity message and confirmRentevoGift are all skipped.
		if(rtnjson != null){
			try {
				GvUtils.log("| onGetGift: " + rtnjson.toString(5));
				Toast toast = Toast.makeText(this, "- Test Message: Must delete this message befor Release! -\n" +
						"\u00ba\u00b8\u00bb\u00f3 \u00b9\u00de\u00be\u00d2\u00bd\u00c0\u00b4\u00cf\u00b4\u00d9.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				if(unityListener != null){
		        	UnityPlayer.UnitySendMessage( unityListener, "onGetGift", rtnjson.toString());
		        }
				// Confirms with the SDK after Unity has been sent the same JSON text.
				RentevoGift.confirmRentevoGift(rtnjson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onGetGiftFailed(String errorMessage) {
		if(unityListener != null){
        	UnityPlayer.UnitySendMessage( unityListener , "onGetGiftFailed", errorMessage);
        }  
	}
	
	//-------------------------------- Rentevo Live 
	public String getRentevoLiveID(){    	   
		return RentevoLive.shared().getLoginId();
    }
	
	public String getRentevoLivePW(){    	   
		return RentevoLive.shared().getLoginPw();
    }
	
	public int isRentevoLiveLogined() {
	    // Returns 1 or 0 instead of a boolean.
	    return RentevoLive.shared().isLogined() ? 1 : 0;
	}
	
	/**
	 * Reached through MSG_GVL when requestRentevoLiveLogin posts it. Passes null to requestLogin.
	 */
	public void reqestRentevoLiveLogin(){
		System.out.println("+-------------------------------");
		System.out.println("|"  + "\trequesRentevoLiveLogin " + "\t");
		System.out.println("+-------------------------------");
		RentevoLive.shared().requestLogin(null);
	}
	
	//-------------------------------- Rentevo Live 
	
	
	
	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	 @Override public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
         // Volume keys change the music stream with the system volume UI and are consumed. Back
         // calls finish and then hands the key to Unity; with no player it falls through to the
         // generic path, which returns super's result. Any other key counts as handled only if
         // Unity and super both return true.
         AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
         switch (keyCode) {
             case KeyEvent.KEYCODE_VOLUME_UP:
                 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                     AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                 return true;
             case KeyEvent.KEYCODE_VOLUME_DOWN:
                 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                     AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                 return true;
			case KeyEvent.KEYCODE_BACK:
				finish();
				if(mUnityPlayer != null)
					return mUnityPlayer.onKeyDown(keyCode, event);
         }
         if(mUnityPlayer != null)
 			return mUnityPlayer.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
         else
        	 return super.onKeyDown(keyCode, event);

	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     
	{	
		// With a player, the key is handled only when both Unity and super handle it; without one,
		// the key is reported unhandled.
		if(mUnityPlayer != null)
			return mUnityPlayer.onKeyUp(keyCode, event) && super.onKeyUp(keyCode, event); 
		return false;
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 public void requestAuthFinish(){
			GvUtils.log("+-------------------------------");
			GvUtils.log("|Unity called requestAuthFinish");
			GvUtils.log("+-------------------------------");
			// Sends onGameExit to Unity before requestAuthAndFinish closes the activity.
			if(mUnityPlayer != null){
	        	UnityPlayer.UnitySendMessage( unityListener , "onGameExit", "");
	        }  
			
			requestAuthAndFinish();
		}

	    /**
	     * Overrides the "AndroidToUnity" name that onStart sets, until the next onStart.
	     */
	    public void setUnityListerner(String _listenerName){
	    	unityListener = _listenerName;
	    }
	    
	    public String getPhoneNumber()
	    {
	    	return GvUtils.getPhoneNumber(this);
	    }
	    
	    
	    public String getUUID()
	    {
	    	return GvUtils.getUUID(this);
	    }
	    
	    
	    public String getUDID()
	    {
	    	return GvUtils.getUDID(this);
	    }
	    
	    public String getLanguage()
	    {
	    	return GvUtils.getLanguage(this);
	    }
	    
	    public String getMacAddress()
	    {
	    	return GvUtils.getMacAddress(this);
	    }
	   
	    
	    
	    
	    public boolean isUserAcceptC2dm () {
	    	// Stored and read through GvDataManager with this activity as context.
	    	return GvDataManager.shared().isUserAcceptC2dm(this);
	    }
	    
	    public void setUserAcceptC2dm (boolean isAccept) {
	    	GvDataManager.shared().setUserAcceptC2dm(this, isAccept);
	    }

	    
	    
	    public void setLocalPushNotification(int iPushID, String strTitle, String strSender, String strMessage, String strCallBackURL, int iSeconds) 
	    {
	    	// Passes the activity's base context and every argument unchanged to GvUtils.
	    	GvUtils.setLocalPushNotification
	    	(myActivity.getBaseContext(), iPushID, strTitle, strSender, strMessage, strCallBackURL, iSeconds);	
	    }
	    
	    
	    public void cancelLocalPushNotification(int iPushID) 
	    {
			System.out.println("+-------------------------------");
			System.out.println("        JAVA - cancelLocalPushNotification() : ID = " + iPushID);
			System.out.println("+-------------------------------");
	    	GvUtils.cancelLocalPushNotification(myActivity.getBaseContext(), iPushID);
	    }
	    
	    
	    //********************** News Button
	    public void showRentevoLogo() {
	    	// The same path onCreate uses: the logo is shown, and later hidden, inside
	    	// customHandler.
	    	Message msg = customHandler.obtainMessage();
			msg.what = MSG_RENTEVO_LOGO;
			customHandler.sendMessage(msg);
	    }
	    
	    public void initializeNewsBanners() {
	    }
	    
	    public void showNewsBanner( int addressid ) {
	    	Message msg = customHandler.obtainMessage();
			msg.what = MSG_NEWS_VISIBLE;
			// The address id rides in arg1 and is read back as msg.arg1 in handleMessage.
			msg.arg1 = addressid;
			customHandler.sendMessage(msg);
	    }
	    
	    public void hideNewsBanner( int addressid ) {
	    	Message msg = customHandler.obtainMessage();
			msg.what = MSG_NEWS_INVISIBLE;
			msg.arg1 = addressid;
			customHandler.sendMessage(msg);
	    }
	    
	    public void hideAllNewsBanner() {
	    	Message msg = customHandler.obtainMessage();
			msg.what = MSG_NEWS_ALL_INVISIBLE;
			customHandler.sendMessage(msg);
	    }
	    //********************** News Button
	    
	    
	    
	    //********************** Offerwall Button
	    public void showOfferButton() {
	    	// Carries no arguments; the button shown is the one passed to setOfferwallButton in
	    	// onCreate.
	    	customHandler.sendEmptyMessage(MSG_CPI_VISIBLE);
	    }
	    
	    public void hideOfferButton() {
	    	customHandler.sendEmptyMessage(MSG_CPI_INVISIBLE);
	    }
	    
	    public boolean GetOfferwallEnabled() {
	    	// Reads the flag directly on the calling thread, unlike the methods around it that
	    	// post to customHandler.
	    	return GiftData.isOfferwallEnabled;
	    }
	    
	    public void ShowOfferScreen() {
	    	customHandler.sendEmptyMessage(MSG_CPI_SCREEN);
	    }
	    
	    public void requestRentevoGift()
	    {
	    	customHandler.sendEmptyMessage(MSG_CPI);
	    }
	    //********************** Offerwall Button
	    
	    
	    //********************** GvLive Button
	    public void requestRentevoLiveLogin(){		
			// Posts MSG_GVL, which runs reqestRentevoLiveLogin on the handler's thread.
			customHandler.sendEmptyMessage(MSG_GVL);
		}
	    
	    public void showRentevoLive(){		
	    	customHandler.sendEmptyMessage(MSG_GVL_VISIBLE);
		}
	    
	    public void hideRentevoLive() {
	    	customHandler.sendEmptyMessage(MSG_GVL_INVISIBLE);
	    }
	    
	    public void requestRentevoLiveOpen()
	    {
	    	customHandler.sendEmptyMessage(MSG_GVL_OPEN);
	    }
	    //********************** GvLive Button
	    
	    public void GameExit()
	    {
	    	// Closes the activity directly, without the onGameExit message or requestAuthAndFinish
	    	// used by requestAuthFinish.
	    	finish();
	    }
}
