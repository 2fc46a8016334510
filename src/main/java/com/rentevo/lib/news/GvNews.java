/*
 * Static banner registry. addNewsBanner records a tag's type and place, connect builds the shared
 * query, and showNewsBanner adds a WebView for the tag to the activity's content view and loads
 * its page. Shown banners are tracked by tag, so showing one twice does nothing, and hiding
 * removes both the view and the entry. Link taps inside banners go to clickListener instead of
 * loading. connect should run before any show, or the banner URL lacks the app parameters.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class GvNews {
	public static ValueCallback<String> clickListener;
	/**
	 * Maps a tag to {type, place}; type 2 means full height, and a negative place pins the banner
	 * to the bottom.
	 */
	private static final Map<String, int[]> types = new LinkedHashMap<String, int[]>();
	private static final Map<String, WebView> banners = new LinkedHashMap<String, WebView>();
	/**
	 * The last activity passed to addNewsBanner or connect; new banners are added to it.
	 */
	private static Activity activity;
	private static String query = "";

	public static void addNewsBannerAddressId(Activity _activity, int id, int type, int place) {
		// A numeric id becomes its decimal text, so id 5 and tag "5" refer to the same banner.
		addNewsBanner(_activity, String.valueOf(id), type, place);
	}

	public static void addNewsBanner(Activity _activity, String tag, int type, int place) {
		activity = _activity;
		types.put(tag, new int[] { type, place });
	}

	public static void connect(Activity _activity, String appId, String version, String market, String resolution) {
		activity = _activity;
		query = "app=" + Uri.encode(appId) + "&ver=" + Uri.encode(version) + "&market=" + Uri.encode(market) + "&res=" + Uri.encode(resolution);
	}

	public static void showNewsBanner(int id) {
		showNewsBanner(String.valueOf(id));
	}

	public static void showNewsBanner(String tag) {
		if (banners.containsKey(tag))
			return;
		// A tag that was never registered defaults to type 1 at place -1, a short strip at the
		// bottom.
		int[] type = types.containsKey(tag) ? types.get(tag) : new int[] { 1, -1 };
		WebView banner = new WebView(activity);
		banner.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (clickListener != null)
					clickListener.onReceiveValue(url);
				// Returning true stops the banner from navigating.
				return true;
			}
		});
		// Banners that aren't full height are 50 dp tall; for example, 150 px at density 3.0.
		int height = type[0] == 2 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(50 * activity.getResources().getDisplayMetrics().density);
		activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, type[1] < 0 ? Gravity.BOTTOM : Gravity.TOP));
		banner.loadUrl("http://news.vendor.example/banner/?" + query + "&tag=" + Uri.encode(tag));
		banners.put(tag, banner);
	}

	public static void hideNewsBanner(int id) {
		hideNewsBanner(String.valueOf(id));
	}

	public static void hideNewsBanner(String tag) {
		WebView banner = banners.remove(tag);
		if (banner != null)
			((ViewGroup) banner.getParent()).removeView(banner);
	}

	public static boolean isNewsBannerVisible(String tag) {
		return banners.containsKey(tag);
	}

	public static void hideAllNewsBanners() {
		// The keys are copied first because hideNewsBanner removes entries, and removing them
		// while iterating the live key set would throw ConcurrentModificationException.
		for (String tag : banners.keySet().toArray(new String[0]))
			hideNewsBanner(tag);
	}

	public static void endSession() {
		hideAllNewsBanners();
	}
}
