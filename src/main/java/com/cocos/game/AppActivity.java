/*
 * Hosts the Cocos game as its Android activity and bridges static calls from the game's script
 * side to the SDK layer and back. onCreate initializes SDKWrapper and GleeSDK, requests runtime
 * permissions and loads an analytics implementation by reflection, but only when the activity is
 * the task root. It stores the activity and analytics object in static fields that every static
 * bridge method relies on. Lifecycle callbacks go to SDKWrapper and, for some, to GleeSDK. Bridge
 * methods hop onto the UI thread, call the SDK, then hop back with CocosHelper.runOnGameThread and
 * report a JSON string through one of the native callbacks, while getSafeArea reads display cutout
 * insets or vendor notch flags by reflection.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.service.SDKWrapper;
import com.dravitia.common.IAppAnalytics;
import com.dravitia.sdk.isdkplugin.adtracking.params.LogEventResult;
import com.dravitia.sdk.isdkplugin.advert.params.ShowAdUnityResult;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.isdkplugin.localpush.params.AddNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.NotifyTemplate;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveAllLocalNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveLocalNotifiesParams;
import com.dravitia.sdk.isdkplugin.sdkcrash.params.SimpleLogCustomEventParams;
import com.dravitia.sdk.isdkplugin.sdksystem.params.SDKExitInfo;
import com.dravitia.sdk.isdkplugin.servedshop.IServedShop;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.plugins.gleesdk.GleeSDK;
import com.dravitia.sdklibs.common.AnyResult;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.EmptyTaskCallback;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.AppInfo;
import com.dravitia.sdklibs.utils.PluginHelper;
import com.linsh.utilseverywhere.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class AppActivity extends CocosActivity {

    // VIVO刘海屏
    public static final int VIVO_NOTCH = 0x00000020;

    // VIVO圆角屏
    public static final int VIVO_FILLET = 0x00000008;

    /**
     * Set only by the task-root instance in onCreate; every static bridge method below
     * dereferences it, so none of them may be called before that assignment has happened.
     */
    private static AppActivity mActivity = null;
    /**
     * Holds the server data of the most recent successful login; only login writes it, while
     * accountSwitch and accountBind leave it unchanged.
     */
    private static LoginServerResult.ServerData mLoginServerData;
    /**
     * Created reflectively in onCreate and stays null if any step of that try block throws;
     * logEventFirebase calls straight through it.
     */
    private static IAppAnalytics mAppAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 重复创建的Activity不做任何操作
        if (!isTaskRoot()) {
            // A second instance that is not the task root returns here after super.onCreate, so it
            // never overwrites mActivity or initializes SDKWrapper and GleeSDK a second time.
            return;
        }

        SDKWrapper.shared().init(this);
        // Assigned before the try block because GleeSDK.initActivity receives this field; swapping
        // the order would hand it null.
        mActivity = this;

        // 设置Keep Screen On属性
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // SDK初始化
        try {

            // 初始化SDK
            GleeSDK.initActivity(mActivity, savedInstanceState);

            // 向数据统计插件传递参数
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Copies the installed versionName into the shared game info. All SDK setup shares one
            // try block, so an exception here or in initActivity skips the permission request and
            // analytics setup that follow.
            GleeSDK.getGameInfo().setVersion(packageInfo.versionName);

            // 运行时权限
            String[] permissions = GleeSDK.getRequiredPermissionsInfo().getDynamicPermissions();
            // Runtime permission requests exist only from API 23 (M), and an empty list skips the
            // call. The answer comes back through onRequestPermissionsResult, which forwards it to
            // GleeSDK with the same request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                requestPermissions(permissions, 0x2802);
            }

            // 初始化AppAnalytics
            final Class clazz;
            // Chooses the analytics class by exact package-name match: that one package gets the
            // sdkglobal class and every other package gets the sdkcn class. If the chosen class is
            // not on the classpath, Class.forName throws and the catch below leaves mAppAnalytics
            // null.
            if (this.getPackageName().equals("com.dravitia.greenhatgp")) {
                clazz = Class.forName("com.dravitia.sdkglobal.AppAnalytics");
            } else {
                clazz = Class.forName("com.dravitia.sdkcn.AppAnalytics");
            }
            // newInstance needs an accessible no-argument constructor, and the cast throws
            // ClassCastException if the class does not implement IAppAnalytics.
            IAppAnalytics analytics = (IAppAnalytics) clazz.newInstance();
            analytics.initWithActivity(this);
            // Published only after initWithActivity returns, so a failure during initialization
            // leaves the field null rather than holding a partly initialized object.
            mAppAnalytics = analytics;
        } catch (Exception e) {
            // Exceptions are only printed; the activity keeps running with whatever initialization
            // completed before the failing step.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards to SDKWrapper so it receives the same events as the
        // activity; here and in onPause, onRestart and onStop the superclass runs first.
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 重复创建的Activity不做任何操作
        if (!isTaskRoot()) {
            // Mirrors the check in onCreate: only the task-root instance, the one that initialized
            // the SDKs, tears them down here.
            return;
        }

        SDKWrapper.shared().onDestroy();

        // The exit result is ignored: both callbacks are empty, so success and failure are treated
        // alike.
        GleeSDK.exit(new TaskCallback<SDKExitInfo>() {
            @Override
            public void onSuccess(SDKExitInfo sdkExitInfo) {
            }

            @Override
            public void onFailed(ErrorInfo err) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);

        // The new intent goes to SDKWrapper first and then to GleeSDK.
        GleeSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper sees the back press before super.onBackPressed, whose default behavior
        // finishes the activity.
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In this override and in onRestoreInstanceState, onSaveInstanceState, onStart and
        // onLowMemory, SDKWrapper is notified before the superclass rather than after it.
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        GleeSDK.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        GleeSDK.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GleeSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /********************************************************************************************
     ** SDK接口
     ********************************************************************************************/
    public static void login() {
        // Runs the login on the UI thread. Success reports type "login", result "success", openId
        // and loginData, and failure reports type "login", result "fail" and message, all through
        // onJNICallback. The type field separates these from the accountSwitch and accountBind
        // results that share this callback, and pay results sent there carry no type field.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GleeSDK.getUser().login(new ServedLoginInfo(), new TaskCallback<LoginServerResult>() {
                    @Override
                    public void onSuccess(final LoginServerResult result) {
                        mLoginServerData = result.serverData;
                        // rawData is serialized on the SDK callback thread and captured as a final
                        // string, so the game-thread runnable only builds the envelope; openId is
                        // read later from result.recordData inside that runnable.
                        final String loginData = JSON.toJSONString(result.rawData);
                        Log.d("GleeSDK", "onSuccess：");
                        Log.d("GleeSDK", loginData);
                        // In this activity onJNICallback is only ever invoked from a runnable
                        // posted to the game thread, never directly from the SDK callback thread.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "login");
                                jsonObj.put("result", "success");
                                jsonObj.put("openId", result.recordData.openId);
                                jsonObj.put("loginData", loginData);
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }

                    @Override
                    public void onFailed(final ErrorInfo err) {
                        Log.d("GleeSDK", "onFailed：" + err.toString());

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "login");
                                jsonObj.put("result", "fail");
                                // The failure message is ErrorInfo.toString() rather than a
                                // separate code; pay and querySkuDetails instead send code and
                                // message as distinct fields.
                                jsonObj.put("message", err.toString());
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    // 账号切换
    public static void accountSwitch() {
        // Same flow and JSON shape as login with type "accountSwitch", except that the returned
        // server data is not stored in mLoginServerData.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GleeSDK.getUser().accountSwitch(new ServedLoginInfo(), new TaskCallback<LoginServerResult>() {
                    @Override
                    public void onSuccess(final LoginServerResult result) {
                        final String loginData =JSON.toJSONString(result.rawData);
                        Log.d("GleeSDK", "onSuccess：");
                        Log.d("GleeSDK", loginData);
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "accountSwitch");
                                jsonObj.put("result", "success");
                                jsonObj.put("openId", result.recordData.openId);
                                jsonObj.put("loginData", loginData);
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }

                    @Override
                    public void onFailed(final ErrorInfo err) {
                        Log.d("GleeSDK", "onFailed：" + err.toString());

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "accountSwitch");
                                jsonObj.put("result", "fail");
                                jsonObj.put("message", err.toString());
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    // 账号绑定
    public static void accountBind() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a logged-in user this shows a toast and returns without calling
                // onJNICallback, so the game receives no accountBind result in that case.
                if (!GleeSDK.getUser().isLogined()) {
                    ToastUtils.show("请先登陆");
                    return;
                }
                // The current session's openId is sent as the visitor id to bind; the success
                // payload reports result.recordData.openId rather than this captured value.
                final String openId = GleeSDK.getUser().getRecordData().openId;
                ServedBindInfo bindinfo = new ServedBindInfo();
                bindinfo.visitorOpenId = openId;
                GleeSDK.getUser().enterPlatform(bindinfo, new TaskCallback<LoginServerResult>() {
                    @Override
                    public void onSuccess(final LoginServerResult result) {
                        final String loginData = JSON.toJSONString(result.rawData);
                        Log.d("GleeSDK", "onSuccess：");
                        Log.d("GleeSDK", loginData);
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "accountBind");
                                jsonObj.put("result", "success");
                                jsonObj.put("openId", result.recordData.openId);
                                jsonObj.put("loginData", loginData);
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }

                    @Override
                    public void onFailed(final ErrorInfo err) {
                        Log.d("GleeSDK", "onFailed：" + err.toString());

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "accountBind");
                                jsonObj.put("result", "fail");
                                jsonObj.put("message", err.toString());
                                onJNICallback(jsonObj.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The outcome is only logged and nothing is reported to the game. Unlike logTrackEvent and
     * logTrackUserSet, an exception thrown while building or sending the event is caught and
     * printed here.
     */
    public static void logCustomEvent(final String key, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleLogCustomEventParams params = new SimpleLogCustomEventParams();
                    params.key = key;
                    params.data = data;
                    GleeSDK.logCustomEvent(params, new TaskCallback<LogEventResult>(   ) {
                        @Override
                        public void onSuccess(LogEventResult result) {
                            Log.d("GleeSDK", "记录日志调用成功");
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            Log.d("GleeSDK", "记录日志调用失败");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same key and data parameters as logCustomEvent but sent through GleeSDK.logTrackEvent, with
     * no surrounding try, so an exception propagates out of the UI-thread runnable.
     */
    public static void logTrackEvent(final String key, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleLogCustomEventParams params = new SimpleLogCustomEventParams();
                params.key = key;
                params.data = data;
                GleeSDK.logTrackEvent(params, new TaskCallback<LogEventResult>() {
                    @Override
                    public void onSuccess(LogEventResult result) {
                        Log.d("GleeSDK", "事件分析系统事件打点调用成功");
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        Log.d("GleeSDK", "事件分析系统事件打点调用失败");
                    }
                });
            }
        });
    }

    /**
     * Same shape as logTrackEvent but sends a user-property update through
     * GleeSDK.logTrackUserSet; the result is only logged.
     */
    public static void logTrackUserSet(final String key, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleLogCustomEventParams params = new SimpleLogCustomEventParams();
                params.key = key;
                params.data = data;
                GleeSDK.logTrackUserSet(params, new TaskCallback<LogEventResult>() {
                    @Override
                    public void onSuccess(LogEventResult result) {
                        Log.d("GleeSDK", "事件分析系统用户打点调用成功");
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        Log.d("GleeSDK", "事件分析系统用户打点调用失败");
                    }
                });
            }
        });
    }

    public static void logEventFirebase(final String key, final String value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAppAnalytics stays null when its setup in onCreate failed, and the event is then
                // dropped; otherwise key and value pass through unchanged.
                if (mAppAnalytics != null) {
                    mAppAnalytics.logEvent(key, value);
                }
            }
        });
    }

    /**
     * Returns insets as {top, left, bottom, right}. On API 28 and later they come from the
     * window's display cutout, and below that a single notch height from vendor checks is placed
     * by orientation. Every entry stays 0 when nothing can be determined.
     */
    public static float[] getSafeArea() {
        // API 28 (P) is where WindowInsets.getDisplayCutout exists; the cutout methods are still
        // found by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            float[] result = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
            WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets returns null while the decor view is not attached, so a call
            // made that early yields all zeros.
            if (insets == null) {
                return result;
            }

            try {
                Method getDisplayCutout = WindowInsets.class.getMethod("getDisplayCutout");
                Object displayCutoutObj = getDisplayCutout.invoke(insets);
                // A null cutout means the display has none, and the result stays all zeros.
                if (displayCutoutObj == null) {
                    return result;
                }
                Class<?> DisplayCutoutCls = displayCutoutObj.getClass();
                // 刘海左边距安全值
                Method getSafeInsetLeft = DisplayCutoutCls.getMethod("getSafeInsetLeft");
                // 刘海右边距安全值
                Method getSafeInsetRight = DisplayCutoutCls.getMethod("getSafeInsetRight");
                // 刘海底边距安全值
                Method getSafeInsetBottom = DisplayCutoutCls.getMethod("getSafeInsetBottom");
                // 刘海顶边距安全值
                Method getSafeInsetTop = DisplayCutoutCls.getMethod("getSafeInsetTop");

                //判断所有反射是否成功，避免个别情况导致的崩溃
                if (null != getSafeInsetLeft && null != getSafeInsetRight && null != getSafeInsetBottom && null != getSafeInsetTop) {
                    // The four insets are pixel values reordered top first, e.g. left 0, right 0,
                    // bottom 0 and top 96 give {96, 0, 0, 0}.
                    int left = (int) getSafeInsetLeft.invoke(displayCutoutObj);
                    int right = (int) getSafeInsetRight.invoke(displayCutoutObj);
                    int bottom = (int) getSafeInsetBottom.invoke(displayCutoutObj);
                    int top = (int) getSafeInsetTop.invoke(displayCutoutObj);
                    result = new float[] { top, left, bottom, right };
                }
            } catch (NoSuchMethodException e) {
                // Reflection failures are printed and the method returns all zeros, since result
                // is only replaced after all four invocations succeed.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return result;
        } else {
            float[] result = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
            int notchHeight = 0;
            // Checks run in order and the first match wins: when hasNotchAtHuawei is true the
            // height is index 1 of getNotchSizeAtHuawei, and the other three checks give a fixed
            // 80.
            if (hasNotchAtHuawei(mActivity)) {
                notchHeight = getNotchSizeAtHuawei(mActivity)[1];
            } else if (hasNotchAtVivo(mActivity) || hasNotchInScreenAtOPPO(mActivity) || hasNotchInXiaomi(mActivity)) {
                notchHeight = 80;
            }

            // Portrait puts the height in the top slot. Otherwise the notch is on one side, so it
            // goes into both the left and right slots, e.g. notchHeight 80 in landscape gives
            // {0, 80, 0, 80}.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                result = new float[] { notchHeight, 0.0f, 0.0f, 0.0f };
            } else {
                result = new float[] { 0.0f, notchHeight, 0.0f, notchHeight };
            }
            return result;
        }
    }

    // 判断华为是否是刘海屏
    public static boolean hasNotchAtHuawei(Context context) {
        // Loads the vendor class through the context's class loader and calls its static
        // hasNotchInScreen; the class passed to invoke is ignored because the method is static. A
        // missing class or method is logged and yields false, and the outer Throwable catch turns
        // errors such as linkage failures into false as well.
        try {
            boolean ret = false;
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtHuawei Exception");
            }
            return ret;
        } catch (Throwable e) {
            return false;
        }
    }

    // 获取华为刘海屏尺寸
    public static int[] getNotchSizeAtHuawei(Context context) {
        // Starts as {0, 0} and is returned unchanged when the lookup fails, so getSafeArea then
        // reads 0 as the height.
        int[] ret = new int[] { 0, 0 };
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                ret = (int[]) get.invoke(HwNotchSizeUtil);


            } catch (ClassNotFoundException e) {
                Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "getNotchSizeAtHuawei Exception");
            }
            return ret;
        } catch (Throwable e) {
            return ret;
        }
    }
    // 判断vivo是否是刘海屏
    public static boolean hasNotchAtVivo(Context context) {
        // Calls the static FtFeature.isFeatureSupport with VIVO_NOTCH and unboxes the reflected
        // Boolean; any failure is logged and gives false.
        try {
            boolean ret = false;
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtVivo Exception");
            }
            return ret;
        } catch (Throwable e) {
            return false;
        }
    }

    // 判断是否OPPO是否是刘海屏
    public static boolean hasNotchInScreenAtOPPO(Context context) {
        // Asks the package manager for a declared system feature, which needs no reflection or try
        // block and returns false on devices that do not declare it.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // 判断是否小米是否是刘海屏
    public static boolean hasNotchInXiaomi(Context context) {
        try {
            boolean ret = false;
            try {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
                // Reads a system property through the hidden SystemProperties.getInt with a
                // default of 0; only the value 1 counts as a notch, so a missing property gives
                // false.
                ret = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isAdUnitReady(String advertType) {
        // Answered on the calling thread with no hop to the UI thread, unlike loadAdUnit and
        // showAdUnit.
        return AdManager.isAdUnitReady(advertType);
    }

    public static void loadAdUnit(final String advertType) {
        // Loads the ad unit for advertType on the UI thread and reports type "loadAdUnit" with
        // result "success" or "fail" through onLoadAdCallback on the game thread, adding message
        // on failure; only the success payload is logged.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.loadAdUnit(advertType, new TaskCallback<AnyResult>() {
                    @Override
                    public void onSuccess(final AnyResult anyResult) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "loadAdUnit");
                                jsonObj.put("result", "success");
                                String jsonStr = jsonObj.toJSONString();
                                Log.d("GleeSDK", jsonStr);
                                onLoadAdCallback(jsonStr);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final ErrorInfo errorInfo) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "loadAdUnit");
                                jsonObj.put("result", "fail");
                                jsonObj.put("message", errorInfo.toString());
                                onLoadAdCallback(jsonObj.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    public static void showAdUnit(final String advertType) {
        // Shows the ad unit and reports through onShowAdCallback. The success payload adds
        // canReward copied from couldReward, e.g. type showAdUnit, result success, canReward true,
        // and failure adds message instead.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.showAdUnit(advertType, new TaskCallback<ShowAdUnityResult>() {
                    @Override
                    public void onSuccess(final ShowAdUnityResult showAdUnityResult) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "showAdUnit");
                                jsonObj.put("result", "success");
                                jsonObj.put("canReward", showAdUnityResult.couldReward);
                                String jsonStr = jsonObj.toJSONString();
                                Log.d("GleeSDK", jsonStr);
                                onShowAdCallback(jsonStr);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final ErrorInfo errorInfo) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("type", "showAdUnit");
                                jsonObj.put("result", "fail");
                                jsonObj.put("message", errorInfo.toString());
                                onShowAdCallback(jsonObj.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    public static void postException(final int category, final String errorType, final String errorMessage, final String errorStack) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards a script-side exception to Bugly's CrashReport on the UI thread,
                // passing null as the last argument.
                CrashReport.postException(category, errorType, errorMessage, errorStack, null);
            }
        });
    }

    public static int getVersionCode() {
        // Falls back to 1 if the package lookup throws.
        int versionCode = 1;

        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName() {
        // Falls back to "1.0.0" if the package lookup throws; a successful lookup returns the
        // manifest's versionName as it is.
        String versionName = "1.0.0";

        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getStringParameter(String key) {
        return PluginHelper.getStringParameter(key);
    }

    public static String getLocaleCountry() {
        Locale locale;
        // From API 24 (N) the configuration holds a locale list whose first entry is the primary
        // locale, and older versions use the single locale field. getCountry returns an empty
        // string when the locale has no country, the same as the null case below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mActivity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale =mActivity.getResources().getConfiguration().locale;
        }
        if (locale != null) {
            return locale.getCountry();
        } else {
            return "";
        }
    }

    /**
     * Expects JSON such as {"skuList":["a","b"]}, whose array is re-parsed into the List<String>
     * ["a","b"]. Results go to onQueryCallback as success true with the SDK's JSONArray under
     * message, or success false with code and message.
     */
    public static void querySkuDetails(final String _queryJsonData) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject skuObjs = JSON.parseObject(_queryJsonData);

                    JSONArray skusArr = (JSONArray)skuObjs.get("skuList");
                    List<String> skuList = JSONObject.parseArray(skusArr.toJSONString(), String.class);

                    FTaskCallback taskCallback = new FTaskCallback<JSONArray, ErrorInfo>() {
                        @Override
                        public void onSuccess(final JSONArray jsonArray) {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("success", true);
                                    jsonObj.put("message", jsonArray);
                                    onQueryCallback(jsonObj.toJSONString());
                                }
                            });
                        }

                        @Override
                        public void onFailed(final ErrorInfo errorInfo) {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("success", false);
                                    jsonObj.put("code", errorInfo.code);
                                    jsonObj.put("message", errorInfo.message);
                                    onQueryCallback(jsonObj.toJSONString());
                                }
                            });
                        }
                    };

                    // 找到注册了支付的插件并通过反射查询商品详情
                    for (AppInfo.SDKConfig config : PluginHelper.getAppInfo().sdkConfigs) {
                        ChannelPlugin bus = PluginManager.getInstance().getPlugin(config.name);
                        if (null == bus) {
                            continue;
                        }
                        com.dravitia.sdklibs.utils.PackageInfo packageInfo = bus.getSDKSystem().getPackageInfo();
                        if (packageInfo != null && packageInfo.registers != null && packageInfo.registers.pay != null) {
                            IServedShop servedShop = bus.getServedShop();
                            // The method is found on servedShop's runtime class by name and exact
                            // parameter types (List, FTaskCallback); if it is absent,
                            // NoSuchMethodException reaches the catch below.
                            Method method = servedShop.getClass().getMethod("querySkuDetails", List.class, FTaskCallback.class);
                            method.invoke(servedShop, skuList, taskCallback);
                            return;
                        }
                    }
                    taskCallback.onFailed(new ErrorInfo("no plugin registers pay"));
                } catch (Exception e) {
                    // Any parse or reflection error, including a missing skuList key, is reported
                    // with code -1 and the exception's message, which can be null.
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("success", false);
                            jsonObj.put("code", -1);
                            jsonObj.put("message", e.getMessage());
                            onQueryCallback(jsonObj.toJSONString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the script's pay JSON into ServedPayInfo and reports through onJNICallback either
     * success true with orderNo and message or success false with code and message.
     */
    public static void pay(final String _payJsonData) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject payObj = JSON.parseObject(_payJsonData);
                ServedPayInfo payInfo = new ServedPayInfo();
                // getIntValue gives 0 when goodsId is absent, and count is always 1 regardless of
                // the input.
                payInfo.goodsId = payObj.getIntValue("goodsId");
                payInfo.title = payObj.getString("title");
                payInfo.count = 1;
                payInfo.price = payObj.getDouble("price");
                // priceCNY defaults to price when absent, e.g. price 30 with no priceCNY gives 30.
                if (payObj.containsKey("priceCNY"))
                    payInfo.priceCNY = payObj.getDouble("priceCNY");
                else
                    payInfo.priceCNY = payInfo.price;
                // priceUSD defaults to price divided by 6.0, e.g. price 30 with no priceUSD gives
                // 5.0.
                if (payObj.containsKey("priceUSD"))
                    payInfo.priceUSD = payObj.getDouble("priceUSD");
                else
                    payInfo.priceUSD = payInfo.price / 6.0;
                // productId, coopOrder and customExtra are copied as strings and are null when the
                // keys are missing.
                payInfo.productId = payObj.getString("productId");
                payInfo.coopOrder = payObj.getString("coopOrder");
                payInfo.customExtra = payObj.getString("customExtra");
                GleeSDK.pay(payInfo, new FTaskCallback<ServedPayResult, PayErrorInfo>() {
                    @Override
                    public void onSuccess(final ServedPayResult result) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject eventJson = new JSONObject();
                                eventJson.put("success", true);
                                eventJson.put("orderNo", result.orderNo);
                                eventJson.put("message", result.message);
                                onJNICallback(eventJson.toJSONString());
                            }
                        });
                    }

                    @Override
                    public void onFailed(final PayErrorInfo err) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject eventJson = new JSONObject();
                                eventJson.put("success", false);
                                eventJson.put("code", err.code);
                                eventJson.put("message", err.message);
                                onJNICallback(eventJson.toJSONString());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Schedules one notice through the plugin named "bus". Its identifier is notifyId as a decimal
     * string, e.g. 7 becomes "7", which is the value removeLocalNotification matches on.
     */
    public static void addLocalNotification(final int notifyId, final String content, final String triggerTime) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plugin is used without a null check here and in the two removal methods, so
                // all three require the "bus" plugin to be loaded.
                ChannelPlugin bus = PluginManager.getInstance().getPlugin("bus");
                AddNotifiesParams params = new AddNotifiesParams();

                NotifyTemplate notice = new NotifyTemplate();
                notice.identifier = Integer.toString(notifyId);
                // The notice is marked to show in both background and foreground, using the enum's
                // argb value.
                notice.availableStage = NotifyTemplate.AvailableStage.BACKANDFOREGROUND.argb;
                notice.content = content;
                // triggerTime is a decimal string of epoch milliseconds and interval is the delay
                // from now, e.g. triggerTime 1060000 at currentTimeMillis 1000000 gives 60000.
                notice.interval = Long.parseLong(triggerTime) - System.currentTimeMillis();
                params.notices = new NotifyTemplate[] { notice };

                // EmptyTaskCallback discards the result, so the game is never told whether
                // scheduling worked.
                bus.getLocalPush().addPushes(params, new EmptyTaskCallback<>());
            }
        });
    }

    public static void removeLocalNotification(final int notifyId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelPlugin bus = PluginManager.getInstance().getPlugin("bus");
                RemoveLocalNotifiesParams params = new RemoveLocalNotifiesParams();
                params.identifiers = new String[] { Integer.toString(notifyId) };

                bus.getLocalPush().removePushesByID(params, new EmptyTaskCallback<>());
            }
        });
    }

    public static void clearLocalNotifications() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelPlugin bus = PluginManager.getInstance().getPlugin("bus");
                // Removes every scheduled notice from the "bus" plugin and discards the result.
                bus.getLocalPush().removeAllPushes(new RemoveAllLocalNotifiesParams(), new EmptyTaskCallback<>());
            }
        });
    }

    /**
     * Native entry points into the game side, each taking one JSON string and called only from
     * runnables posted with CocosHelper.runOnGameThread. onJNICallback carries account and pay
     * results, and the other three carry ad load, ad show and SKU query results.
     */
    public static native void onJNICallback(String data);
    public static native void onLoadAdCallback(String jsonStr);
    public static native void onShowAdCallback(String jsonStr);
    public static native void onQueryCallback(String jsonStr);
}
