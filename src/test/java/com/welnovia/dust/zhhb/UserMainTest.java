/*
 * Tests the Me tab of the main screen: the user header, the avatar images, the update check, the
 * row links and the exit prompt. showMe() logs in with the demo account, starts MainActivity,
 * selects the fourth bottom tab and idles so that tab's views exist. The class runs in native
 * graphics mode, so bitmaps hold real pixels and the avatar's transparency can be checked point by
 * point. One test drives MainActivity through its controller instead, so it can destroy the screen
 * while an update check is still waiting for its reply. app.checkupdateStatus shows whether an
 * update reply was handled.
 */
package com.welnovia.dust.zhhb;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welnovia.dust.zhhb.app.MainActivity;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.check_updates.UpdateDownload_Actvity;
import com.welnovia.dust.zhhb.login.LoginActvity;
import com.welnovia.dust.zhhb.view.MessageCenter_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserMainTest extends AppTestBase {
    /**
     * Main screen started by showMe(); the tests then find views in it.
     */
    private MainActivity main;

    private void showMe() {
        login();
        main = start(MainActivity.class, null);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        // Gives the tab switch time to attach and show its fragment.
        idle(100);
    }

    /** The Me tab shows the user's name and position, a round avatar and a blurred background, both from Glide. */
    @Test
    public void showsUserAndAvatars() {
        showMe();
        assertEquals("演示用户", ((TextView) main.findViewById(R.id.user_main_username)).getText().toString());
        assertEquals("环境监察员", ((TextView) main.findViewById(R.id.user_main_userposition)).getText().toString());
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        ImageView blur = main.findViewById(R.id.iv_blur);
        // Both images load asynchronously through Glide, so the test waits until each one holds a
        // Glide bitmap.
        waitFor(() -> avatar.getDrawable() instanceof GlideBitmapDrawable && blur.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap source = BitmapFactory.decodeResource(app.getResources(), R.drawable.placeholder_avatar);
        Bitmap round = ((GlideBitmapDrawable) avatar.getDrawable()).getBitmap();
        // At 3% across and 20% down, a 100x100 image is sampled at (3, 20), about 56 px from the
        // centre (50, 50). The source is opaque there, but that point lies outside the circle of
        // radius 50 cut for the round avatar, so the avatar is transparent there while its centre
        // stays opaque.
        assertEquals(255, alpha(source, 0.03, 0.2));
        assertEquals(0, alpha(round, 0.03, 0.2));
        assertEquals(255, alpha(round, 0.5, 0.5));
    }

    /**
     * Fractions are truncated to pixel indices and must lie in [0, 1); a value of 1.0 would index
     * one past the last pixel and make getPixel throw.
     */
    private static int alpha(Bitmap bitmap, double x, double y) {
        return Color.alpha(bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y)));
    }

    /** The update check tells "latest version" when nothing is newer, and opens the update prompt for an older installed version. */
    @Test
    public void updateCheck() {
        showMe();
        main.findViewById(R.id.user_main_checkup).performClick();
        waitFor(() -> "您正在使用最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // After the "latest version" answer the app records status 1.
        assertEquals(1, app.checkupdateStatus);

        // Lowering the installed versionCode to 1 makes the server's version newer on the second
        // check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        main.findViewById(R.id.user_main_checkup).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that was found; the array is there
        // because a lambda cannot assign a local variable.
        waitFor(() -> (next[0] = started(main)) != null);
        assertEquals(UpdateDownload_Actvity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://dust-monitor.example:2080/dust-monitor-1.1.apk", app.UpdateApkUrl);
    }

    /** An update check answered after the main screen is gone is dropped. */
    @Test
    public void updateReplyAfterLeavingIsDropped() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationBar) controller.get().findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        idle(100);
        controller.get().findViewById(R.id.user_main_checkup).performClick();
        // The screen is torn down right after the click, before any reply can arrive.
        controller.pause().stop().destroy();
        idle(1000);
        // Status 0 means the late reply was not acted on.
        assertEquals(0, app.checkupdateStatus);
    }

    /** The rows open password change and the message centre; exit asks first, and "是" resets the connection, opens login and closes the main screen. */
    @Test
    public void rowsAndExit() throws Exception {
        showMe();
        main.findViewById(R.id.user_main_psd).performClick();
        assertEquals(ModifyPassword_Actvity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.user_main_msg).performClick();
        assertEquals(MessageCenter_Activity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.user_main_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出系统", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the prompt and leaves the main screen running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // LinkId is read by reflection here, from outside MySocket's package.
        Field linkId = MySocket.class.getDeclaredField("LinkId");
        linkId.setAccessible(true);
        // A non-zero LinkId marks the logged-in session; after "是" it must drop to 0.
        assertNotEquals(0, linkId.getInt(app.mySocket));
        main.findViewById(R.id.user_main_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(0, linkId.getInt(app.mySocket));
        assertEquals(LoginActvity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
