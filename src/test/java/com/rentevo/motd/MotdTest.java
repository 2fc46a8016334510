/*
 * Tests the MOTD game activity: the licence gate, the startup layout with overlay, offer button,
 * live button and logo, the news banners, device queries and local notifications called from
 * Unity, the volume and back keys, the offer wall and gifts, and the live button's visibility.
 * Most tests start through motd, which passes the licence activity and waits for the live connect
 * request.
 */
package com.rentevo.motd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prime31.InAppBilling.R;
import com.rentevo.AppTest;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.live.RentevoLive;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MotdTest extends AppTest {
	@Test
	public void licenceRefusedOrUnansweredKeepsTheGameClosed() throws Exception {
		// The local server refuses the licence: the activity finishes with a toast, starts
		// nothing, and its request carries the parameters checked below.
		DRMLicensing drm = gate();
		assertTrue(drm.isFinishing());
		assertEquals("This copy of the game is not licensed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(drm).getNextStartedActivity());
		assertTrue(asked("license.vendor.example/license/", "gid=22718&company=1&sale_cd=14&corporation=0&membership=0"));
		// The profile bundle names MOTDActivity as the component to launch.
		assertEquals("com.rentevo.motd.MOTDActivity", GvProfileData.getProfileBundle().getString("component"));

		// With the server stopped the licence request fails, and the gate must still finish
		// without starting the game.
		server.stop();
		drm = gate();
		assertTrue(drm.isFinishing());
		assertNull(shadowOf(drm).getNextStartedActivity());
	}

	@Test
	public void gameStartsWithOverlayNewsGiftLiveAndLogo() throws Exception {
		MOTDActivity game = motd().get();
		ViewGroup root = game.findViewById(R.id.root_layout);
		View offer = GvViewController.shared().getView(1);
		assertEquals(root, offer.getParent());
		assertNotNull(root.findViewById(R.id.gvl_button));
		// Three root children at start; after 3 seconds of looper time the logo is gone, leaving
		// two, and its end message is logged.
		assertEquals(3, root.getChildCount());
		assertTrue(game.GetOfferwallEnabled());
		// The connect request carries the identity header, for example
		// gid=22718&sale_cd=14&company=1&type=1.
		assertTrue(asked("liveapi.vendor.example/connect/", "gid=22718&sale_cd=14&company=1&type=1"));

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(2, root.getChildCount());
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("GvLib").stream().anyMatch(l -> l.msg.contains("onRentevoLogoEnd")));

		// Tag 1015 becomes a full-screen banner at content index 2 (MATCH_PARENT height), and 1016
		// becomes a strip with a positive height at index 3, in call order.
		game.showNewsBanner(1015);
		game.showNewsBanner(1016);
		idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		WebView full = (WebView) content.getChildAt(2), strip = (WebView) content.getChildAt(3);
		// The URL is built from app, version, market, the game's own resolution and the tag.
		assertEquals("http://news.vendor.example/banner/?app=227180114&ver=1.0.0&market=1&res=" + game.getResolution() + "&tag=1015", shadowOf(full).getLastLoadedUrl());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);
		assertTrue(strip.getLayoutParams().height > 0);
		game.hideNewsBanner(1015);
		idle();
		// Hiding one tag detaches only that banner's view.
		assertNull(full.getParent());
		game.hideAllNewsBanner();
		idle();
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void unityCallsReachTheDevice() throws Exception {
		// The number set on the shadow telephony manager is the one getPhoneNumber must return.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
		ActivityController<MOTDActivity> controller = motd();
		MOTDActivity game = controller.get();
		assertEquals("5550100", game.getPhoneNumber());
		assertEquals(game.getUUID(), game.getUUID());
		assertEquals("en", game.getLanguage());
		assertNotNull(game.getMacAddress());

		assertTrue(game.isUserAcceptC2dm());
		game.setUserAcceptC2dm(false);
		// The opt-out is persisted, since a freshly built activity reads false; it is then turned
		// back on.
		assertFalse(Robolectric.buildActivity(MOTDActivity.class).setup().get().isUserAcceptC2dm());
		game.setUserAcceptC2dm(true);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Taken before scheduling, so a 60-second delay must land 60000 ms later, within 1000 ms.
		long now = System.currentTimeMillis();
		game.setLocalPushNotification(7, "Dragon", "Keeper", "Your egg hatched", "", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 1000);
		// Firing the alarm posts a notification whose title, sub text and text are the three
		// strings given.
		alarms.fireAlarm(alarm);
		idle();
		Notification shown = notifications().get(0);
		assertEquals("Dragon", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Keeper", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
		assertEquals("Your egg hatched", shown.extras.getString(Notification.EXTRA_TEXT));
		game.setLocalPushNotification(8, "Dragon", "Keeper", "Later", "", 60);
		// Cancelling by id removes the alarm before it fires.
		game.cancelLocalPushNotification(8);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		controller.pause().resume();
		assertTrue(unity().contains("AndroidToUnity.onGameResume(Do Sound Resume!!)"));
		// Finishing authentication tells Unity onGameExit and finishes the activity.
		game.requestAuthFinish();
		assertTrue(unity().contains("AndroidToUnity.onGameExit()"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void keysChangeMusicVolumeAndBackFinishes() throws Exception {
		MOTDActivity game = motd().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts at 5, so one volume up gives 6 and two downs give 4; volume keys are consumed and
		// never finish the game.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(game.isFinishing());
		// Here back finishes the activity at once.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void offerButtonAndGifts() throws Exception {
		ActivityController<MOTDActivity> controller = motd();
		MOTDActivity game = controller.get();
		View offer = GvViewController.shared().getView(1);
		// Each visibility change is checked only after draining the main looper.
		game.hideOfferButton();
		idle();
		assertEquals(View.GONE, offer.getVisibility());
		game.showOfferButton();
		idle();
		assertEquals(View.VISIBLE, offer.getVisibility());
		// Clicking the button opens the offer wall URL with the app key, and ShowOfferScreen
		// starts an ACTION_VIEW intent.
		offer.performClick();
		assertEquals("http://offer.vendor.example/offerwall?app_key=134643", shadowOf(game).getNextStartedActivity().getDataString());
		game.ShowOfferScreen();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

		// A gift shows a toast and forwards the gift JSON to Unity, here with confirm_type 0.
		game.requestRentevoGift();
		idle();
		assertNotNull(ShadowToast.getLatestToast());
		String gift = "{\"app_key\":\"134643\",\"gid\":22718,\"sale_cd\":14,\"company\":1,\"confirm_type\":0}";
		assertTrue(unity().contains("AndroidToUnity.onGetGift(" + gift + ")"));
		// After pause and stop the session is gone, so the next gift request fails with "no
		// session".
		controller.pause().stop();
		game.requestRentevoGift();
		idle();
		assertTrue(unity().contains("AndroidToUnity.onGetGiftFailed(no session)"));
	}

	@Test
	public void liveButtonVisibility() throws Exception {
		MOTDActivity game = motd().get();
		View live = game.findViewById(R.id.gvl_button);
		game.hideRentevoLive();
		idle();
		assertEquals(View.GONE, live.getVisibility());
		game.showRentevoLive();
		idle();
		assertEquals(View.VISIBLE, live.getVisibility());
		// No session was saved, so the client still reports logged out.
		assertFalse(RentevoLive.shared().isLogined());
	}
}
