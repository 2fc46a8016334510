/*
 * Tests the live-service client: the connect request and stored login, the login dialog and its
 * page bridge, the live screen's page loads, back handling and logout, the photo chooser's size
 * limit, and friend requests delivered back to the page. page() fetches the object each
 * LiveWebView exposes to JavaScript under "RentevoLive", so tests call its methods the way the web
 * page would. Each test first runs motd so the client is initialized and holds the URLs from the
 * connect answer.
 */
package com.rentevo.nexus2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.facebook.android.R;
import com.rentevo.AppTest;
import com.rentevo.motd.MOTDActivity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class LiveTest extends AppTest {
	private static LiveWebView.LivePage page(LiveWebView web) {
		return (LiveWebView.LivePage) shadowOf(web).getJavascriptInterface("RentevoLive");
	}

	/**
	 * Drains the looper first so the dialog just requested is showing, then finds its login web
	 * view.
	 */
	private static LiveWebView loginWeb() {
		idle();
		return ShadowDialog.getLatestDialog().findViewById(R.id.login_web);
	}

	@Test
	public void connectKeepsTheAnswerAndTheStoredLogin() throws Exception {
		MOTDActivity game = motd().get();
		RentevoLive live = RentevoLive.shared();
		// The connect answer provides the home and login URLs.
		assertEquals("http://liveapi.vendor.example/home/", live.getHomeUrl());
		assertEquals("http://liveapi.vendor.example/login/", live.getLoginUrl());
		assertEquals(0, game.isRentevoLiveLogined());
		// Stores credentials and connects again; the answer brings a session, the welcome toast
		// names the stored id, and the request carries &id=knight.
		live.saveLogin("knight", "secret");
		ShadowToast.reset();
		live.checkLogin();
		// checkLogin works in the background, so the test polls for the toast.
		settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Welcome back, knight!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, game.isRentevoLiveLogined());
		assertEquals("knight", game.getRentevoLiveID());
		assertEquals("secret", game.getRentevoLivePW());
		assertTrue(asked("/connect/", "&id=knight"));

		// With type 0 the answer leaves no session, but the header data still carries pp; it is
		// read back by parsing the header as a query behind a dummy scheme.
		live.mLiveType = 0;
		live.checkLogin();
		settle(() -> live.getSessionKey() == null);
		assertEquals("http://liveapi.vendor.example/pp/", Uri.parse("x://?" + live.getHeaderData()).getQueryParameter("pp"));
		assertFalse(live.isLogined());

		live.mLiveType = 1;
		// With the server down, the failed connect clears the home URL and getConnectUrl falls
		// back to the default constant.
		server.stop();
		live.checkLogin();
		settle(() -> live.getHomeUrl() == null);
		assertNull(live.getHomeUrl());
		assertEquals(RentevoLive.DEFAULT_CONNECT_URL, live.getConnectUrl());
		assertEquals(0, game.isRentevoLiveLogined());
	}

	@Test
	public void loginDialogReportsTheResultToUnity() throws Exception {
		MOTDActivity game = motd().get();
		// Opened from Unity the login URL has log=1 first; opened by the button it starts directly
		// with gid.
		game.requestRentevoLiveLogin();
		LiveWebView web = loginWeb();
		assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating());
		assertTrue(web.getUrl().startsWith("http://liveapi.vendor.example/login/?log=1&gid=22718&sale_cd=14&company=1"));
		// Empty credentials report LOGIN_FAIL, and dismissing the dialog reports LOGIN_CANCEL.
		page(web).login("", "", "");
		idle();
		assertTrue(unity().contains("AndroidToUnity.RentevoLiveOnEvent(LIVE_EVENT_LOGIN_FAIL)"));
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertTrue(unity().contains("AndroidToUnity.RentevoLiveOnEvent(LIVE_EVENT_LOGIN_CANCEL)"));

		game.findViewById(R.id.gvl_button).performClick();
		web = loginWeb();
		assertTrue(web.getUrl().startsWith("http://liveapi.vendor.example/login/?gid=22718"));
		// A successful login keeps the session key the page passed, "s-1".
		page(web).login("knight", "secret", "s-1");
		idle();
		assertTrue(unity().contains("AndroidToUnity.RentevoLiveOnEvent(LIVE_EVENT_LOGIN_SUCCESS)"));
		assertEquals("s-1", RentevoLive.shared().getSessionKey());

		// Once logged in, the button opens the live activity instead of the dialog, and the open
		// request starts it with an empty url extra.
		game.findViewById(R.id.gvl_button).performClick();
		assertEquals(RentevoLiveActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game.requestRentevoLiveOpen();
		idle();
		assertEquals("", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
	}

	/**
	 * Replaces the web view's postUrl and records the URL and body as one "url body" string, so
	 * both can be checked.
	 */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			posted = url + " " + new String(data);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void liveScreenLoadsPagesAndCloses() throws Exception {
		motd();
		// The session is saved before the screen opens, so the posted body ends with &session=s-1.
		RentevoLive.shared().saveSession("s-1");
		ActivityController<RentevoLiveActivity> controller = Robolectric.buildActivity(RentevoLiveActivity.class, new Intent().putExtra("url", "")).setup();
		RentevoLiveActivity screen = controller.get();
		// The progress dialog shows while the first page loads; settle waits until it is hidden.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof RentevoLiveProgressDialog && progress.getWindow().isFloating());
		settle(() -> !progress.isShowing());
		LiveWebView web = screen.findViewById(R.id.content);
		PostingWebView posting = Shadow.extract(web);
		assertTrue(posting.posted.startsWith("http://liveapi.vendor.example/home/ gid=22718&sale_cd=14&company=1"));
		assertTrue(posting.posted.endsWith("&session=s-1"));

		// category(2) selects the second radio button and posts the home URL with ?category=2.
		page(web).category(2);
		idle();
		assertTrue(((RadioButton) screen.findViewById(R.id.buttonB)).isSelected());
		assertTrue(posting.posted.startsWith("http://liveapi.vendor.example/home/?category=2 gid="));

		// Back while the page is loading opens no new dialog; after onPageFinished, back asks to
		// close, and the positive button finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(ShadowDialog.getLatestDialog() == progress);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Close Rentevo Live?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(RentevoLiveActivity.class, new Intent().putExtra("url", "")).setup().get();
		// Logging out from the page finishes the screen and removes the stored login id.
		page(screen.findViewById(R.id.content)).logout();
		idle();
		assertTrue(screen.isFinishing());
		assertNull(RentevoLive.shared().getLoginId());
	}

	/**
	 * Answers every query with one row whose DATA column holds the current photo file, or null; it
	 * is registered under the "photos" authority.
	 */
	public static class Photos extends ContentProvider {
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void photoOverFiveMegabytesIsRefused() throws Exception {
		motd();
		Robolectric.setupContentProvider(Photos.class, "photos");
		Photos.photo = File.createTempFile("photo", ".jpg");
		RentevoLiveActivity screen = Robolectric.buildActivity(RentevoLiveActivity.class, new Intent().putExtra("url", "")).setup().get();
		LiveWebView web = screen.findViewById(R.id.content);
		Uri[][] chosen = new Uri[1][];
		Uri uri = Uri.parse("content://photos/1");
		// Three rounds: 1000 bytes is accepted, 6 << 20 = 6291456 bytes is refused for exceeding 5
		// << 20 = 5242880, and a null path is still accepted.
		for (long size : new long[] { 1000, 6 << 20, 0 }) {
			if (size == 0)
				Photos.photo = null;
			else
				new RandomAccessFile(Photos.photo, "rw").setLength(size);
			// Reset each round; a refused photo sets it to null, and an accepted one to an array
			// holding the URI.
			chosen[0] = new Uri[0];
			// Opening the chooser must start a GET_CONTENT activity for result, and its result is
			// fed back with the content URI.
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
			shadowOf(screen).receiveResult(chooser, RentevoLiveActivity.RESULT_OK, new Intent().setData(uri));
			assertTrue(size > 5 << 20 ? chosen[0] == null : chosen[0][0].equals(uri));
		}
		// The last refusal leaves an alert with this message.
		assertEquals("The photo is larger than 5 MB.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void friendsReachThePage() throws Exception {
		motd();
		LiveWebView web = Robolectric.buildActivity(RentevoLiveActivity.class, new Intent().putExtra("url", "")).setup().get().findViewById(R.id.content);
		// The join and list replies are loaded into the page as javascript: calls, and the list
		// request carries the header plus &scope=all.
		page(web).joinFriend("friend=ember");
		// String.valueOf keeps the check from failing while no URL has been loaded yet.
		settle(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onJoinFriend"));
		page(web).friendList("scope=all");
		settle(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onFriendList"));
		assertEquals("javascript:onFriendList({\"friends\":[\"ember\"]})", shadowOf(web).getLastLoadedUrl());
		assertTrue(asked("/friends_list/", "gid=22718", "&scope=all"));
		page(web).friendList("");
		page(web).joinFriend("friend=ash");
		settle(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onJoinFriend"));
		// Across all these calls, exactly two LIVE_PHONEBOOK_PROCESS_END messages must reach
		// Unity.
		assertEquals(2, unity().stream().filter(m -> m.endsWith("(LIVE_PHONEBOOK_PROCESS_END)")).count());
	}
}
