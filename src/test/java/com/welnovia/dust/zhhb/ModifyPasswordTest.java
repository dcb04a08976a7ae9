package com.welnovia.dust.zhhb;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ModifyPasswordTest extends AppTestBase {
    /**
     * Screen under test, set at the start of each test before submit() is called.
     */
    private ModifyPassword_Actvity screen;

    private void submit(String old, String neu, String confirm) {
        screen.oldPsd.setText(old);
        screen.newPsd.setText(neu);
        screen.conPsd.setText(confirm);
        screen.clkSubmit.performClick();
    }

    private String dialogMessage() {
        // Throws if no dialog has been shown yet, or if the latest one is not a support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The checks run in order (old empty, new empty, shorter than 6, mismatch) and stop the request. */
    @Test
    public void checksRunInOrder() {
        // No login is needed here, because every case is rejected before any request is sent.
        screen = start(ModifyPassword_Actvity.class, null);
        submit("", "123", "x");
        assertEquals("请输入旧密码", dialogMessage());
        submit("old", "", "y");
        assertEquals("请输入新密码", dialogMessage());
        // The new password has 5 characters, below the minimum of 6, so the length check fires
        // ahead of the mismatch check.
        submit("old", "12345", "54321");
        assertEquals("密码长度不能少于6位", dialogMessage());
        // Both have 6 characters and differ only in the last one, so only the mismatch check can
        // catch them.
        submit("old", "123456", "123457");
        assertEquals("两次输入的新密码不同", dialogMessage());
        // The progress bar stays hidden, which shows that no request reached the server after any
        // of the four rejections.
        assertNotEquals(View.VISIBLE, screen.loadProg.getVisibility());
    }

    /** A wrong old password is told as failure; the right one changes the password (server's text). */
    @Test
    public void serverAnswersWrongOldAndChange() {
        SDKInitializer.initialize(app);
        app.mySocket.LongIn("admin", "admin888", null);
        // A non-empty UserName marks a completed login; the screen needs the session before it can
        // send the change request.
        waitFor(() -> !app.mySocket.UserName.isEmpty());
        screen = start(ModifyPassword_Actvity.class, null);
        try {
            submit("admin000", "abcdef", "abcdef");
            // The progress bar appears at once, while the request is in flight.
            assertEquals(View.VISIBLE, screen.loadProg.getVisibility());
            waitFor(() -> screen.loadProg.getVisibility() != View.VISIBLE);
            assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());

            submit("admin888", "admin999", "admin999");
            // Waiting on the toast text itself, because the reply arrives asynchronously.
            waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
            assertNotEquals(View.VISIBLE, screen.loadProg.getVisibility());
        } finally {
            // A one-element array, so the anonymous handler can set a flag that the wait below
            // reads.
            boolean[] done = {false};
            app.mySocket.ChangePassword("admin999", "admin888", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    done[0] = true;
                }
            }, 1, 2);
            // Blocks until the restore has been answered, so the password is back to admin888
            // before the test ends.
            waitFor(() -> done[0]);
        }
    }
}
