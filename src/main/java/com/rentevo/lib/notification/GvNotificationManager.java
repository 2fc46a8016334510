/*
 * Singleton that turns a push or local-push intent into a system notification, and skips it when
 * the user has opted out. Extras supply the title, sender, message, icon, sound and id. Tapping
 * the notification opens an ACTION_PUSH activity in this app that carries all of the original
 * extras.
 */
package com.rentevo.lib.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.rentevo.lib.manager.GvDataManager;

public class GvNotificationManager {
	public static final String ACTION_PUSH = "com.rentevo.lib.intent.PUSH";
	private static GvNotificationManager instance;

	public static GvNotificationManager shared() {
		if (instance == null)
			instance = new GvNotificationManager();
		return instance;
	}

	public void showNotification(Context context, Intent intent, RemoteViews contentView) {
		if (!GvDataManager.shared().isUserAcceptC2dm(context))
			return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Android 8.0 and later need a channel; creating the existing "push" channel again does
		// not reset the user's settings for it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		}
		String title = intent.getStringExtra("title"), sender = intent.getStringExtra("sender"), sound = intent.getStringExtra("soundUri");
		// Notifications with the same id replace each other. The id is also the pending intent's
		// request code, so each id keeps its own tap intent, and FLAG_UPDATE_CURRENT refreshes its
		// extras.
		int id = intent.getIntExtra("notiId", 1);
		Intent push = new Intent(ACTION_PUSH).setPackage(context.getPackageName()).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With a title, the title heads the notification and the sender becomes subtext; without
		// one, the sender is the heading. A missing or "default" sound uses the default
		// notification tone.
		builder.setSmallIcon(intent.getIntExtra("iconId", context.getApplicationInfo().icon))
				.setContentTitle(title != null ? title : sender)
				.setSubText(title != null ? sender : null)
				.setContentText(intent.getStringExtra("msg"))
				.setSound("default".equals(sound) || sound == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(sound))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, push, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (contentView != null)
			builder.setContent(contentView);
		manager.notify(id, builder.build());
	}
}
