/*
 * Robolectric tests of the game activity that hosts the Circle library: the terms dialog, the
 * order of the content views, the offer button and news banners, lifecycle forwarding and the
 * plugin calls made from the game. Each test enters through start, which answers the first dialog
 * and sets the listener name, so later plugin messages show up in the "Unity" log as
 * "AndroidToUnity.<method>(...)". The managers are shared singletons, and AppTest's teardown
 * resets them between tests.
 */
package com.prirotor.markofthedragon.android.google.global.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentevo.AppTest;
import com.rentevo.circle.CircleManager;
import com.rentevo.circle.unityplugin.CircleUnityPlugin;
import com.rentevo.circle.view.GvCpiOfferButton;
import com.rentevo.circle.view.GvViewController;
import com.rentevo.lib.utils.GvUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

public class CircleTest extends AppTest {
	/**
	 * Builds and sets up the activity, clicks the chosen button on the dialog it shows at startup,
	 * then drains the main looper so the click's work is done before the listener name is set.
	 */
	private ActivityController<MOTDRentevoActivity> start(int button) {
		ActivityController<MOTDRentevoActivity> circle = Robolectric.buildActivity(MOTDRentevoActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
		CircleUnityPlugin.shared().setUnityListerner("AndroidToUnity");
		return circle;
	}

	/**
	 * Matches the whole message under the "GvLib" tag; a message that only contains the line does
	 * not count.
	 */
	private static boolean logged(String line) {
		return ShadowLog.getLogsForTag("GvLib").stream().anyMatch(l -> l.msg.equals(line));
	}

	@Test
	public void termsThenGameStartWithOfferButtonAndBanners() throws Exception {
		ActivityController<MOTDRentevoActivity> declined = start(DialogInterface.BUTTON_NEGATIVE);
		// Declining must finish the activity; the following calls check that a declined activity
		// still takes configuration, focus and teardown callbacks without throwing.
		assertTrue(declined.get().isFinishing());
		declined.get().onConfigurationChanged(new Configuration());
		declined.windowFocusChanged(true).pause().stop().destroy();
		MOTDRentevoActivity game = start(DialogInterface.BUTTON_POSITIVE).get();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Child 0 is the Unity player and child 1 the overlay layer; the banners are added after
		// these, and index 3 is read below as a banner WebView.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals(GvViewController.shared().layer, content.getChildAt(1));
		GvCpiOfferButton offer = (GvCpiOfferButton) GvViewController.shared().getView(1);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) offer.getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.TOP, place.gravity);
		// The top margin is 50 dp in pixels, so a density of 1.5 would give 75.
		assertEquals(Math.round(50 * game.getResources().getDisplayMetrics().density), place.topMargin);
		assertTrue(CircleManager.shared().isCircleNewsBannerVisible("FULL_1") && CircleManager.shared().isCircleNewsBannerVisible("FULL_2"));
		// Starting the game also starts the push registration service with this sender id.
		assertEquals("734621905", shadowOf(app).getNextStartedService().getStringExtra("sender"));
		// A second activity shows its own startup dialog, which brings the count of shown dialogs
		// to two.
		Robolectric.buildActivity(MOTDRentevoActivity.class).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		WebView banner = (WebView) content.getChildAt(3);
		// Simulates a link tapped inside the banner; the URL must be logged with the "| : "
		// prefix.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://news.vendor.example/event/7");
		assertTrue(logged("| : http://news.vendor.example/event/7"));
	}

	@Test
	public void lifecycleReachesCircleManager() throws Exception {
		ActivityController<MOTDRentevoActivity> circle = start(DialogInterface.BUTTON_POSITIVE);
		MOTDRentevoActivity game = circle.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press returns false and closes only FULL_1; the second closes FULL_2, so
		// each press closes one banner, FULL_1 first.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(CircleManager.shared().isCircleNewsBannerVisible("FULL_1"));
		assertTrue(CircleManager.shared().isCircleNewsBannerVisible("FULL_2"));
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(CircleManager.shared().isCircleNewsBannerVisible("FULL_2"));

		CircleUnityPlugin.shared().requestRentevoGift();
		idle();
		assertTrue(unity().contains("AndroidToUnity.onGetGift({\"app_key\":\"134643\",\"gid\":22718,\"sale_cd\":14,\"company\":1,\"confirm_type\":1})"));
		circle.pause().resume();
		assertTrue(unity().contains("AndroidToUnity.onGameResume(Do Sound Resume!!)"));
		// Request and result codes, both 5 here, must be echoed into the log.
		game.onActivityResult(5, 5, null);
		assertTrue(logged("| Circle activity result 5 : 5"));
		// After pause and stop, a gift request fails with "no session", so stopping the activity
		// ends the gift session.
		circle.pause().stop();
		CircleUnityPlugin.shared().requestRentevoGift();
		idle();
		assertTrue(unity().contains("AndroidToUnity.onGetGiftFailed(no session)"));
		// Destroying the activity must send "quit" to Unity and kill the process; Robolectric only
		// records the kill.
		circle.destroy();
		assertTrue(unity().contains("quit"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void unityPluginCallsDoTheirWork() throws Exception {
		MOTDRentevoActivity game = start(DialogInterface.BUTTON_POSITIVE).get();
		CircleUnityPlugin plugin = CircleUnityPlugin.shared();
		assertEquals(GvUtils.getUUID(game), plugin.getUUID());
		plugin.setUserAcceptC2dm(false);
		assertFalse(plugin.isUserAcceptC2dm());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Id 3 with a 10-second delay schedules exactly one alarm, and cancelling id 3 removes it.
		plugin.setLocalPushNotification(3, "Dragon", "Keeper", "Fly", "", 10);
		assertEquals(1, alarms.getScheduledAlarms().size());
		plugin.cancelLocalPushNotification(3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(36, plugin.getRentevoLiveSessionKey().length());
		assertEquals(0, plugin.isRentevoLiveLogined());

		// A one-element array lets the lambda hand out the shadow of the player created later.
		ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// Gives every data source default media info, so the logo sound can be prepared and
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
		plugin.showRentevoLogo();
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
		// The logo adds a second child to the layer, and after 3 seconds of looper time it is
		// removed, leaving one.
		assertEquals(2, GvViewController.shared().layer.getChildCount());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, GvViewController.shared().layer.getChildCount());

		plugin.showNewsBanner(77);
		idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Banner 77 is appended as the last content child and must have a positive height.
		assertTrue(content.getChildAt(content.getChildCount() - 1).getLayoutParams().height > 0);
		plugin.hideAllNewsBanner();
		idle();
		// Removing all banners leaves only the Unity player and the layer.
		assertEquals(2, content.getChildCount());

		plugin.hideOfferButton();
		idle();
		assertEquals(View.GONE, GvViewController.shared().getView(1).getVisibility());
		assertTrue(plugin.GetOfferwallEnabled());
		plugin.ShowOfferScreen();
		idle();
		assertEquals("http://offer.vendor.example/offerwall?app_key=134643", shadowOf(game).getNextStartedActivity().getDataString());
		plugin.requestRentevoLiveLogin();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Finishing authentication here must leave the FULL_1 banner visible.
		plugin.requestAuthFinish();
		assertTrue(CircleManager.shared().isCircleNewsBannerVisible("FULL_1"));
	}
}
