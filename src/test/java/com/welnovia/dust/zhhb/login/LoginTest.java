/*
 * Robolectric tests of the login screen. submit() types a name and a password and presses the
 * login button. A successful login must open the main screen and store the name and a password
 * that is not in plain text, so that a later login screen is filled in again. Each refusal must
 * show its own toast and bring the button back.
 */
package com.welnovia.dust.zhhb.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.welnovia.dust.zhhb.AppTestBase;
import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends AppTestBase {
    /**
     * Holds the login activity under test; it is reassigned whenever the test starts a new one.
     */
    private LoginActvity login;

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.userEdit)).setText(name);
        ((EditText) login.findViewById(R.id.psdEdit)).setText(password);
        login.downLoadBtn.performClick();
    }

    /** Success stores the name and the password, sealed, and opens the main screen; the next login screen is filled in. */
    @Test
    public void successStoresAccountAndOpensMain() {
        login = start(LoginActvity.class, null);
        submit("demo", "demo123");
        // The login activity finishes once the main screen has been opened.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("info", Context.MODE_PRIVATE);
        assertEquals("demo", sp.getString("username", ""));
        // The stored password must be neither empty nor the typed text itself.
        assertFalse(sp.getString("password", "").isEmpty());
        assertFalse(sp.getString("password", "").contains("demo123"));

        // A second login screen must fill both fields from the stored values, with the password
        // restored to its plain form.
        login = start(LoginActvity.class, null);
        assertEquals("demo", ((EditText) login.findViewById(R.id.userEdit)).getText().toString());
        assertEquals("demo123", ((EditText) login.findViewById(R.id.psdEdit)).getText().toString());
    }

    /** Empty name, empty password and a wrong password, Latin or Chinese, are each told, and the button comes back. */
    @Test
    public void refusalsAreToldAndButtonComesBack() {
        login = start(LoginActvity.class, null);
        // Each case is {name, password, expected toast}; the last case checks a password made of
        // non-Latin characters.
        String[][] cases = {{"", "demo123", "账号不能为空"}, {"demo", "", "密码不能为空"}, {"demo", "wrong", "账号或密码错误"}, {"demo", "错误的密码", "账号或密码错误"}};
        for (String[] c : cases) {
            submit(c[0], c[1]);
            // The button is hidden as soon as it is pressed and becomes clickable again once the
            // answer has been handled.
            assertEquals(View.INVISIBLE, login.downLoadBtn.getVisibility());
            waitFor(() -> login.downLoadBtn.isClickable());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, login.downLoadBtn.getVisibility());
        }
        // No refused attempt may leave a user name on the shared socket.
        assertEquals("", app.mySocket.UserName);
    }
}
