/*
 * The real-name gate (gleeui) between a login and the game, with the switches the server hands out.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.dravitia.sdk.plugins.gleeui.common.CertificationManager;
import com.dravitia.sdk.plugins.gleeui.view.GleeNoRealNameAlertDialog;
import com.dravitia.sdk.plugins.gleeui.view.GleeNoRealNameInfoDialog;
import com.linsh.utilseverywhere.SharedPreferenceUtils;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import gameserver.GameServer;

/**
 * Each test restarts the game server with its own switch values, then follows the gleeui dialogs
 * that appear after a login and before the game gets its reply.
 */
public class RealNameTest extends AppTestBase {
    private void serve(Map<String, String> switches) throws Exception {
        server.stop();
        // The new server also listens on port 18090, the port that
        // guestIsPromptedWhenItsCountedTimeIsUp posts to directly.
        server = new GameServer(18090, switches);
        server.start();
    }

    /** Registers through the dialogs and returns the gate's first dialog. */
    private Dialog registerAndWaitForGate() {
        register("player01", "secret1");
        // The gate appears only after the login round trip, so the test polls for it.
        waitFor(() -> dialog() instanceof GleeNoRealNameAlertDialog);
        return dialog();
    }

    /** Submits the ID number and waits for the dialog that follows. */
    private Dialog verify(Dialog realName, String idCard, Class<? extends Dialog> next) {
        type(realName, "user_name", "张三");
        type(realName, "id_code", idCard);
        click(realName, "btn_commit");
        waitFor(() -> next.isInstance(dialog()));
        return dialog();
    }

    private void press(Dialog alert) {
        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog();
    }

