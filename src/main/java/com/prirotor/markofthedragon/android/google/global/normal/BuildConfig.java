package com.prirotor.markofthedragon.android.google.global.normal;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
