/*
 * Process-wide static profile of the game's identity and service settings. Setters fill single
 * fields, and makeProfileBundleData copies every field into a new Bundle under short keys. It
 * keeps that bundle as the profile bundle, which getProfileBundle returns and GvDrmActivity reads.
 * The bundle is a snapshot, so setter calls made after it are not reflected until it runs again,
 * and the profile bundle stays empty until the first call.
 */
package com.rentevo.lib.profile;

import android.os.Bundle;

public class GvProfileData {
	/**
	 * Push service codes compared with pushServiceType; GvActivity registers for GCM only when the
	 * type equals PUSH_GCM.
	 */
	public static final byte PUSH_C2DM = 1;
	public static final byte PUSH_GCM = 2;

	private static byte corporationCode, company, saleCd, serverType, pushServiceType;
	private static int membershipCode, gid;
	private static String componentName, cihEmbers, flurryApiKey, cpiAppKey;
	private static boolean usingNetworkEncryption, needToCheckSIM, useTestServer;
	/**
	 * Starts as an empty array, so readers get no sender ids rather than null.
	 */
	private static String[] gcmSenderIds = {};
	private static Bundle profileBundle = new Bundle();

	public static void setCorporationCode(byte code) { corporationCode = code; }
	public static void setMembershipCode(int code) { membershipCode = code; }
	public static void setComponentName(String name) { componentName = name; }
	public static void setGid(int _gid) { gid = _gid; }
	public static void setCompany(byte _company) { company = _company; }
	public static void setSale_cd(byte _saleCd) { saleCd = _saleCd; }
	public static void setUsingNetworkEncryption(boolean using) { usingNetworkEncryption = using; }
	public static void setNeedToCheckSIM(boolean need) { needToCheckSIM = need; }
	public static void setCihEmbers(String key) { cihEmbers = key; }
	public static void setFlurryApiKey(String key) { flurryApiKey = key; }
	public static void setUseTestServer(boolean use) { useTestServer = use; }
	public static void setServerType(byte type) { serverType = type; }
	public static void setPushServiceType(byte type) { pushServiceType = type; }
	/**
	 * Keeps the caller's array itself, so later changes to that array show through.
	 */
	public static void setGcmSenderIds(String[] ids) { gcmSenderIds = ids; }
	public static void setCpiAppKey(String key) { cpiAppKey = key; }

	public static int getGid() { return gid; }
	public static byte getSale_cd() { return saleCd; }
	public static byte getCompany() { return company; }
	public static byte getPushServiceType() { return pushServiceType; }
	public static String[] getGcmSenderIds() { return gcmSenderIds; }
	public static String getCpiAppKey() { return cpiAppKey; }
	public static Bundle getProfileBundle() { return profileBundle; }

	public static Bundle makeProfileBundleData() {
		Bundle bundle = new Bundle();
		bundle.putByte("corporation", corporationCode);
		bundle.putInt("membership", membershipCode);
		bundle.putString("component", componentName);
		bundle.putInt("gid", gid);
		bundle.putByte("company", company);
		bundle.putByte("sale_cd", saleCd);
		bundle.putBoolean("network_encryption", usingNetworkEncryption);
		bundle.putBoolean("check_sim", needToCheckSIM);
		bundle.putString("cih_embers", cihEmbers);
		bundle.putString("flurry_key", flurryApiKey);
		bundle.putBoolean("test_server", useTestServer);
		bundle.putByte("server_type", serverType);
		bundle.putByte("push_type", pushServiceType);
		bundle.putStringArray("gcm_sender_ids", gcmSenderIds);
		bundle.putString("cpi_app_key", cpiAppKey);
		// Stores the new bundle as the profile bundle and returns it in one step.
		return profileBundle = bundle;
	}
}
