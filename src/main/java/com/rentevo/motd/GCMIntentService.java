/*
 * Handles GCM push callbacks for the app. onMessage adds icon, sound and layout-id extras to the
 * incoming intent, then generateNotification builds a RemoteViews layout with the sender, the
 * current time and the message text, and passes both to GvNotificationManager. Registration and
 * unregistration send the id one of two ways, chosen by the push type stored in GvProfileData:
 * GvMessageManager for C2DM, GvGCMServer for anything else. The error and deleted-message
 * callbacks only log, except onRecoverableError, which returns the base class's answer.
 */
package com.rentevo.motd;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.android.R;
import com.rentevo.lib.gcm.GCMBaseIntentService;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.notification.GvNotificationManager;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {
	
	private final static String TAG = "#GvLib##";
	private final static String NOTI_SOUND_URI = "default";
	private final static int ICON_RES_ID = R.drawable.com_facebook_button_blue_focused;
	
    /**
     * Passes a single empty sender id to the base class.
     */
    public GCMIntentService() {
        super(new String[] {""});
    }

	
	@Override
	protected void onMessage(Context _context, Intent _intent) {
		// getExtras() is dereferenced directly, so an intent with no extras throws here before any
		// notification is built.
		Log.i(TAG, "Received message" + _intent.getExtras().toString());		
		// These extras stay on the intent that showNotification receives with the RemoteViews
		// built in generateNotification.
		_intent.putExtra("iconId", ICON_RES_ID);
		_intent.putExtra("soundUri", NOTI_SOUND_URI);
		_intent.putExtra("iconLayoutId", R.id.com_facebook_picker_item_header);
		_intent.putExtra("bannerLayoutId", R.id.com_facebook_picker_image);
		_intent.putExtra("messageBodylayoutId", R.id.fill);
		generateNotification(_context, _intent);
	}


	/**
	 * Fills a custom RemoteViews layout from the intent's sender, msg and display_type extras and
	 * stamps it with the device's current hour and minute.
	 */
	private void generateNotification(Context _context, Intent _intent) {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		
		RemoteViews contentView = new RemoteViews(_context.getPackageName(), R.layout.com_facebook_login_activity_layout);
		contentView.setImageViewResource(R.id.com_facebook_picker_item_header, R.drawable.com_facebook_button_blue_focused);
		contentView.setTextViewText(R.id.com_facebook_picker_title, _intent.getStringExtra("sender"));
		// Both parts are zero-padded through pad, so 9 hours and 5 minutes read "09:05".
		contentView.setTextViewText(R.id.com_facebook_picker_show_map, pad(mHour) + ":" + pad(mMinute));
		contentView.setTextViewText(R.id.test, _intent.getStringExtra("msg"));
		
		//Display type "2" hides the message body, any other hides the banner
		String _displayType = _intent.getStringExtra("display_type");
		// The null check comes first, so an intent without display_type takes the else branch
		// instead of throwing.
		if (_displayType != null && _displayType.equals("2")){
			contentView.setViewVisibility(R.id.fill, View.GONE);
		} else {
			contentView.setViewVisibility(R.id.com_facebook_picker_image, View.GONE);
		}		
		
		GvNotificationManager.shared().showNotification(_context, _intent, contentView);
	}
	

	
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "+========================");
    	Log.i(TAG, "| Device registered: regId = " + registrationId);
        Log.i(TAG, "+========================");

        // C2DM sends the id through GvMessageManager with code 50, and any other push type posts
        // it to GvGCMServer.
        if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
        	GvMessageManager.shared().sendMessage(50, registrationId, 0, 0);
         } else {
            GvGCMServer.sendGcmRegistrationId(context, registrationId);
         }
    }
 
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "+=======================");
        Log.i(TAG, "| Device unregistered : id = " + registrationId);
        Log.i(TAG, "+=======================");
        
        if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
        	GvMessageManager.shared().sendMessage(54, registrationId, 0, 0);
         } else {
	        // Sends the unregistration to GvGCMServer only when GCMRegistrar records the device as
	        // registered on the server; otherwise the callback is logged and dropped.
	        if (GCMRegistrar.isRegisteredOnServer(context)) {
	            GvGCMServer.sendGcmUnregistration(context, registrationId);
	        } else {
	            Log.i(TAG, "Ignoring onUnregistered callback");
	        }
        }
    }
 
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }
 
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Only logs; whether to retry is left to the base class, and its result is returned
        // unchanged.
        return super.onRecoverableError(context, errorId);
    }
    
	/**
	 * Prefixes a zero only below 10, so 7 gives "07" and 12 gives "12", which fits the hour (0–23)
	 * and minute (0–59) ranges from Calendar.
	 */
	private String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
}
