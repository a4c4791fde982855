/*
 * Phone login and phone bind (gleemobile), through the plugin as PluginManager loads it.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.dravitia.greenhatgp.R;
import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.isdkplugin.serveduser.ServedUserBase;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test opens a gleemobile dialog, fills it by view id, and reads the SMS code from the test
 * server's record instead of from a real message.
 */
public class PhoneTest extends AppTestBase {
    private LoginServerResult result;
    private ErrorInfo error;

    /**
     * A single callback is shared by login and bind; it keeps only the latest result or error.
     */
    private final TaskCallback<LoginServerResult> callback = new TaskCallback<LoginServerResult>() {
        @Override
        public void onSuccess(LoginServerResult r) {
            result = r;
        }

        @Override
        public void onFailed(ErrorInfo e) {
            error = e;
        }
    };

    private ServedUserBase mobile() {
        return PluginManager.getInstance().getPlugin("gleemobile").getServedUser();
    }

    private String sendCode(Dialog dialog, String phone) {
        type(dialog, "phone_number", phone);
        click(dialog, "get");
        // Waits for both the server's recorded code for this number and the toast that announces
        // sending, so the code that is read belongs to this request.
        waitFor(() -> server.lastCode(phone) != null && activity.getString(R.string.glee_send_message).equals(ShadowToast.getTextOfLatestToast()));
        return server.lastCode(phone);
    }

    private void submit(Dialog dialog, String code) {
        // Both are reset because one dialog can be submitted twice; otherwise the wait below would
        // return at once on the earlier error.
        result = null;
        error = null;
        type(dialog, "code", code);
        click(dialog, "btn_login");
        waitFor(() -> result != null || error != null);
    }

    @Test
    public void codeLogsInAndIsSaved() {
        mobile().login(new ServedLoginInfo(), callback);
        // Closing the dialog without a code ends the login through onFailed.
        click(dialog(), "close_button");
        assertNotNull(error);

        mobile().login(new ServedLoginInfo(), callback);
        Dialog dialog = dialog();
        Button get = (Button) view(dialog, "get");
        type(dialog, "phone_number", "1380013800");
        click(dialog, "get");
        // A ten-digit number is rejected locally with the input_phone_number toast, and the get
        // button stays enabled.
        assertEquals(activity.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(get.isEnabled());

        String code = sendCode(dialog, "13800138000");
        assertFalse(get.isEnabled());
        // After a send the button stays disabled and shows a countdown; the pattern requires 5
        // followed by one digit, that is 50 to 59 seconds left.
        waitFor(() -> get.getText().toString().matches("5\\d秒后重试"));

        // Picks a code certain to differ from the real one: "000000", or "111111" if the real code
        // happens to be "000000".
        submit(dialog, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", error.message);
        // A wrong code keeps the dialog open so the user can try again.
        assertTrue(dialog.isShowing());

        submit(dialog, code);
        assertFalse(dialog.isShowing());
        assertNotNull(result.serverData.token);
        assertTrue(mobile().isLogined());
        // The saved record's openId matches the server reply, so the login is both active and
        // stored.
        assertEquals(result.serverData.openId, mobile().getRecordData().openId);
    }

    @Test
    public void bindAddsAPhoneToTheLoggedInUser() {
        mobile().login(new ServedLoginInfo(), callback);
        Dialog dialog = dialog();
        submit(dialog, sendCode(dialog, "13900139000"));
        LoginServerResult login = result;

        ServedBindInfo info = new ServedBindInfo();
        // The bind reuses the logged-in user's serverData object, so the server's update shows up
        // in info as well.
        info.visitorOpenId = login.serverData.openId;
        info.serverData = login.serverData;
        mobile().bind(info, callback);
        Dialog bind = dialog();
        assertEquals(activity.getString(R.string.glee_title_mobile_bind), ((TextView) view(bind, "title")).getText().toString());
        submit(bind, sendCode(bind, "13700137000"));
        assertNull(error);
        assertEquals("13700137000", result.serverData.phone);
        assertEquals("13700137000", info.serverData.phone);
        // The openId is unchanged: the second phone joined the existing user and did not create a
        // new one.
        assertEquals(login.serverData.openId, result.serverData.openId);
    }

    @Test
    public void visitorWithNoPhoneRecordBindsAndIsSaved() {
        register("visitor01", "secret1");
        String openId = next("onJNICallback").getString("openId");

        ServedBindInfo info = new ServedBindInfo();
        info.visitorOpenId = openId;
        // An empty ServerData stands for a visitor that has no phone record yet.
        info.serverData = new LoginServerResult.ServerData();
        mobile().bind(info, callback);
        Dialog bind = dialog();
        submit(bind, sendCode(bind, "13600136000"));
        assertNull(error);
        // After the bind, the stored record belongs to the visitor's openId.
        assertEquals(openId, mobile().getRecordData().openId);
    }
}
