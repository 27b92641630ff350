/*
 * Puts a runtime-permission check in front of starting the game on Android M and later. Call
 * setPermission with the permission list before the first onResume. That resume then calls
 * gameStart directly when the platform is older or the list is empty. Otherwise it asks the system
 * for every permission not yet granted. The system's answer arrives in onRequestPermissionsResult.
 * If nothing was denied, it starts the game; if something was, it shows an OK-only dialog naming
 * the first denied permission, and tapping OK finishes the activity. gameStart has an empty body
 * in this class.
 */
package com.privolin.game.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.sixwaves.sangoku.Logo;

import java.util.ArrayList;
import java.util.List;

public class LogoBaseActivity extends Activity {

	/**
	 * setPermission replaces this list outright. An empty list skips the permission request
	 * altogether.
	 */
	private ArrayList<Logo.PermissionInfo> mPermissions   = new ArrayList<Logo.PermissionInfo>();
	/**
	 * Only this request code is handled in onRequestPermissionsResult. Results with any other code
	 * fall through the switch, and nothing happens.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS=163;
	// Set by the first onResume: a resume after the permission dialog neither asks again nor
	// starts the game a second time.
	private boolean mChecked = false;

	public LogoBaseActivity() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mChecked)
			return;
		mChecked = true;
		// Before M, permissions are granted at install time, so the game starts with no runtime
		// check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (mPermissions.size() != 0)
			{
				startAppWrapper();
			}
			else
			{
				gameStart();
			}
		}
		else
		{
			gameStart();
		}
	}

	public void setPermission(ArrayList<Logo.PermissionInfo> _permissions)
	{
		mPermissions = _permissions;
		Log.i("--- base", "--- permission size:"+mPermissions.size());
	}

	public void gameStart()
	{
		
	}

	private void startAppWrapper() {

	// Checks multiple permissions and requests the ones not yet granted

		List<Logo.PermissionInfo> permissionsNeeded = new ArrayList<Logo.PermissionInfo>();
		List<Logo.PermissionInfo> permissionsList = new ArrayList<Logo.PermissionInfo>();
		// permissionsList ends up holding every permission not yet granted. permissionsNeeded also
		// collects those for which addPermission returned false, meaning denied with no rationale
		// to show.
		for(int i = 0;i < mPermissions.size(); i++ )
		{
			if (!addPermission(permissionsList, mPermissions.get(i)))
				permissionsNeeded.add(mPermissions.get(i));
		}
		if (permissionsList.size() > 0) {
			// Both branches build the same array from permissionsList and make the same request,
			// so the content of permissionsNeeded does not change what is asked.
			if (permissionsNeeded.size() > 0) {
				String[] persStrings = new String[permissionsList.size()];
				for(int i = 0; i < permissionsList.size(); i++ )
					persStrings[i] = permissionsList.get(i).mPerStr;
				ActivityCompat.requestPermissions(LogoBaseActivity.this, persStrings,
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				return;
			}
			String[] persStrings = new String[permissionsList.size()];
			for(int i = 0; i < permissionsList.size(); i++ )
				persStrings[i] = permissionsList.get(i).mPerStr;
			ActivityCompat.requestPermissions(LogoBaseActivity.this,persStrings,
				REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
		else
		{
			// Everything is already granted, so no system dialog appears and the game starts at
			// once.
			gameStart();
		}
	}

	/**
	 * Every permission that is not granted is appended to permissionsList, whatever this returns.
	 * The result is false only for a denied permission whose rationale should not be shown. It is
	 * true when the permission is granted or when a rationale may still be shown.
	 */
	private boolean addPermission(List<Logo.PermissionInfo> permissionsList, Logo.PermissionInfo permission) {
		if (ContextCompat.checkSelfPermission(this, permission.mPerStr)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.mPerStr))
				return false;
		}
		return true;
	}

	/*
	 * shouldShowRequestPermissionRationale(permission)
	 * true, 權限被拒絕，但還有機會可以再問user 
	 * false, 權限不會再問user，目前沒有被允許，除非user更換在application setting的設定
	 */

	private void showMessage(String message, DialogInterface.OnClickListener okListener, boolean isCancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The Cancel button has no listener, so tapping it only dismisses the dialog and leaves
		// the activity running.
		if (isCancel)
			builder.setNegativeButton("Cancel", null);

		builder.setMessage(message)
			.setPositiveButton("OK", okListener)
			.create()
			.show();
	}
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		showMessage(message, okListener, true);
	}

	private void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
		showMessage(message, okListener, false);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
	       String permissions[], int[] grantResults) {

		switch (requestCode)
		{

			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			{

				// Logs each permission with its result. This loop runs over grantResults, while
				// the check below runs over permissions.
				for (int i = 0; i < grantResults.length; i++)
				{
					Log.e("--- asd", "--- asd: permission:"+permissions[i]+", result:"+grantResults[i]);
				}

				// Initial
				boolean	isAllAllow = true;
				String	notGranted = "";

				// Stops at the first denial, so notGranted names a single permission even when
				// several were refused. Empty arrays, as for an interrupted request, leave
				// isAllAllow true, so the game starts.
				for (int i = 0; i < permissions.length; i++)
				{
					if (grantResults[i] == PackageManager.PERMISSION_DENIED)
					{
						//NOTE: 'grantResults[i] != PackageManager.PERMISSION_GRANTED' is just same
						isAllAllow = false;
						notGranted = permissions[i];
						break;
					}
				}

				if (isAllAllow)
				{
					Log.i("--- base", "--- permission isAllAllow true");
					gameStart();
				}
				else
				{
					// The denied permission's name is appended on its own line. The OK listener
					// finishes the activity, so refusing a permission closes this screen instead
					// of starting the game.
					showMessageOK("Grant the permissions for the game please.\n"+notGranted,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				}

				break;
			}

		}
	}

}
