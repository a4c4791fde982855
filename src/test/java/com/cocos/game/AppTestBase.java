/*
 * Runs AppActivity as the launcher starts it, with the game's server stand-in on the port that
 * the app config names, and waits for what the app hands to the game.
 */
package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.sdk.plugins.gleeaccount.view.GleeLoginDialog;
import com.dravitia.sdk.plugins.gleeui.common.CertificationManager;
import com.dravitia.sdklibs.server.HttpGameClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Each test starts with fresh static state, a running GameServer and a resumed activity, and reads
 * the app's callbacks in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public abstract class AppTestBase {
    protected GameServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * Index in ShadowAppActivity.received of the next line not yet read; next() moves it forward,
     * so each line is read once, in order.
     */
    private int seen;

    @Before
    public void launch() throws Exception {
        // These statics outlive an activity, so without the reset a previous test's callbacks,
        // certification state or session client (with its token) would carry over.
        ShadowAppActivity.received.clear();
        CertificationManager._instance = null;
        HttpGameClient.setSessionClient(null);
        // Port 18090 must match the one in the app config's accountServerUrl, or every request
        // fails.
        server = new GameServer(18090, Map.of());
        server.start();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // A test may already have destroyed the activity; only a live one is taken down.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Polls for up to 10 seconds. Each round runs the UI work that OkHttp callbacks posted through
     * runOnUiThreadSafe, then sleeps so network threads can go on.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next JSON that the app hands to the game, which must go to the named callback. */
    protected JSONObject next(String callback) {
        waitFor(() -> ShadowAppActivity.received.size() > seen);
        // Lines look like "onJNICallback {json}"; the JSON starts after the name and one space.
        String line = ShadowAppActivity.received.get(seen++);
        // The line itself is the failure message, so a callback sent to the wrong place shows what
        // arrived.
        assertTrue(line, line.startsWith(callback + " "));
        return JSON.parseObject(line.substring(callback.length() + 1));
    }

    /** Registers an account through the login dialog's register button; the register logs in. */
    protected void register(String name, String password) {
        // login opens the login dialog, its commit button opens the register dialog, and
        // fillAccount submits that.
        AppActivity.login();
        click(dialog(), "btn_commit");
        fillAccount(dialog(), name, password);
    }

    /** Fills a register or bind form, the password typed twice, and submits it. */
    protected void fillAccount(Dialog form, String name, String password) {
        type(form, "user_name", name);
        type(form, "password", password);
        type(form, "password2", password);
        click(form, "btn_commit");
    }

    protected Dialog fillLogin(Dialog login, String name, String password) {
        assertTrue(login instanceof GleeLoginDialog);
        type(login, "user_name", name);
        type(login, "password", password);
        click(login, "btn_login");
        return login;
    }

    protected Dialog dialog() {
        // Idling first lets dialogs posted to the UI thread show; the latest one is returned, so
        // call this right after the action that opens it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected View view(Dialog dialog, String id) {
        // Views are found by resource name through ResUtil, as the plugin's layouts do.
        return dialog.findViewById(ResUtil.getId(activity, id));
    }

    protected void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    protected void click(Dialog dialog, String id) {
        // Idling runs the UI work that the click posted; server replies still need waitFor.
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
