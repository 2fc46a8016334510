package com.prirotor.markofthedragon.android.google.global.normal;

import android.content.Context;
import android.content.Intent;

import com.rentevo.circle.gcm.GcmBaseIntentService;

public class CircleGcmIntentService extends GcmBaseIntentService{
	private final int ICON_RES_ID;
	private final String NOTI_SOUND_URI;
	
	public CircleGcmIntentService()
	{	
		super();
		
		ICON_RES_ID = R.drawable.ic_launcher;
		NOTI_SOUND_URI = "default";
	}

	@Override
	protected void onMessage(Context _context, Intent _intent) {
		if(isRentevoPush(_intent))
		{
			// Only pushes recognised by isRentevoPush get a notification; the icon and sound are
			// passed as extras for generateNotification to read.
			_intent.putExtra("iconId", R.drawable.ic_launcher);
			_intent.putExtra("soundUri", NOTI_SOUND_URI);
			generateNotification(_context, _intent);
		}
	}

	@Override
	protected void onError(String errorId)
	{
		
	}
	

}
