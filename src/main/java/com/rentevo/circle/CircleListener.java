/*
 * Callbacks that CircleManager and the logo controller fire for game start, resume, logo end and
 * banner link clicks.
 */
package com.rentevo.circle;

public interface CircleListener {
	void onCircleGameStart();

	void onCircleGameResume();

	void onCircleLogoEnd();

	void onCircleNewsClickEvent(String url);
}
