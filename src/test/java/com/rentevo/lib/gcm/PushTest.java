/*
 * Tests push handling: the push service drawing a custom notification layout, registering and
 * unregistering with the server, the Circle push service's sender filter and toast, and the screen
 * opened by tapping a notification. gcm creates each service with Robolectric and calls
 * onHandleIntent directly on the test thread, so every effect is visible once it returns. push
 * builds a RECEIVE intent with a fixed sender and message, and its display_type chooses the layout
 * variant.
 */
package com.rentevo.lib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;
import com.prirotor.markofthedragon.android.google.global.normal.CircleGcmIntentService;
import com.rentevo.AppTest;
import com.rentevo.circle.gcm.GcmUtils;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.motd.DRMLicensing;
import com.rentevo.motd.GCMIntentService;
import com.rentevo.motd.MOTDActivity;
import com.rentevo.motd.PushActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
	/**
	 * Calls onHandleIntent directly instead of going through the service's worker, then drains the
	 * looper for anything it posted.
	 */
	private void gcm(Class<? extends GCMBaseIntentService> service, Intent intent) {
		Robolectric.buildService(service).create().get().onHandleIntent(intent);
		idle();
	}

	private static Intent push(String from, String displayType) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from).putExtra("sender", "Rentevo")
				.putExtra("msg", "A new dragon awaits").putExtra("display_type", displayType);
	}

	private static Intent registration(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
	}

	private View shownView() {
		// Inflates the first notification's RemoteViews so its texts and visibilities can be
		// checked.
		return notifications().get(0).contentView.apply(app, null);
	}

	@Test
	public void messageShowsTheCustomNotificationUnlessDeclined() {
		gcm(GCMIntentService.class, push("1", "1"));
		View view = shownView();
		assertEquals("Rentevo", ((TextView) view.findViewById(R.id.com_facebook_picker_title)).getText());
		// The time field must be two digits, a colon and two digits, for example "09:41".
		assertTrue(((TextView) view.findViewById(R.id.com_facebook_picker_show_map)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals("A new dragon awaits", ((TextView) view.findViewById(R.id.test)).getText());
		assertEquals(View.GONE, view.findViewById(R.id.com_facebook_picker_image).getVisibility());
		// display_type "1" shows the fill view, and "2" hides it, as checked next.
		assertEquals(View.VISIBLE, view.findViewById(R.id.fill).getVisibility());
		gcm(GCMIntentService.class, push("1", "2"));
		assertEquals(View.GONE, shownView().findViewById(R.id.fill).getVisibility());

		// With push opt-in off, a new message leaves the cleared notification list empty.
		GvDataManager.shared().setUserAcceptC2dm(app, false);
		((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancelAll();
		gcm(GCMIntentService.class, push("1", "1"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void registrationReachesTheServers() throws Exception {
		// Starting the licence and game activities must request registration with the configured
		// sender.
		Robolectric.buildActivity(DRMLicensing.class).setup();
		Robolectric.buildActivity(MOTDActivity.class).create();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

		gcm(GCMIntentService.class, registration("registration_id", "reg-1"));
		assertTrue(asked("push.vendor.example/register/", "regid=reg-1"));
		// A registration_id is sent to the register endpoint and marks the device registered;
		// "unregistered" goes to the unregister endpoint and clears the mark.
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		gcm(GCMIntentService.class, registration("unregistered", "reg-1"));
		assertTrue(asked("push.vendor.example/unregister/", "regid=reg-1"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// A second unregister for the same id sends nothing, since the request count stays the
		// same.
		int sent = server.requests.size();
		gcm(GCMIntentService.class, registration("unregistered", "reg-1"));
		assertEquals(sent, server.requests.size());

		// With the C2DM push type, a new id goes to the message API as what=50&str=<id>; the type
		// is set back to GCM afterwards.
		GvProfileData.setPushServiceType(GvProfileData.PUSH_C2DM);
		gcm(GCMIntentService.class, registration("registration_id", "reg-2"));
		assertTrue(asked("api.vendor.example/message/", "what=50&str=reg-2"));
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);

		// SERVICE_NOT_AVAILABLE must start a new REGISTER request, while ACCOUNT_MISSING is only
		// logged.
		gcm(GCMIntentService.class, registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		gcm(GCMIntentService.class, registration("error", "ACCOUNT_MISSING"));
		assertTrue(ShadowLog.getLogsForTag("#GvLib##").stream().anyMatch(l -> l.msg.equals("Received error: ACCOUNT_MISSING")));
	}

	@Test
	public void circlePushShowsWithToastUnlessDisabled() {
		// Only listed senders are shown, so the push from "999" produces no notification.
		GvProfileData.setGcmSenderIds(new String[] { "734621905" });
		gcm(CircleGcmIntentService.class, push("999", "1"));
		assertTrue(notifications().isEmpty());
		gcm(CircleGcmIntentService.class, push("734621905", "1"));
		Notification shown = notifications().get(0);
		assertEquals(com.prirotor.markofthedragon.android.google.global.normal.R.drawable.ic_launcher, shown.getSmallIcon().getResId());
		// The notification uses the system's default notification sound URI.
		assertEquals("content://settings/system/notification_sound", String.valueOf(shown.sound));
		assertEquals("A new dragon awaits", ShadowToast.getTextOfLatestToast());
		// Clears the earlier toast so that null below proves no toast was shown once toasts are
		// disabled.
		ShadowToast.reset();
		GcmUtils.setDisableToast(app, true);
		gcm(CircleGcmIntentService.class, push("734621905", "1"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void tapOpensThePushScreen() throws Exception {
		gcm(GCMIntentService.class, push("1", "2"));
		// The tap PendingIntent's saved intent must resolve to PushActivity.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		PushActivity screen = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
		assertEquals("Rentevo", ((TextView) screen.findViewById(R.id.bottom)).getText());
		assertEquals("A new dragon awaits", ((TextView) screen.findViewById(R.id.center)).getText());
		assertEquals(R.drawable.com_facebook_button_blue_focused, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.top)).getDrawable()).getCreatedFromResId());
		// For display_type "2" the banner view shows and the message frame is hidden; display_type
		// "1" below reverses this.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.banner_view).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.message_frame).getVisibility());
		// The menu button starts a launcher-category intent and finishes the screen.
		screen.findViewById(R.id.btn_menu).performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(screen.isFinishing());

		// Reuses the tap intent with only display_type changed.
		tap.putExtra("display_type", "1");
		screen = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.message_frame).getVisibility());
		assertEquals(View.GONE, screen.findViewById(com.google.android.gms.R.integer.google_play_services_version).getVisibility());
		screen.findViewById(R.id.ads_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
