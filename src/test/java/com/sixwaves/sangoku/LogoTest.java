/*
 * Checks, under Robolectric, how Logo reacts to the storage write permission. If the permission is
 * held at start, Logo finishes and starts Q2. If it is asked for and granted, Q2 starts just once.
 * If it is refused, a dialog names the permission and its positive button finishes Logo.
 */
package com.sixwaves.sangoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {

    @Test
    public void grantedPermissionOpensTheGameAndClosesLogo() {
        // The grant has to come before setup(), so that Logo's create, start and resume all run
        // with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        assertTrue(logo.isFinishing());

        Intent started = shadowOf(logo).getNextStartedActivity();
        assertEquals(Q2.class.getName(), started.getComponent().getClassName());
        // Starting Q2 from the very intent that Logo sent shows that this intent alone brings Q2
        // to the visible state.
        Robolectric.buildActivity(Q2.class, started).setup();
        assertTrue(Q2.isActivityVisible());
    }

    @Test
    public void permissionGrantedInTheDialogOpensTheGameOnce() {
        ActivityController<Logo> controller = Robolectric.buildActivity(Logo.class).setup();
        Logo logo = controller.get();
        String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
        // The grant is made in the application as well as in the result array, so both agree as
        // they would on a device where the user accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        logo.onRequestPermissionsResult(shadowOf(logo).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The pause and resume after the permission dialog are the point where a second start
        // could happen, so the loop below drains every started intent and counts only those naming
        // Q2.
        controller.pause().resume();

        int games = 0;
        for (Intent started; (started = shadowOf(logo).getNextStartedActivity()) != null; ) {
            games += started.getComponent() != null && Q2.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, games);
    }

    @Test
    public void refusedPermissionIsNamedAndOkClosesLogo() {
        ActivityController<Logo> controller = Robolectric.buildActivity(Logo.class).setup();
        Logo logo = controller.get();
        // The request object is kept so that, after the refusal and the resume, assertSame can
        // show that Logo did not ask again.
        Object request = shadowOf(logo).getLastRequestedPermission();
        String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        logo.onRequestPermissionsResult(shadowOf(logo).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(request, shadowOf(logo).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Grant the permissions for the game please.\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the click posted run before the finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logo.isFinishing());
    }
}
