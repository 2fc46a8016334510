/*
 * The app's start on this machine: Robolectric hosts it as a device would, the publisher's
 * servers run as the loopback stand-in, and this class plays Unity's part for a few calls.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirotor.markofthedragon.android.google.global.normal.MOTDRentevoActivity;
import com.rentevo.circle.unityplugin.CircleUnityPlugin;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.motd.DRMLicensing;
import com.rentevo.motd.GCMIntentService;
import com.rentevo.motd.MOTDActivity;
import com.rentevo.motd.PushActivity;
import com.rentevo.server.StandInServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Walks through the app's screens and services in order under Robolectric, printing each step with
 * say and each screen's visible views. There are no asserts, so the output is meant to be read,
 * and the run fails only on an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Started first because its constructor points http.proxyHost and http.proxyPort at
		// loopback, so HTTP clients that honour those properties reach it from here on.
		StandInServer server = StandInServer.start();
		// Sends Robolectric's captured Log output to stdout, so it appears in order with the say
		// lines.
		ShadowLog.stream = System.out;

		say("DRMLicensing (launcher): the licence check");
		Activity drm = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		// Lets queued main-thread work run until the activity finishes or about 5 seconds pass.
		settle(() -> drm.isFinishing());
		say("finished: " + drm.isFinishing() + ", toast: " + ShadowToast.getTextOfLatestToast() + ", started: " + shadowOf(drm).getNextStartedActivity());

		say("MOTDActivity, behind the gate, with the profile the gate packs");
		MOTDActivity motd = Robolectric.buildActivity(MOTDActivity.class, new Intent().putExtras(GvProfileData.getProfileBundle())).setup().get();
		settle(() -> server.requests.size() > 1);
		screen(motd);
		say("Unity: showNewsBanner(1016), requestRentevoGift(), ShowOfferScreen(), getUUID() = " + motd.getUUID());
		motd.showNewsBanner(1016);
		motd.requestRentevoGift();
		motd.ShowOfferScreen();
		idle();
		say("opened: " + shadowOf(motd).getNextStartedActivity());
		// Advances the main looper's clock by 3 seconds, so tasks posted with delays up to that
		// long run before the next dump.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		screen(motd);
		say("Unity: requestRentevoLiveLogin()");
		motd.requestRentevoLiveLogin();
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		say("login dialog shows " + ((WebView) login.findViewById(com.prirotor.markofthedragon.android.google.global.normal.R.id.login_web)).getUrl());
		login.dismiss();

		say("GCM hands GCMIntentService a message");
		// onStartCommand is called by hand with a C2DM receive intent carrying sender, msg and
		// display_type extras, with flags 0 and startId 1.
		Robolectric.buildService(GCMIntentService.class).create().get().onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("sender", "Rentevo").putExtra("msg", "A new dragon awaits").putExtra("display_type", "1"), 0, 1);
		// settle does not fail on timeout, so if no notification was posted, get(0) below throws.
		settle(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		say("notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT) + "; a tap opens:");
		// Builds PushActivity from the intent saved in the notification's PendingIntent, which is
		// what a tap would send.
		screen(Robolectric.buildActivity(PushActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get());

		say("MOTDRentevoActivity (launcher): the terms on first run");
		MOTDRentevoActivity circle = Robolectric.buildActivity(MOTDRentevoActivity.class).setup().get();
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		say("dialog: " + shadowOf(terms).getTitle() + " - " + shadowOf(terms).getMessage());
		// Accepts the terms, and idle then runs whatever the click posted.
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		screen(circle);
		CircleUnityPlugin.shared().setUnityListerner("AndroidToUnity");
		say("Unity: showRentevoLogo(), requestRentevoGift()");
		CircleUnityPlugin.shared().showRentevoLogo();
		CircleUnityPlugin.shared().requestRentevoGift();
		idle();
		screen(circle);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		say("toast: " + ShadowToast.getTextOfLatestToast());
		// Stopped before printing, so the printed list gets no further requests.
		server.stop();
		say("the servers were asked: " + server.requests);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Checks done before each round, so a condition that already holds costs no wait. Otherwise it
	 * runs up to 100 rounds of a 50 ms sleep and a looper drain, about 5 seconds. It returns
	 * silently on timeout.
	 */
	private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Runs the main looper tasks that are due now without moving its clock, so delayed tasks need
	 * idleMainLooper with a duration.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void say(String line) {
		System.out.println("== " + line);
	}

	private static void screen(Activity activity) {
		say(activity.getClass().getSimpleName() + " shows:");
		dump(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Prints the tree depth first, adding two spaces per level, and skips a view that is not
	 * VISIBLE together with all its children. Ids above zero print as their resource entry names,
	 * a TextView adds its quoted text and a WebView its URL.
	 */
	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
		System.out.println(indent + id + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
