/* Stand-in for the Unity engine: an empty view that logs what the game is told. */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Only logs the call in this stub, unlike Unity, which invokes the method on the named
	 * GameObject.
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "." + method + "(" + msg + ")");
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i("Unity", "init gles " + glesMode);
	}

	public View getView() {
		return this;
	}

	public void quit() {
		Log.i("Unity", "quit");
	}

	public void pause() {
		Log.i("Unity", "pause");
	}

	public void resume() {
		Log.i("Unity", "resume");
	}

	public void configurationChanged(Configuration config) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
