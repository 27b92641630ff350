/*
 * Initialises the game's helper classes in onCreate and passes lifecycle events on to them. Resume
 * and pause go to GoogleStore and Notification, and activity results go first to GoogleStore, then
 * to QJavaSDK. instance and activityVisible are static, so other code can reach the current
 * activity and its visibility without holding a reference.
 */
package com.sixwaves.sangoku;

import android.content.Intent;
import android.os.Bundle;

import com.privolin.game.utils.Notification;
import com.privolin.game.utils.Q2Utils;
import com.privolin.game.utils.sdk.GoogleStore;
import com.privolin.game.utils.sdk.QJavaSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen: sets up the utilities that the game's native side calls.
 */
public class Q2 extends Cocos2dxActivity {

	public static Q2 instance;
	private static boolean activityVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the helpers initialise, so code they start can already reach Q2.instance.
		instance = this;
		Q2Utils.init(this);
		Notification.init(this);
		QJavaSDK.defaultQJavaSDK().initialized(this);
		GoogleStore.init();
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Follows onResume and onPause, so it is true only while the activity is in the
		// foreground.
		activityVisible = true;
		GoogleStore.onResume();
		Notification.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityVisible = false;
		Notification.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GoogleStore.onActivityResult(this, requestCode, resultCode, data);
		QJavaSDK.defaultQJavaSDK().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the store before finishing the activity.
	 */
	public void destroy() {
		GoogleStore.destroy();
		finish();
	}
}
