/*
 * Sets up the shared GvProfileData profile and then starts the game activity. Corporation code,
 * membership code and debug logging are set before super.onCreate, and the rest of the profile is
 * set after it. Building the bundle and calling startGameActivity come last, so the game activity
 * starts only after every value has been set.
 */
package com.rentevo.motd;

import android.os.Bundle;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

public class DRMLicensing extends GvDrmActivity {	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GvProfileData.setCorporationCode((byte) 0);
		GvProfileData.setMembershipCode(0);
		GvUtils.setDebugLogEnable(true);
		
		super.onCreate(savedInstanceState);
		
		GvProfileData.setComponentName("com.rentevo.motd.MOTDActivity");//!!! Your activity name. (Full path class name)
		GvProfileData.setGid(22718);
		GvProfileData.setCompany((byte) 1);
		GvProfileData.setSale_cd((byte) 14);
		GvProfileData.setUsingNetworkEncryption(false);
		GvProfileData.setNeedToCheckSIM(false);
		GvProfileData.setCihEmbers("YOUR_CIH_EMBERS_KEY");
		GvProfileData.setFlurryApiKey("Flurry Key from Rentevo");
	
		GvProfileData.setUseTestServer(false);
		GvProfileData.setServerType((byte) 0);
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
		GvProfileData.setGcmSenderIds( new String[] { "YOUR_GCM_SENDER_ID" });		
		// Runs after every setter above and before startGameActivity, so the bundle is built from
		// the full set of values on this path.
		GvProfileData.makeProfileBundleData();
		
		startGameActivity();
	}
}
