/*
 * Account login, register, switch and bind (gleeaccount) through AppActivity and the dialogs.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.sdk.plugins.gleeaccount.view.GleeRegisterAndBindDialog;
import com.dravitia.sdk.plugins.gleeaccount.view.GleeRegisterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    /**
     * Registering through the login dialog also logs in, so the first JSON handed to the game
     * after the register is that login's result.
     */
    private JSONObject login(String name, String password) {
        register(name, password);
        return next("onJNICallback");
    }

    @Test
    public void registerLogsInAndTheNextStartLogsInSilently() {
        JSONObject login = login("player01", "secret1");
        assertEquals("login", login.getString("type"));
        assertEquals("success", login.getString("result"));
        String openId = login.getString("openId");
        assertNotNull(openId);
        // The loginData handed to the game carries the same openId as the top-level field.
        assertTrue(login.getString("loginData").contains(openId));

        // Tearing down and rebuilding the activity plays a second app start with the stored login
        // record.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // dialog() returns the latest dialog, so if it is the same object after login, the silent
        // login opened no new dialog.
        Dialog before = dialog();
        AppActivity.login();
        JSONObject again = next("onJNICallback");
        assertEquals("success", again.getString("result"));
        assertEquals(openId, again.getString("openId"));
        assertSame(before, dialog());
    }

    @Test
    public void refusedInputKeepsTheDialogOpen() {
        login("player02", "secret2");
        AppActivity.accountSwitch();
        Dialog login = fillLogin(dialog(), "player02", "wrong");
        // A wrong password is refused by the server, whose reply arrives off the UI thread, so the
        // test waits for the toast instead of checking at once.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());

        // A three-letter name is checked right after the click, with no wait, and shows the length
        // message.
        fillLogin(login, "abc", "secret2");
        assertEquals(activity.getString(com.dravitia.greenhatgp.R.string.glee_input_username_length), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        // The login dialog's commit button opens the register dialog, as in register().
        AppActivity.accountSwitch();
        click(dialog(), "btn_commit");
        Dialog register = dialog();
        assertTrue(register instanceof GleeRegisterDialog);
        type(register, "user_name", "player02");
        type(register, "password", "other");
        // The two passwords differ ("other" and "otter"), which brings up the glee_input_password
        // toast.
        type(register, "password2", "otter");
        click(register, "btn_commit");
        assertEquals(activity.getString(com.dravitia.greenhatgp.R.string.glee_input_password), ShadowToast.getTextOfLatestToast());
        type(register, "password2", "other");
        click(register, "btn_commit");
        // The server refuses a name that already exists, and the register dialog stays open.
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());
        // Only the first login reached the game: refused logins, refused registers and switches
        // that did not finish hand it nothing.
        assertEquals(1, ShadowAppActivity.received.size());
    }

    @Test
    public void closingADialogFailsTheLoginOrBind() {
        AppActivity.login();
        click(dialog(), "close_button");
        assertEquals("fail", next("onJNICallback").getString("result"));
        AppActivity.login();
        // Closing the register dialog opened from the login dialog also fails the pending login.
        click(dialog(), "btn_commit");
        click(dialog(), "close_button");
        assertEquals("fail", next("onJNICallback").getString("result"));

        login("player05", "secret5");
        AppActivity.accountBind();
        click(dialog(), "close_button");
        // A bind closed without submitting reports under type accountBind, not login.
        JSONObject bind = next("onJNICallback");
        assertEquals("accountBind", bind.getString("type"));
        assertEquals("fail", bind.getString("result"));
    }

    @Test
    public void switchShowsTheDialogWhenLoggedIn() {
        String openId = login("player03", "secret3").getString("openId");
        AppActivity.accountSwitch();
        fillLogin(dialog(), "player03", "secret3");
        JSONObject switched = next("onJNICallback");
        assertEquals("accountSwitch", switched.getString("type"));
        assertEquals("success", switched.getString("result"));
        assertEquals(openId, switched.getString("openId"));
    }

    @Test
    public void bindNeedsALoginThenBindsAnAccount() {
        // Binding before any login only shows a toast and hands nothing to the game.
        AppActivity.accountBind();
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAppActivity.received.isEmpty());

        String openId = login("player04", "secret4").getString("openId");
        AppActivity.accountBind();
        Dialog bind = dialog();
        assertTrue(bind instanceof GleeRegisterAndBindDialog);
        fillAccount(bind, "player04b", "secret4b");
        JSONObject bound = next("onJNICallback");
        assertEquals("accountBind", bound.getString("type"));
        assertEquals("success", bound.getString("result"));
        // The bind attaches the account to the visitor already logged in, so the openId stays the
        // same.
        assertEquals(openId, bound.getString("openId"));
        assertFalse(bind.isShowing());

        // Logging in with the bound account reaches the same user the visitor started as.
        AppActivity.accountSwitch();
        fillLogin(dialog(), "player04b", "secret4b");
        assertEquals(openId, next("onJNICallback").getString("openId"));
    }
}
