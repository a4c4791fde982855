/*
 * Collects a real name and an 18-character ID number and verifies them with a GET to the account
 * server's user/realNameAuth. The request sends the user id, app id, ID number and name as query
 * parameters. On an ok reply the dialog closes, and the callback gets a verified Result with the
 * age and birthday from the reply's r object. Otherwise the reply's m message is shown as a toast
 * and the dialog stays open. Closing the dialog reports an unverified Result, and when isForce is
 * set the close button is hidden.
 */
package com.dravitia.sdk.plugins.gleeui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.androidlibs.view.LoadingDialog;
import com.dravitia.sdk.plugins.gleeui.MySDKConfig;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GleeRealNameDialog extends DialogBase {
    /**
     * Id of the loading indicator shown on submit; both network callbacks use it to hide the
     * indicator.
     */
    int loadingId = 0;

    public GleeRealNameDialog(long userId, boolean isForce, GleeNoRealNameAlertDialog.Callback callback) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Alpha", "glee_realname_v2_dialog");
        // Back does not close the dialog, so it ends through close or a verified submit.
        setCancelable(false);

        var self = this;
        ImageButton btn_close = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_close"));
        btn_close.setVisibility(isForce ? View.GONE : View.VISIBLE);
        btn_close.setOnClickListener((v)-> {
            self.dismiss();
            var result = new GleeNoRealNameAlertDialog.Result();
            result.isVerified = false;

            callback.run(result);
        });

        EditText user_name = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "user_name"));
        EditText id_code = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "id_code"));
        ImageButton btn_commit = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_commit"));
        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                var userNameString = user_name.getText().toString();
                // An empty name is rejected before any request is made; a name of only spaces
                // passes.
                if (userNameString.compareTo("") == 0) {
                    self.toast("请输入真实姓名");
                    return;
                }

                var idCodeString = id_code.getText().toString();
                // Only the length is checked here; the server checks the number itself.
                if (idCodeString.length() != 18) {
                    self.toast("请输入正确的身份证号码");
                    return;
                }

                loadingId = LoadingDialog.showLoading(PluginHelper.getMainActivity());

                // A new client is created for each submit, and the request is sent asynchronously
                // with enqueue.
                OkHttpClient httpclient = new OkHttpClient();
                HttpUrl url = HttpUrl.parse(MySDKConfig.inst.accountServerUrl + "/user/realNameAuth").newBuilder()
                        .addQueryParameter("userId", String.valueOf(userId))
                        .addQueryParameter("appId", String.valueOf(MySDKConfig.inst.appid))
                        .addQueryParameter("idCardNo", id_code.getText().toString())
                        .addQueryParameter("name", user_name.getText().toString())
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Call call = httpclient.newCall(request);
                // OkHttp runs these callbacks on a background thread, so toasts and closing the
                // dialog are posted to the UI thread.
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure leaves the dialog open with its inputs, and the
                        // callback is not run.
                        LoadingDialog.hideLoading(loadingId);

                        PluginHelper.runOnUiThreadSafe(new Runnable() {
                            @Override
                            public void run() {
                                self.toast("登陆失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LoadingDialog.hideLoading(loadingId);

                        String json = response.body().string();
                        var data = JSON.parseObject(json);
                        // containsKey guards the unboxing: getBoolean returns null for a missing
                        // key, which would throw in this condition.
                        if (data.containsKey("ok") && data.getBoolean("ok")) {
                            PluginHelper.runOnUiThreadSafe(new Runnable() {
                                @Override
                                public void run() {
                                    self.cancel();
                                }
                            });

                            var realNameResult = data.getJSONObject("r");
                            var result = new GleeNoRealNameAlertDialog.Result();
                            result.isVerified = true;
                            result.age = realNameResult.getIntValue( "age");
                            result.birthday = realNameResult.getString("birthday");
                            result.idCard = id_code.getText().toString();
                            result.name = user_name.getText().toString();

                            // Runs on the OkHttp thread rather than the UI thread, and may run
                            // before the posted cancel has closed the dialog.
                            callback.run(result);
                        } else {

                            PluginHelper.runOnUiThreadSafe(new Runnable() {
                                @Override
                                public void run() {
                                    // m holds the server's message for a rejected request; the
                                    // callback is not run on this path.
                                    self.toast(data.getString("m"));
                                }
                            });
                        }
                    }

                });
            }
        });
    }
}
