/*
 * Hands LogoBaseActivity.setPermission the list of runtime permissions to request, here only
 * external storage writing. gameStart opens Q2 and finishes this screen.
 */
package com.sixwaves.sangoku;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.privolin.game.base.LogoBaseActivity;

import java.util.ArrayList;

/**
 * Launcher: asks for the game's runtime permissions, then opens the game screen.
 */
public class Logo extends LogoBaseActivity {

	public static class PermissionInfo {
		public String mPerStr;

		public PermissionInfo(String perStr) {
			mPerStr = perStr;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
		permissions.add(new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		setPermission(permissions);
	}

	@Override
	public void gameStart() {
		startActivity(new Intent(this, Q2.class));
		// finish removes the launcher from the back stack, so Back from the game does not return
		// here.
		finish();
	}
}
