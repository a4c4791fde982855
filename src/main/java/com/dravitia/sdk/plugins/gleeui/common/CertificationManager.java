/*
 * Gates game entry on real-name verification and enforces play-time rules for guests and minors,
 * driven by switches from the login result. checkCertification reads those switches and hands off
 * to checkRealName, which either releases the caller's callback at once, opens the verification
 * dialog, or moves on to checkVerifiedLogic. checkVerifiedLogic can start a 10-second timer whose
 * ticks run checkTimer on the UI thread. checkTimer counts guest play time in per-user preferences
 * and forces minors out outside the allowed hours. Every path that lets the user in ends in the
 * stored callback, so checkCertification must run before any other public method.
 */
package com.dravitia.sdk.plugins.gleeui.common;

import com.dravitia.androidlibs.Callback;
import com.dravitia.androidlibs.PlatformUtils;
import com.dravitia.androidlibs.SimpleWidgets;
import com.dravitia.sdk.plugins.gleeui.view.GleeNoRealNameAlertDialog;
import com.dravitia.sdk.plugins.gleeui.view.GleeNoRealNameInfoDialog;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.utils.PluginHelper;
import com.linsh.utilseverywhere.SharedPreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CertificationManager {
    /**
     * Preference key prefixes; serverData.userId is appended, so each account keeps its own
     * counters on the device.
     */
    private static final String TODAY_ONLINE_DAY = "Certification_TODAY_ONLINE_DAY";
    private static final String TODAY_ONLINE_TIME = "Certification_TODAY_ONLINE_TIME";
    private static final String TODAY_ONLINE_WARNING_COUNT = "Certification_TODAY_ONLINE_WARNING_COUNT";
    private static final String DAY_15_ONLINE_DAY = "Certification_Day_15_ONLINE_DAY";
    private static final String DAY_15_ONLINE_TIME = "Certification_Day_15_ONLINE_TIME";

    /**
     * Set lazily by getInstance and then reused, so switch flags and counters carry over from one
     * login to the next.
     */
    public static CertificationManager _instance;

    /**
     * An age below this counts as a minor, both in the server data and in a dialog result.
     */
    private static final Integer CERTIFICATION_ALLOW_AGE_18 = 18;
    /**
     * Guest play time in seconds before the verification prompt appears; checkTimer adds 10 per
     * tick, so 3600 takes 360 ticks.
     */
    private static Integer guestTime = 60 * 60;// 第一次提醒是一小时
    private static Integer minorTimeDaily = 60 * 90;// 平时每次不能超过一个半小时
    private static Integer minorTimeHoliday = 60 * 180;// 节假日每天不能超过三个小时

    /**
     * Length of the guest counting window in milliseconds: 60*60*24*15*1000 = 1,296,000,000, which
     * still fits in an Integer.
     */
    private static Integer guestInterval = 60 * 60 * 24 * 15 * 1000;// 15天，毫秒

    private static final Integer minorHourStart = 8;//未成年的开始游戏时间
    private static final Integer minorHourEnd = 22;//未成年的结束游戏时间

    private ScheduledExecutorService _pool;
    private String todayOnlineDay;
    private Long todayOnlineTime;

    private LoginServerResult.ServerData serverData;
    private Callback.Zero certificationCallback;
    private Long todayOnlineWarningCount;
    private Long day15OnlineDay;
    private Long day15OnlineTime;

    /**
     * Switch flags default to false and change only when the server sends the matching key, so an
     * absent key keeps the earlier value.
     */
    private Boolean under_age_time = false;
    private Boolean unverified_1h_popup = false;
    private Boolean real_name_verifies = false;
    private Boolean real_name_verifies_force = false;

    private Boolean real_name_test = false;

    private static final String contentCertification = "您的年龄不满18周岁，根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》，本游戏将对您提供限制性服务，限制如下：\n" +
            "一、游戏时段限制\n" +
            "每日22时至次日8时，您将无法进入游戏。\n" +
            "二、游戏时常限制\n" +
            "法定节假日每日累计不得超过3小时，其他时间每日累计不得超过1.5小时。\n" +
            "三、游戏付费限制\n" +
            "1. 未满8周岁的用户，无法充值；\n" +
            "2. 8周岁以上未满18周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币；\n" +
            "3. 16周岁以上但未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";

    private static final String contentHourQuit = "未成年用户每日22时至次日8时，无法进行游戏。";
    private static final String contentTimeQuit1 = "未成年用户非节假日每日游戏时长不可超过1.5小时，当前已达累计时长，将强制下线。";
    private static final String contentTimeQuit2 = "未成年用户节假日每日游戏时长不可超过3小时，当前已达累计时长，将强制下线。";
    private static final String contentTimeWarn1 = "未成年用户非节假日每日游戏时长不可超过1.5小时，当前已达累计游戏时长%d小时。";
    private static final String contentTimeWarn2 = "未成年用户非节假日每日游戏时长不可超过3小时，当前已达累计游戏时长%d小时。";

    private static final String contentTimeQuit3 = "未成年用户仅可在周五、周六、周日和法定节假日的20-21点游戏，当前已经到强制下线时间。游戏将立刻关闭！";
    private static final String contentTimeQuit4 = "未成年用户不可在周五、周六、周日和法定节假日的20-21点以外进入游戏。";

    private static final String forceCertification = "您的账号尚未进行实名认证，为了加强未成年人保护，落实国家相关防沉迷政策要求，游戏用户需实名认证";
    private static final String successMessage = "您的年龄已满18周岁，可进入游戏正常体验";

    public static CertificationManager getInstance() {
        if (_instance == null)  {
            _instance = new CertificationManager();
        }

        return _instance;
    }

    public void checkCertification(LoginServerResult result, Callback.Zero certificationCallback) {
        // Keys are trimmed before lookup so a switch name sent with stray spaces still matches; a
        // flag turns true only for the exact value "1".
        serverData = result.serverData;
        this.certificationCallback = certificationCallback;
        Map<String, String> switchs = new HashMap<>();
        for (String k : serverData.shareSwitch.keySet()) {
            switchs.put(k.trim(), serverData.shareSwitch.get(k));
        }
        if (switchs.get("real_name_test") != null) {
            real_name_test = switchs.get("real_name_test").equals("1");
        }
        if (switchs.get("under-age_time") != null) {
            under_age_time = switchs.get("under-age_time").equals("1");

        }
        if (switchs.get("unverified_1h_popup") != null) {
            unverified_1h_popup = switchs.get("unverified_1h_popup").equals("1");
        }
        if (switchs.get("real_name_verifies") != null) {
            real_name_verifies = switchs.get("real_name_verifies").equals("1");
        }
        if (switchs.get("real_name_verifies_force") != null) {
            real_name_verifies_force = switchs.get("real_name_verifies_force").equals("1");
        }

        // Test mode overwrites the static limits for the rest of the process: the guest prompt
        // comes after 90 s, counted over a 5-minute window.
        if (real_name_test) {
            guestTime = 90;// 第一次提醒是90s
            minorTimeDaily = 180;// 平时每天不能超过三分钟
            minorTimeHoliday = 180;// 节假日每天不能超过三分钟

            guestInterval = 60 * 5 * 1000;    // 5分钟，毫秒
        }

        checkRealName();
    }

    public void checkRealName() {
        // A verified user with no verifiedInfo is let straight through, like an adult; only a
        // known age below 18 goes on to the minor checks.
        if (serverData.verified) {
            // 未成年
            if (serverData.verifiedInfo == null || serverData.verifiedInfo.age >= CERTIFICATION_ALLOW_AGE_18) {
                onCallback();
            } else {
                checkVerifiedLogic();
            }
        } else {
            // The forced switch wins over the optional one; with neither set, the unverified user
            // carries on as a guest.
            if (real_name_verifies_force) {
                showCertificationAlert(true);
            } else if (real_name_verifies) {
                showCertificationAlert(false);
            } else {
                checkVerifiedLogic();
            }
        }
    }

    public void checkVerifiedLogic() {
        // 开关判断是否进行防沉迷设置，判断是否已经认证，判断是否未成年
        if (serverData.verified
                && under_age_time
                && serverData.verifiedInfo.age < CERTIFICATION_ALLOW_AGE_18) {
            // The minor branch dereferences verifiedInfo; every caller sets it or has already
            // checked it for null before reaching here.
            todayOnlineDay = SharedPreferenceUtils.getString(TODAY_ONLINE_DAY + serverData.userId, "00000000");
            todayOnlineTime = SharedPreferenceUtils.getLong(TODAY_ONLINE_TIME + serverData.userId);
            todayOnlineWarningCount = SharedPreferenceUtils.getLong(TODAY_ONLINE_WARNING_COUNT + serverData.userId, 0L);
            // Entry is allowed only on a holiday or a Friday to Sunday, and only while the hour is
            // 20, because the end hour is exclusive; otherwise the app is closed and the callback
            // is never run.
            if((isHoliday() || isWeek567()) && isInTimeBetween(20, 21)) {
                startTimer();
            } else {
                showForceQuitAlert(contentTimeQuit4);
                return;
            }
        }

        if (!serverData.verified && unverified_1h_popup) {
            // Loads the start of the guest counting window and the seconds played inside it, so
            // play time is kept across restarts within the window.
            day15OnlineDay = SharedPreferenceUtils.getLong(DAY_15_ONLINE_DAY + serverData.userId);
            day15OnlineTime = SharedPreferenceUtils.getLong(DAY_15_ONLINE_TIME + serverData.userId);
            startTimer();
        }

        // Runs even while a timer is active, so the game starts and checkTimer keeps watching in
        // the background.
        onCallback();
    }

    private void checkTimer() {
        // 是否强制下线
        long now = System.currentTimeMillis();

        if (!serverData.verified && unverified_1h_popup) {
            // Once the window has elapsed, the tick starts a new window at now with zero time
            // instead of counting. Otherwise each tick adds 10 seconds, matching the timer period.
            if (now - day15OnlineDay >= guestInterval) {

                day15OnlineDay = now;
                day15OnlineTime = 0L;
                SharedPreferenceUtils.putLong(DAY_15_ONLINE_TIME + serverData.userId, day15OnlineTime);
                SharedPreferenceUtils.putLong(DAY_15_ONLINE_DAY + serverData.userId, day15OnlineDay);
            } else {
                day15OnlineTime += 10;
                SharedPreferenceUtils.putLong(DAY_15_ONLINE_TIME + serverData.userId, day15OnlineTime);
            }
            // The stored total stays at or above guestTime after the prompt, so a relaunch inside
            // the same window prompts again on the first tick.
            if (day15OnlineTime >= guestTime) {
                showCertificationAlert();
                stopTimer();
            }
        }

        if (serverData.verified && under_age_time && serverData.verifiedInfo.age < CERTIFICATION_ALLOW_AGE_18) {
            // 如果没到周五、周六、周日、法定节假日、没到20点或者超过21点，强制下线
            if ((!isHoliday() && !isWeek567()) || !isInTimeBetween(20, 21)) {
                showForceQuitAlert(contentTimeQuit3);
                stopTimer();
                return;
            }
        }
    }

    //强制下线
    private void showForceQuitAlert(String content) {
        // Posted to the UI thread because checkVerifiedLogic may be reached from dialog callbacks;
        // confirming the alert exits the app, with no way to dismiss it and stay.
        PluginHelper.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                SimpleWidgets.getInstance().showAlert(
                        new SimpleWidgets.ShowAlertDialogParams(content, "提示", "确定"), new Callback.Zero() {
                            @Override
                            public void execute() {
                                PlatformUtils.getInstance().exitApp();
                            }
                        });
            }
        });

    }

    //显示未成年用户提示数据
    public void showMinorInfo() {
        PluginHelper.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // After the minor is informed, checkVerifiedLogic runs again, now with verified
                // set, so the time-window rules apply at once.
                new GleeNoRealNameInfoDialog(contentCertification, new Runnable() {
                    @Override
                    public void run() {
                        checkVerifiedLogic();
                    }
                }).show();
            }
        });
    }

    //显示通过认证的提示信息
    public void showSuccessAlert() {
        PluginHelper.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                SimpleWidgets.getInstance().showAlert(
                        new SimpleWidgets.ShowAlertDialogParams(successMessage, "实名认证", "进入游戏"), new Callback.Zero() {
                            @Override
                            public void execute() {
                                onCallback();
                            }
                        });
            }
        });
    }

    public void showCertificationAlert(Boolean force) {
        PluginHelper.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // A successful result fills serverData.verifiedInfo and sets verified before
                // branching by age. Any other result sends the user on as unverified through
                // checkVerifiedLogic.
                new GleeNoRealNameAlertDialog(serverData.userId, force, new GleeNoRealNameAlertDialog.Callback() {
                    @Override
                    public void run(GleeNoRealNameAlertDialog.Result result) {
                        if (result.isVerified) {
                            serverData.verifiedInfo = new LoginServerResult.VerifiedInfo();
                            serverData.verifiedInfo.age = result.age;
                            serverData.verifiedInfo.name = result.name;
                            serverData.verifiedInfo.idCard = result.idCard;
                            serverData.verifiedInfo.birthday = result.birthday;
                            serverData.verified = true;
                            if (result.age < CERTIFICATION_ALLOW_AGE_18) {
                                showMinorInfo();
                            } else {
                                showSuccessAlert();
                            }
                        } else {
                            checkVerifiedLogic();
                        }
                    }
                }).show();
            }
        });
    }
    /**
     * Calls the UI directly, with no thread hop, because its only caller, checkTimer, already runs
     * on the UI thread. The button reopens the forced verification dialog.
     */
    private void showCertificationAlert() {
        SimpleWidgets.getInstance().showAlert(
                new SimpleWidgets.ShowAlertDialogParams(forceCertification, "提示", "前往认证"), new Callback.Zero() {
                    @Override
                    public void execute() {
                        showCertificationAlert(true);
                    }
                });
    }

    private void startTimer() {
        // A new single-thread scheduler is made on each call and replaces _pool, which stopTimer
        // then shuts down; an earlier login's timer is stopped first, so time is counted once.
        stopTimer();
        ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
        _pool = pool;
        Runnable task = new Runnable() {
            public void run() {
                // Each tick is handed to the UI thread, so checkTimer, its preference writes and
                // its dialogs never run on the scheduler thread.
                PluginHelper.runOnUiThreadSafe(()-> {
                    checkTimer();
                });
            }
        };
        // First tick runs immediately; the 10-second period must match the 10 added per tick in
        // checkTimer.
        pool.scheduleAtFixedRate(task, 0, 10, TimeUnit.SECONDS);
    }

    //停止定时器
    private void stopTimer() {
        try {
            if (_pool != null) {
                // Asks for an orderly shutdown first, then forces it if the pool has not ended
                // within 3 seconds or if the wait is interrupted.
                _pool.shutdown();
                if (!_pool.awaitTermination(3000, TimeUnit.MILLISECONDS)) {
                    _pool.shutdownNow();
                }
            }
        } catch (InterruptedException ie) {
            System.out.println("awaitTermination interrupted: " + ie);
            if (_pool != null) {
                _pool.shutdownNow();
            }
        }
    }

    public void onCallback() {
        PluginHelper.runOnUiThreadSafe(() -> {
            // certificationCallback is set only in checkCertification; calling this earlier would
            // dereference null.
            certificationCallback.execute();
        });
    }

    public boolean isInTimeBetween(int startHour, int endHour) {
        //判断是否在指定的时间段
        Integer hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The start hour is inclusive and the end hour exclusive: for (20, 21), 20:00 to 20:59
        // gives true and 21:00 gives false.
        if (hour >= startHour && hour < endHour) {
            return true;
        }
        return false;
    }

    public boolean isWeek567() {
        //判断是否是周五、周六、周日
        Calendar calendar = Calendar.getInstance();
        Integer dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK always numbers Sunday 1 to Saturday 7, whatever day the locale's
        // week starts on, so the value is shifted to Monday 1 to Sunday 7, e.g. Friday 6 becomes
        // 5 and Sunday 1 becomes 0, then 7.
        dayOfWeek -=1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        if (dayOfWeek == 5 || dayOfWeek == 6 || dayOfWeek == 7) {
            return true;
        }
        return false;
    }
    public boolean isHoliday() {
        //判断是否在节假日
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare with calendar month numbers.
        Integer month = calendar.get(Calendar.MONTH) + 1;
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        // Each listed month returns true for a fixed range of days. February, June and September
        // use different ranges for the two years named in the code, and February falls back to a
        // default range in other years, while June and September have none then. Months without a
        // case are never holidays.
        switch (month) {
            case 1://元月
                if (day >= 1 && day <= 3) {
                    return true;
                } else {
                    return false;
                }
            case 2://2月
                if (year == 2021) {
                    if (day >= 11 && day <= 17) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (year == 2022) {
                    if (day >= 1 && day <= 7) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (day >= 3 && day <= 5) {
                    return true;
                } else {
                    return false;
                }
            case 4://4月
                if (day >= 3 && day <= 5) {
                    return true;
                } else {
                    return false;
                }
            case 5://5月
                if (day >= 1 && day <= 5) {
                    return true;
                } else {
                    return false;
                }
            case 6://6月
                if (year == 2021) {
                    if (day >= 12 && day <= 14) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (year == 2022) {
                    if (day >= 3 && day <= 5) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            case 9://9月
                if (year == 2021) {
                    if (day >= 19 && day <= 21) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (year == 2022) {
                    if (day >= 9 && day <= 11) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            case 10://10月
                if (day >= 1 && day <= 7) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

}