    @Test
    public void forcedGateWaitsForAnAdultIdNumber() throws Exception {
        serve(Map.of("real_name_verifies_force", "1"));
        Dialog gate = registerAndWaitForGate();
        // With real_name_verifies_force the gate has no cancel button, and the game has received
        // no login reply.
        assertEquals(View.GONE, view(gate, "btn_cancel").getVisibility());
        assertTrue(ShadowAppActivity.received.isEmpty());
        assertNotNull(((ImageButton) view(gate, "btn_goto")).getDrawable());

        click(gate, "btn_goto");
        Dialog realName = dialog();
        assertEquals(View.GONE, view(realName, "btn_close").getVisibility());
        assertNotNull(((ImageButton) view(realName, "btn_commit")).getDrawable());
        type(realName, "user_name", "张三");
        // Digits 7 to 14 of an 18-digit ID number are the birth date; here they read 19901301,
        // which has month 13, so the number is rejected with the toast and the dialog stays open.
        type(realName, "id_code", "110101199013011234");
        click(realName, "btn_commit");
        waitFor(() -> "身份证号码的出生日期无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(realName.isShowing());
        assertTrue(ShadowAppActivity.received.isEmpty());

        // The birth digits 19900301 are a valid adult date; pressing the confirmation dialog that
        // follows releases the login reply to the game.
        press(verify(realName, "110101199003011234", AlertDialog.class));
        assertEquals("success", next("onJNICallback").getString("result"));
    }

    @Test
    public void optionalGateLetsAGuestGoOn() throws Exception {
        serve(Map.of("real_name_verifies", "1"));
        // With the non-forced switch, cancelling the gate lets the login through unverified.
        click(registerAndWaitForGate(), "btn_cancel");
        assertEquals("success", next("onJNICallback").getString("result"));
    }

    @Test
    public void minorOutsideTheAllowedHoursIsSentAway() throws Exception {
        // a time zone in which it is now 10 o'clock, outside the minors' hour
        TimeZone zone = TimeZone.getDefault();
        // floorMod keeps the value in 0..23, and subtracting 11 gives an offset in -11..+12; for
        // example, at 03 UTC it gives (10 - 3 + 11) mod 24 - 11 = 7, that is GMT+07, where the
        // local hour is 10.
        int offset = Math.floorMod(10 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // "%+03d" writes a sign and two digits, such as +07 or -05.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            serve(Map.of("real_name_verifies", "1", "under-age_time", "1"));
            click(registerAndWaitForGate(), "btn_goto");
            // Today's date twelve years back, with its hyphens removed, gives the eight birth-date
            // digits yyyyMMdd of a minor.
            String born = LocalDate.now().minusYears(12).toString().replace("-", "");
            click(verify(dialog(), "110101" + born + "1234", GleeNoRealNameInfoDialog.class), "btn_ok");
            Dialog quit = dialog();
            assertTrue(quit instanceof AlertDialog);
            press(quit);
            // The quit dialog finishes the activity, and the game never receives a login reply.
            assertTrue(activity.isFinishing());
            assertTrue(ShadowAppActivity.received.isEmpty());
        } finally {
            // The default time zone is process-wide, so it is restored even if the test fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void guestIsPromptedWhenItsCountedTimeIsUp() throws Exception {
        serve(Map.of("unverified_1h_popup", "1", "real_name_test", "1"));
        String reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18090/user/loginAccount"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"account\":\"guest01\",\"password\":\"secret1\",\"type\":2}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The userId comes from the "r" object of the server's reply; the keys below are suffixed
        // with it so that the stored values apply to this account.
        long userId = com.alibaba.fastjson.JSON.parseObject(reply).getJSONObject("r").getLongValue("userId");
        // 80 of the 90 seconds that real_name_test allows are already counted
        SharedPreferenceUtils.putLong("Certification_Day_15_ONLINE_DAY" + userId, System.currentTimeMillis());
        SharedPreferenceUtils.putLong("Certification_Day_15_ONLINE_TIME" + userId, 80L);

        AppActivity.login();
        fillLogin(dialog(), "guest01", "secret1");
        assertEquals("success", next("onJNICallback").getString("result"));
        // When the counted time runs out, an AlertDialog appears; pressing it leads to a gate that
        // cannot be cancelled.
        waitFor(() -> dialog() instanceof AlertDialog);
        press(dialog());
        Dialog gate = dialog();
        assertTrue(gate instanceof GleeNoRealNameAlertDialog);
        assertEquals(View.GONE, view(gate, "btn_cancel").getVisibility());
    }

    @Test
    public void aSecondLoginStopsTheFirstLoginsTimer() throws Exception {
        serve(Map.of("unverified_1h_popup", "1"));
        register("guest02", "secret1");
        next("onJNICallback");
        Field pool = CertificationManager.class.getDeclaredField("_pool");
        pool.setAccessible(true);
        // Keeps the first login's executor before the account switch, to check its state
        // afterwards.
        ExecutorService first = (ExecutorService) pool.get(CertificationManager.getInstance());

        AppActivity.accountSwitch();
        fillLogin(dialog(), "guest02", "secret1");
        next("onJNICallback");
        // The second login shut down the first login's executor, so only one timer counts.
        assertTrue(first.isShutdown());
    }

    /** The day as the device's calendar gives it, its fields computed before Calendar is mocked. */
    private static Calendar day(Locale locale, int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(locale);
        // Month is given 1-based and Calendar's is 0-based, so for example 12 becomes 11 for
        // December; every day is set to 20:30.
        calendar.set(year, month - 1, day, 20, 30);
        calendar.get(Calendar.DAY_OF_WEEK);
        return calendar;
    }

    @Test
    public void minorsDaysFollowTheCalendar() {
        CertificationManager rules = CertificationManager.getInstance();
        // Thursday and Sunday in a locale whose week starts on Monday
        Calendar thursday = day(Locale.GERMANY, 2026, 12, 17);
        Calendar sunday = day(Locale.GERMANY, 2026, 12, 20);
        // early June and September of a year with no dates of its own
        Calendar june = day(Locale.CHINA, 2027, 6, 3);
        Calendar september = day(Locale.CHINA, 2027, 9, 3);
        // try-with-resources ends the static mock after the block; each when() replaces what
        // Calendar.getInstance returns for the next check.
        try (MockedStatic<Calendar> now = Mockito.mockStatic(Calendar.class)) {
            now.when(Calendar::getInstance).thenReturn(thursday);
            assertFalse(rules.isWeek567());
            now.when(Calendar::getInstance).thenReturn(sunday);
            // A locale that starts the week on Monday checks that isWeek567 follows the weekday
            // itself and not the position in the week.
            assertTrue(rules.isWeek567());
            now.when(Calendar::getInstance).thenReturn(june);
            assertFalse(rules.isHoliday());
            now.when(Calendar::getInstance).thenReturn(september);
            assertFalse(rules.isHoliday());
        }
    }
}
