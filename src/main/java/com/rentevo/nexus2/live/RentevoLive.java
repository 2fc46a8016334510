/*
 * Keeps one shared live-service client per process: the game identity passed to initialize, a
 * device query string, the URLs from the connect answer, and the login state. It builds the
 * form-encoded strings sent to the service, each one extending the previous: login header, then
 * connect header, then header data, then the friend parameters. The id and password persist in a
 * private preferences file, but the session key is held only in memory, so isLogined needs both.
 * initialize must run before anything that uses the activity, such as preferences, dialogs, toasts
 * or checkLogin. Friend results go back to the page through friendRequester as javascript: URLs.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

public class RentevoLive {
	/**
	 * getConnectUrl returns this whenever setLoginString has not supplied a connect URL, or
	 * supplied null.
	 */
	public static final String DEFAULT_CONNECT_URL = "http://liveapi.vendor.example/connect/";
	private static RentevoLive instance;
	/**
	 * Public and read on every call to getLoginHeader, so changing it changes the type= value of
	 * the next request.
	 */
	public int mLiveType;
	private Activity activity;
	private int gid, saleCd, company;
	/**
	 * Starts empty so the headers can be built before setVerificationInfo runs; once set it begins
	 * with '&' and is appended as it is.
	 */
	private String verification = "";
	private String homeUrl, pp, loginUrl, connectUrl, sessionKey;
	private RentevoLiveEventListener liveEventListener;
	private RentevoLiveButton liveButton;
	/**
	 * Raw query fragments that the getRequest...Param methods append after an '&'; with the empty
	 * default the result ends in a bare '&'.
	 */
	String friendListParam = "", joinFriendParam = "";
	/**
	 * The page that receives friend results; it must be assigned before sendFriendList or
	 * sendJoinFriendResult is called.
	 */
	LiveWebView friendRequester;

	public interface RentevoLiveEventListener {
		void onEvent(int event);
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * activity shares the state below.
	 */
	public static RentevoLive shared() {
		if (instance == null)
			instance = new RentevoLive();
		return instance;
	}

	public void initialize(Activity _activity, int _gid, int _saleCd, int _company, int liveType) {
		activity = _activity;
		gid = _gid;
		saleCd = _saleCd;
		company = _company;
		mLiveType = liveType;
	}

	/**
	 * Each value is URI-encoded so a space or '&' cannot break the query; for example, model
	 * "Pixel 7" becomes "&model=Pixel%207".
	 */
	public void setVerificationInfo(String phone, String udid, String uuid, String model, String os, String language, String carrier) {
		verification = "&phone=" + Uri.encode(phone) + "&udid=" + Uri.encode(udid) + "&uuid=" + Uri.encode(uuid) + "&model="
				+ Uri.encode(model) + "&os=" + Uri.encode(os) + "&lang=" + Uri.encode(language) + "&carrier=" + Uri.encode(carrier);
	}

	public void setLiveEventListener(RentevoLiveEventListener listener) {
		liveEventListener = listener;
	}

	public RentevoLiveEventListener getLiveEventListener() {
		return liveEventListener;
	}

	public void setLiveButton(RentevoLiveButton button) {
		liveButton = button;
	}

	public void showLiveButton() {
		if (liveButton != null)
			liveButton.setVisibility(View.VISIBLE);
	}

	public void hideLiveButton() {
		if (liveButton != null)
			liveButton.setVisibility(View.GONE);
	}

	public void checkLogin() {
		// Hands the work to a LiveNet task; LiveTest watches its outcome through the welcome toast
		// and the session key.
		new LiveNet(activity).execute("none");
	}

	public void requestLogin(RentevoLiveEventListener listener) {
		new RentevoLiveLoginDialog(activity, listener).show();
	}

	public void reqeustRentevoLiveApp() {
		// Opens the live screen with an empty url extra, which the tests also expect from the
		// page-open call.
		activity.startActivity(new Intent(activity, RentevoLiveActivity.class).putExtra("url", ""));
	}

	private SharedPreferences prefs() {
		// All login data sits in the private "RentevoLive" file, fetched again through the stored
		// activity on each call.
		return activity.getSharedPreferences("RentevoLive", Activity.MODE_PRIVATE);
	}

	public String getLoginId() {
		return prefs().getString("id", null);
	}

	public String getLoginPw() {
		return prefs().getString("pw", null);
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public boolean isLogined() {
		// A saved id alone is not enough; the in-memory session must also be present, so after a
		// process restart this returns false until a session is saved again.
		return getLoginId() != null && sessionKey != null;
	}

	void saveLogin(String id, String pw) {
		// apply() writes to disk in the background, but later reads through prefs() already see
		// the new id and password.
		prefs().edit().putString("id", id).putString("pw", pw).apply();
	}

	public void saveSession(String session) {
		sessionKey = session;
	}

	public void setLoginString(String home, String _pp, String login, String connect) {
		homeUrl = home;
		pp = _pp;
		loginUrl = login;
		connectUrl = connect;
	}

	public String getConnectUrl() {
		return connectUrl != null ? connectUrl : DEFAULT_CONNECT_URL;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getLoginHeader() {
		// With gid 22718, sale code 14, company 1 and type 1 this gives
		// "gid=22718&sale_cd=14&company=1&type=1", followed by the verification string.
		return "gid=" + gid + "&sale_cd=" + saleCd + "&company=" + company + "&type=" + mLiveType + verification;
	}

	public String getConnectHeader() {
		String id = getLoginId();
		// The id is added only when one is stored, so a fresh install sends the bare login header.
		return getLoginHeader() + (id != null ? "&id=" + Uri.encode(id) : "");
	}

	public String getHeaderData() {
		// Adds pp and the session after the connect header; LiveTest reads pp back by parsing this
		// string as a query.
		return getConnectHeader() + "&pp=" + Uri.encode(pp) + "&session=" + Uri.encode(sessionKey);
	}

	public String getRequestFriendListParam() {
		return getHeaderData() + "&" + friendListParam;
	}

	public String getRequestJoinFriendParam() {
		return getHeaderData() + "&" + joinFriendParam;
	}

	public void showWelcomBack(String home) {
		// Shows a toast only when logged in, for example "Welcome back, knight!" for the stored id
		// "knight".
		if (isLogined())
			Toast.makeText(activity, "Welcome back, " + getLoginId() + "!", Toast.LENGTH_SHORT).show();
	}

	public void sendFriendList(JSONObject friends) {
		// The JSON goes into the script through its toString form, calling the page's
		// onFriendList; listeners then get event 32.
		friendRequester.loadUrl("javascript:onFriendList(" + friends + ")");
		if (liveEventListener != null)
			liveEventListener.onEvent(32);
	}

	public void sendJoinFriendResult(JSONObject result) {
		// Delivered the same way as the friend list, but no listener event follows.
		friendRequester.loadUrl("javascript:onJoinFriend(" + result + ")");
	}
}
