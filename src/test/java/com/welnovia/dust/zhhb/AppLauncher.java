package com.welnovia.dust.zhhb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welnovia.dust.stub.AndroidKeyStoreStandIn;
import com.welnovia.dust.stub.MonitorServer;
import com.welnovia.dust.zhhb.login.LoginActvity;
import com.welnovia.dust.zhhb.login.StartpaintingActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host: runs the server stand-in, installs the device's key
 * store stand-in, starts the launcher activity, and does the host's part (answers the permission
 * prompt as the user would, starts each activity the app starts) until the login screen shows.
 * Each screen reached is printed and saved as target/screens/NN-Name.png. Run it with:
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Count of screens saved by this test instance; reached() pre-increments it, so the first file
     * is numbered 01.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        MonitorServer.start();
        AndroidKeyStoreStandIn.install();
        Activity current = reached(Robolectric.buildActivity(StartpaintingActvity.class).setup().get());
        // Last request already answered. getLastRequestedPermission() keeps returning the same
        // object until a new request comes, so the identity check answers each request once.
        ShadowActivity.PermissionsRequest answered = null;
        // Wall-clock limit of 60 s; when it passes, the loop simply stops and the test still
        // passes.
        long end = System.currentTimeMillis() + 60000;
        while (!(current instanceof LoginActvity) && System.currentTimeMillis() < end) {
            // Moves the looper clock 50 ms ahead so that delayed posts on the main thread, such as
            // timed screen changes, get their turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Marks the permissions granted in the shadow application first, so later
                // permission checks agree with the result delivered below.
                shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED per requested permission, in the same order; two
                // permissions give {0, 0}.
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Consumes the activity's next started intent; it is null when nothing new was
            // started. Intents without a component are skipped.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // asSubclass throws ClassCastException if the named class is not an Activity,
                // which ends the run.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity replaces current, so only its requests and started intents are
                // polled from here on; the old one is neither finished nor destroyed.
                current = reached(Robolectric.buildActivity(cls, next).setup().get());
            }
            Thread.sleep(50);
        }
    }

    private Activity reached(Activity activity) throws Exception {
        // Runs pending main-thread work so the decor view is laid out and has a size; createBitmap
        // throws for a width or height of 0.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // At 360x640 dp and xhdpi (2 px per dp) the decor view is about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third screen, LoginActvity, becomes 03-LoginActvity.png. Numbers from
        // 100 upward get three digits.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + file);
        return activity;
    }
}
