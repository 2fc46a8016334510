/*
 * Base class for the Robolectric tests: it starts a local HTTP server before each test, stops it
 * after, and resets the shared Circle manager and gift session so singleton state does not carry
 * over. Its helpers pass the licence activity, start the game, drain the main looper, poll for
 * background work, and read the Unity log, the notifications and the requests the server recorded.
 */
package com.rentevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rentevo.circle.CircleManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.motd.DRMLicensing;
import com.rentevo.motd.MOTDActivity;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		CircleManager.shared().destroy();
		RentevoGift.endSession();
	}

	/**
	 * Runs the licence activity and waits, within the settle limit, until it finishes.
	 */
	protected DRMLicensing gate() throws Exception {
		DRMLicensing drm = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		settle(drm::isFinishing);
		return drm;
	}

	/**
	 * Passes the licence gate first, then starts the game with the profile bundle and waits until
	 * the server has seen a /connect/ request.
	 */
	protected ActivityController<MOTDActivity> motd() throws Exception {
		gate();
		ActivityController<MOTDActivity> game = Robolectric.buildActivity(MOTDActivity.class, new Intent().putExtras(GvProfileData.getProfileBundle())).setup();
		settle(() -> asked("/connect/"));
		return game;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 100 times with a 30 ms sleep and a looper drain each, about 3 seconds in all;
	 * it returns quietly even if done never turns true, so callers assert afterwards.
	 */
	protected static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			idle();
		}
	}

	protected static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	protected List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Scans a snapshot array taken from server.requests, so requests that arrive during the scan
	 * do not disturb the loop; asked("/connect/", "&id=knight") matches only a request that
	 * contains both.
	 */
	protected boolean asked(String... parts) {
		for (String each : server.requests.toArray(new String[0]))
			if (java.util.Arrays.stream(parts).allMatch(each::contains))
				return true;
		return false;
	}
}
