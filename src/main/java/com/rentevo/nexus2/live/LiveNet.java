/*
 * Runs one POST request off the main thread and hands the result to the shared RentevoLive
 * instance. The first execute argument picks the request. The friend-list and join-friend types
 * send their raw response body, as JSON, to the matching RentevoLive callback. Any other value
 * posts the getConnectHeader body to getConnectUrl, splits the pipe-separated reply and stores it
 * through setLoginString and saveSession. doInBackground stores the type in netType before calling
 * excutePost, which uses it to choose the URL and body; onPostExecute reads it again on the main
 * thread to route the result.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like any AsyncTask, an instance can be executed only once, so each request needs a new LiveNet.
 */
public class LiveNet extends AsyncTask<String, String, String> {

	/**
	 * Values for the first execute argument; any other value, including the default "none", is
	 * treated as the connect request.
	 */
	public static final String LIVE_NET_FRIEND_LIST = "FRIEND_LIST";
	public static final String LIVE_NET_JOIN_FRIEND = "JOIN_FRIEND";

	public static final String LIVE_FRIEND_LIST_URL = "http://liveapi.vendor.example/friends_list/";
	public static final String LIVE_JOIN_FRIEND_URL = "http://liveapi.vendor.example/join_friend/";

	private Context mContext;

	/**
	 * Written in doInBackground and read by excutePost and onPostExecute, so it holds "none" until
	 * the task runs.
	 */
	private String netType;

	public LiveNet(Context _context) {
		this.mContext = _context;
		netType = "none";
	}

