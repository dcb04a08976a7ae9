package com.welnovia.dust.zhhb.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.check_updates.UpdateDownload_Actvity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    private StartpaintingActvity splash;

    /** Starts the splash, answers its permission request as the user would, returns the first activity it opens. */
    private Intent runSplash() {
        splash = start(StartpaintingActvity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return next();
    }

    /** The first activity started since the last look, the permission prompt aside, or null. */
    private Intent opened() {
        // Drains every started intent so each call sees only new starts, and skips the permission
        // prompt that Robolectric records as an activity.
        Intent first = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
                first = i;
        return first;
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand its result back.
        waitFor(() -> (next[0] = opened()) != null);
        return next[0];
    }

    /**
     * Checks that the intent targets the update screen, then starts that screen by hand because
     * Robolectric does not follow started intents.
     */
    private AlertDialog prompt(Intent intent) {
        assertEquals(UpdateDownload_Actvity.class.getName(), intent.getComponent().getClassName());
        start(UpdateDownload_Actvity.class, intent);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void makeInstalledVersionOlder() {
        // Version code 1 makes the server's version count as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
    }

    /** The splash asks for the storage permission, waits for the answer, and with no newer version (or a reply too short for one) opens login. */
    @Test
    public void asksPermissionsThenOpensLogin() {
        splash = start(StartpaintingActvity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // With no permission answer, nothing opens even after 1.5 s.
        idle(1500);
        assertNull(opened());
        splash.handler.obtainMessage(MySocket.CHECKVERSION_OK, "12345").sendToTarget(); // too short to hold a download address
        idle(50);
        // Even after the check has finished, login still waits for the permission answer.
        assertEquals(1, app.checkupdateStatus);
        assertNull(opened());
        // Only the permission answer lets the splash go on to login.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertEquals(LoginActvity.class.getName(), next().getComponent().getClassName());
    }

    /** A newer version opens the prompt; yes downloads the APK with progress and hands it to the installer. */
    @Test
    public void updateOpensPromptAndYesInstalls() throws Exception {
        makeInstalledVersionOlder();
        AlertDialog dialog = prompt(runSplash());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing yes shows a progress dialog while the APK downloads.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent install = next();
        // By the time the installer is started, the progress bar is full and the dialog is closed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved in external storage as ApkName + ".apk", and the install intent points
        // at that path.
        File apk = new File(Environment.getExternalStorageDirectory(), app.ApkName + ".apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The saved file must hold exactly the bytes the server sent.
        assertEquals("dust-monitor update package, versionCode 2, versionName 1.1\n",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** "No" closes the prompt and the splash goes on to login. */
    @Test
    public void noGoesOnToLogin() {
        makeInstalledVersionOlder();
        prompt(runSplash()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActvity.class.getName(), next().getComponent().getClassName());
    }

    /** "Never remind" goes on, stores the choice, and the next start skips the check. */
    @Test
    public void neverRemindSkipsTheNextCheck() {
        makeInstalledVersionOlder();
        prompt(runSplash()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(LoginActvity.class.getName(), next().getComponent().getClassName());
        // The default of 1 shows that the preference was actually written as 0.
        assertEquals(0, app.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("AoutCheckUpdate", 1));

        // The installed version is still older, yet the next start goes straight to login without
        // a prompt.
        assertEquals(LoginActvity.class.getName(), runSplash().getComponent().getClassName());
    }
}
