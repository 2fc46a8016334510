/*
 * WebView for the live service pages, with JavaScript enabled and a LivePage object exposed to
 * page script as "RentevoLive". Through that bridge, script calls login, friend requests, category
 * changes, close and logout. Calls that touch the view or the host screen are moved onto the UI
 * thread with post. Login results go to the registered event listener, and screen actions apply
 * only when the host activity is a RentevoLiveActivity.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.Consumer;

public class LiveWebView extends WebView {
	/**
	 * Set when any page finishes loading; nothing here resets it.
	 */
	public boolean isPageFinished;
	private RentevoLive.RentevoLiveEventListener eventListener;

	public LiveWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isPageFinished = true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// The picker returns a single Uri, which is wrapped in an array; a null result is
				// passed on as null, which tells the WebView the choice was cancelled.
				RentevoLiveActivity.mUploadMessage = uri -> callback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				activity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RentevoLiveActivity.FILECHOOSER_RESULTCODE);
				return true;
			}
		});
		addJavascriptInterface(new LivePage(), "RentevoLive");
	}

	public void setEventListener(RentevoLive.RentevoLiveEventListener listener) {
		eventListener = listener;
	}

	public void sendEvent(int event) {
		if (eventListener != null)
			eventListener.onEvent(event);
	}

	public void loadCategoryUrl(int category) {
		// Sends the header data as the request body; category 3 requests the home URL followed by
		// "?category=3".
		postUrl(RentevoLive.shared().getHomeUrl() + "?category=" + category, RentevoLive.shared().getHeaderData().getBytes());
	}

	private Activity activity() {
		// Walks down ContextWrapper layers to the Activity; the view must be hosted in an Activity
		// context, or the cast fails.
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();
		return (Activity) context;
	}

	private void onLiveScreen(Consumer<RentevoLiveActivity> call) {
		post(() -> {
			// Does nothing when the host is any other activity.
			if (activity() instanceof RentevoLiveActivity)
				call.accept((RentevoLiveActivity) activity());
		});
	}

	/**
	 * JavaScript calls these methods on a WebView background thread, not the UI thread.
	 */
	class LivePage {
		@JavascriptInterface
		public void login(String id, String pw, String session) {
			post(() -> {
				// An empty or missing id sends event -1 and saves nothing; otherwise the login and
				// session are saved and event 1 is sent.
				if (id == null || id.isEmpty()) {
					sendEvent(-1);
					return;
				}
				RentevoLive.shared().saveLogin(id, pw);
				RentevoLive.shared().saveSession(session);
				sendEvent(1);
			});
		}

		@JavascriptInterface
		public void friendList(String param) {
			request(LiveNet.LIVE_NET_FRIEND_LIST, param);
		}

		@JavascriptInterface
		public void joinFriend(String param) {
			request(LiveNet.LIVE_NET_JOIN_FRIEND, param);
		}

		private void request(String type, String param) {
			post(() -> {
				// Only the parameter for the requested type is replaced, and this view is recorded
				// as the requester before the request starts.
				if (type.equals(LiveNet.LIVE_NET_FRIEND_LIST))
					RentevoLive.shared().friendListParam = param;
				else
					RentevoLive.shared().joinFriendParam = param;
				RentevoLive.shared().friendRequester = LiveWebView.this;
				new LiveNet(getContext()).execute(type);
			});
		}

		@JavascriptInterface
		public void category(int category) {
			onLiveScreen(live -> live.changeCategory(category));
		}

		@JavascriptInterface
		public void close() {
			onLiveScreen(live -> live.closeLive());
		}

		@JavascriptInterface
		public void logout() {
			// The credentials and session are cleared at once on the bridge thread; only closing
			// the screen is posted.
			RentevoLive.shared().saveLogin(null, null);
			RentevoLive.shared().saveSession(null);
			onLiveScreen(live -> live.logoutAndcloseLive());
		}
	}
}