	@Override
	protected String doInBackground(String... params) {
		System.out.println("+-------------------------------");
		System.out.println("|	Live Net  ");
		System.out.println("+-------------------------------");

		// Must be set before excutePost runs, because excutePost chooses both its URL and its body
		// from it.
		netType = params[0];

		String result = null;

		String homeurl = null;
		String loginurl = null;
		String connectURL = null;
		String pp = null;
		String session = null;

		try {
			// excutePost returns null after any exception, so result may be null from here on.
			result = excutePost();

			// Friend requests skip parsing and the storing step, and pass the raw body on to
			// onPostExecute.
			if (netType != null && !netType.equals("none"))
				return result;

			// Live type 1 expects five pipe-separated fields, the last a session; for example
			// "a|b|c|d|e" gives homeurl a, loginurl b, connectURL c, pp d and session e. With
			// fewer pipes, indexOf returns -1 and substring throws into the catch below.
			if (RentevoLive.shared().mLiveType == 1) {
				// homeurl|loginurl|connectURL|pp|session
				if (result != null && result.length() > 3) {
					int length = result.length();
					int delimiterIndex0 = result.indexOf("|");
					int delimiterIndex1 = result.indexOf("|", delimiterIndex0 + 1);
					int delimiterIndex2 = result.indexOf("|", delimiterIndex1 + 1);
					int delimiterIndex3 = result.indexOf("|", delimiterIndex2 + 1);

					homeurl = result.substring(0, delimiterIndex0);
					loginurl = result.substring(delimiterIndex0 + 1, delimiterIndex1);
					connectURL = result.substring(delimiterIndex1 + 1, delimiterIndex2);
					pp = result.substring(delimiterIndex2 + 1, delimiterIndex3);
					session = result.substring(delimiterIndex3 + 1, length);
				} 
			} else {
				// homeurl|loginurl|connectURL|pp
				if (result != null && result.length() > 3) {
					int length = result.length();
					int delimiterIndex0 = result.indexOf("|");
					int delimiterIndex1 = result.indexOf("|", delimiterIndex0 + 1);
					int delimiterIndex2 = result.indexOf("|", delimiterIndex1 + 1);

					homeurl = result.substring(0, delimiterIndex0);
					loginurl = result.substring(delimiterIndex0 + 1, delimiterIndex1);
					connectURL = result.substring(delimiterIndex1 + 1, delimiterIndex2);
					// The last field runs to the end of the string, so "a|b|c|d|e" here gives pp
					// "d|e".
					pp = result.substring(delimiterIndex2 + 1, length);
				} 
			}
		} catch (Exception e) {
			// Clearing the fields makes the store step below record nulls, not a half-parsed
			// reply.
			homeurl = null;
			loginurl = null;
			connectURL = null;
			pp = null;
			System.out.println("+-------------------------------");
			System.out.println("|	live Net  Exception " + result);
			System.out.println("+-------------------------------");
			e.printStackTrace();
		}

		// Only the connect request updates the shared login settings, and result becomes homeurl,
		// so onPostExecute gets the home URL or null.
		if (netType == null || netType.equals("none")) {
			RentevoLive.shared().setLoginString(homeurl, pp, loginurl, connectURL);
			RentevoLive.shared().saveSession(session);
			result = homeurl;
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		if (netType != null && !netType.equals("none")) {

			// A missing or short body becomes a placeholder that org.json parses leniently into a
			// one-key object, so the callbacks still get a JSONObject.
			if (result == null || result.length() < 10)
				result = "{empty:empty}";

			/* Friend List */
			try {
				if (netType.equals(LIVE_NET_FRIEND_LIST))
					RentevoLive.shared().sendFriendList(new JSONObject(result));
				else if (netType.equals(LIVE_NET_JOIN_FRIEND)) {
					RentevoLive.shared().sendJoinFriendResult(new JSONObject(result));
				}
			} catch (JSONException e) {
				// A body that is not valid JSON is only logged, and no callback runs.
				e.printStackTrace();
			}

		} else {
			// A home URL of two or more characters shows the welcome-back message; null or a
			// single character shows nothing.
			if (result != null && result.length() > 1)
				RentevoLive.shared().showWelcomBack(result);
		}

	}

	/**
	 * Posts the netType-chosen body as UTF-8 to the matching URL and returns the trimmed response
	 * text, or null after any exception. It blocks until the reply is read or a 30-second timeout
	 * passes.
	 */
	public String excutePost() {
		String targetURL;

		HttpURLConnection urlConnection = null;

		if (netType.equals(LIVE_NET_FRIEND_LIST)) {
			targetURL = LIVE_FRIEND_LIST_URL;
		} else if (netType.equals(LIVE_NET_JOIN_FRIEND)) {
			targetURL = LIVE_JOIN_FRIEND_URL;
		} else {
			targetURL = RentevoLive.shared().getConnectUrl();
		}

		InputStream in = null;
		String result = null;

		try {
			URL url = new URL(targetURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("POST");

			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

			if (netType.equals(LIVE_NET_FRIEND_LIST)) {
				out.write(RentevoLive.shared().getRequestFriendListParam().getBytes("UTF-8"));
			} else if (netType.equals(LIVE_NET_JOIN_FRIEND)) {
				out.write(RentevoLive.shared().getRequestJoinFriendParam().getBytes("UTF-8"));
			} else {
				out.write(RentevoLive.shared().getConnectHeader().getBytes("UTF-8"));
			}

			// The body must be fully written and closed before getResponseCode, which sends the
			// request and waits for the reply.
			out.flush();
			out.close();

			// The status is only logged; for an error status getInputStream throws, and the method
			// returns null.
			int status = urlConnection.getResponseCode();

			System.out.println("+-------------------------------");
			System.out.println("|Live Net:HttpURLConnection : " + status);
			System.out.println("+-------------------------------");

			in = new BufferedInputStream(urlConnection.getInputStream());

			BufferedReader br = new BufferedReader(new InputStreamReader(in), 8 * 1024);

			StringBuffer sbResult = new StringBuffer();
			String line = null;

			while ((line = br.readLine()) != null) {
				// Each line is rejoined with a newline and the final trim removes the last one, so
				// inner line breaks stay.
				sbResult.append(line + '\n');
			}

			result = sbResult.toString().trim();

			br.close();
			in.close();
			return result;

		} catch (Exception e) {
			System.out.println("+-------------------------------");
			System.out.println("|Live Net:excutePost Exception\t " + e.toString());
			System.out.println("+-------------------------------");
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs on both the success and the exception path, so the connection
			// is disconnected either way.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

}
