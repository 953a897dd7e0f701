/*
 * Posts a request described by an HttpQry through HttpUtils when the device is online, adding the
 * stored session key, and routes the reply to the Qry callbacks. A JSON body with HTTP 200 is
 * parsed by JsonParse into a CommonalityModel. Status "-1" or "401" sends the user to
 * LoginActivity; any other status reaches showResult and then isSucceed(true). A failure, a null
 * body or no network reports isSucceed(false) and may show an error dialog. Except after a null
 * body on a live activity, the activity, qry and httpQry fields are then set to null.
 */
package com.wk.baidi.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.activity.LoginActivity;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.parse.JsonParse;
import com.wk.teacher.util.HttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.wight.CustomDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class Controller {


    private CommonalityModel commonality;
    private CustomDialog customDialog;
    private JsonParse jsonParse;
    public HttpQry httpQry;
    public Activity activity;
    public Qry qry;
    /**
     * When true, qry.showSuggestMsg is called both before sending and again on every response,
     * success or failure.
     */
    private boolean isShowSuggestMsg = false;
    /**
     * Gates the network error dialogs for responses; the no-network dialog in onPost is shown
     * whatever this flag is.
     */
    private boolean isShowErrAlert = false;
    private SharedPre mSharedPre;

    public Controller(Activity activity, Qry qry, boolean isShowSuggestMsg,
                      boolean isShowErrAlert) {
        this.activity = activity;
        this.qry = qry;
        this.isShowSuggestMsg = isShowSuggestMsg;
        this.isShowErrAlert = isShowErrAlert;
        // Supplies the session key that httpPost adds to every request.
        mSharedPre = new SharedPre(activity);

    }

    /**
     * Only param[0] is read; calling with no arguments throws ArrayIndexOutOfBoundsException
     * there.
     */
    public void onPost(HttpQry... param) {
        httpQry = param[0];

        if (HttpUtils.isNetworkConnected(activity)) {

            if (isShowSuggestMsg) {
                qry.showSuggestMsg();
            }

            jsonParse = JsonParse.getInstance();

            httpPost(httpQry.url, httpQry.params, new JsonHttpResponseHandler() {
                // 当请求接收到了服务器的响应，被自动调用，json是body部分转换的jsonObject
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject json) {


                    if (isShowSuggestMsg) {
                        qry.showSuggestMsg();
                    }
                    // If json is null but the activity is finishing, control falls to the else
                    // branch, which skips every callback and only clears the fields.
                    if (json == null && !activity.isFinishing()) {
                        qry.isSucceed(httpQry.id, false);
                        if (isShowErrAlert) {
                            showErrorDialog("网络异常,请重试!");
                        }

                    } else {
                        if (!activity.isFinishing()) {
                            // Any status other than 200 gives qry no callback at all; isStatusOk
                            // may still show the error dialog.
                            if (isStatusOk(statusCode)) {
                                // The request id is passed with the body, and the result is cast
                                // to CommonalityModel, whose getStatus decides the next branch.
                                commonality = (CommonalityModel) jsonParse
                                        .toJsonParse(json, httpQry.id, activity);


                                // For "-1" or "401", every activity is cleared through
                                // ScreenManager, this one is finished and LoginActivity is opened
                                // with extra isShow; qry gets neither showResult nor isSucceed.
                                if (commonality.getStatus().equals("-1") || commonality.getStatus().equals("401")) {
                                    Toast.makeText(activity, "此账号在其他地方登录!", Toast.LENGTH_SHORT).show();
                                    ScreenManager.getScreenManager().clearAllActivity();
                                    activity.finish();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("isShow", "isShow");
                                    ScreenManager.getScreenManager().StartPage(activity, intent, false);

                                } else {
                                    // showResult runs before isSucceed(true), so a Qry already has
                                    // the data when told of success.
                                    qry.showResult(httpQry.id, commonality);
                                    qry.isSucceed(httpQry.id, true);
                                }
                            }
                        }
                        activity = null;
                        qry = null;
                        httpQry = null;
                        commonality = null;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // Failure whose error body parsed as JSON; it is handled the same way as the
                    // string variant below.
                    qry.isSucceed(httpQry.id, false);
                    if (isShowSuggestMsg) {
                        qry.showSuggestMsg();
                    }
                    if (isShowErrAlert) {
                        showErrorDialog("网络异常,请重试!");
                    }

                    activity = null;
                    qry = null;
                    httpQry = null;
                    commonality = null;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    qry.isSucceed(httpQry.id, false);
                    if (isShowSuggestMsg) {
                        qry.showSuggestMsg();
                    }
                    if (isShowErrAlert) {
                        showErrorDialog("网络异常,请重试!");
                    }
                    activity = null;
                    qry = null;
                    httpQry = null;
                    commonality = null;
                }
            });

        } else {
            // No network: failure is reported at once and no request is sent; commonality is left
            // untouched.
            qry.isSucceed(httpQry.id, false);
            showErrorDialog("未检测到网络!");
            activity = null;
            qry = null;
            httpQry = null;
        }

    }

    /**
     * The key goes in under both "_session_key" and "session_key"; it is skipped when no key is
     * stored or params is null.
     */
    private void httpPost(String url, RequestParams params, AsyncHttpResponseHandler res) {
        if (mSharedPre.getSessionKey() != null && params != null) {
            params.put("_session_key", mSharedPre.getSessionKey());
            params.put("session_key", mSharedPre.getSessionKey());
        }
        HttpUtils.post(url, params, res);


    }

    /**
     * Returns true just for status code 200.
     */
    private boolean isStatusOk(int statusCode) {
        boolean ret = false;
        switch (statusCode) {
            case 200:
                ret = true;
                break;

            // Besides returning false, a non-200 code shows the dialog when isShowErrAlert is set.
            default:
                if (isShowErrAlert) {
                    showErrorDialog("网络异常,请重试!");
                }
                break;
        }
        return ret;
    }

    /**
     * Does nothing once activity is null or finishing, so calls after the fields are cleared show
     * nothing.
     */
    private void showErrorDialog(String message) {

        if (activity != null && !activity.isFinishing()) {

            // The dialog is built once per Controller, so its text is the message of the first
            // call; later messages are not applied.
            if (customDialog == null) {
                customDialog = new CustomDialog(activity);
                customDialog.setTitleVisibie();
                customDialog.setMessage(message);
                customDialog.setOnLeftButtonClickListener(
                        "确定", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });
            }
            // Prevents showing the same dialog twice when several errors arrive.
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
        }
    }
}
