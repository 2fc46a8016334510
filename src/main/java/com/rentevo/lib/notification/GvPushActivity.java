/*
 * Base activity that shows a push message on screen. A subclass sets its layout, calls
 * initializeActivity to read the sender, message, display type and icon, passes its view ids to
 * the setters, and then calls setMessages and modifyNotificationUI. Those two look the ids up, so
 * the setters must run first, because an unset id stays 0.
 */
package com.rentevo.lib.notification;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GvPushActivity extends Activity {
	protected Context context;
	private String sender, message, displayType;
	private int iconId, backgroundFrame, backgroundImage, messageFrame, titleIcon, title, content;

	protected void initializeActivity() {
		sender = getIntent().getStringExtra("sender");
		message = getIntent().getStringExtra("msg");
		displayType = getIntent().getStringExtra("display_type");
		// A missing iconId falls back to the app icon.
		iconId = getIntent().getIntExtra("iconId", getApplicationInfo().icon);
	}

	protected void setFullNotificationBackgroundFrame(int id) { backgroundFrame = id; }
	protected void setFullNotificationBackgroundImage(int id) { backgroundImage = id; }
	protected void setMessageFrame(int id) { messageFrame = id; }
	protected void setMessageTitleIcon(int id) { titleIcon = id; }
	protected void setMessageTitle(int id) { title = id; }
	protected void setMessageContent(int id) { content = id; }

	protected void setCloseBtn(int id) {
		findViewById(id).setOnClickListener(v -> finish());
	}

	protected void setLeftBtn(int id) {
		setCloseBtn(id);
	}

	protected void setRightBtn(int id) {
		findViewById(id).setOnClickListener(v -> {
			// Relaunches the app through its launcher intent before closing this screen.
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			finish();
		});
	}

	protected void setMessages() {
		((ImageView) findViewById(titleIcon)).setImageResource(iconId);
		((TextView) findViewById(title)).setText(sender);
		((TextView) findViewById(content)).setText(message);
	}

	protected void modifyNotificationUI() {
		// Display type "2" shows the full background and hides the message frame; any other value,
		// or none, does the reverse.
		boolean full = "2".equals(displayType);
		findViewById(backgroundFrame).setVisibility(full ? View.VISIBLE : View.GONE);
		findViewById(backgroundImage).setVisibility(full ? View.VISIBLE : View.GONE);
		findViewById(messageFrame).setVisibility(full ? View.GONE : View.VISIBLE);
	}
}
