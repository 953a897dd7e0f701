/*
 * Base activity that supplies shared helpers: toasts, two guarded progress dialogs, a
 * connectivity-checked HTTP post, a saved-account list, image display options and background chat
 * notifications. onCreate must run first, because it builds the dialogs, the preferences helper
 * and the notification manager that the other methods use, and it creates the static activity
 * list. Subclasses add themselves to that list, and closeActivity later finishes all of them at
 * once.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.foregin.ParentsAssistantApplication;
import com.wk.teacher.hx.CommonUtils;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.wight.CustomProgressDialog;
import com.wk.teacher.wight.SendProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements Cons {
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new-message
     * notification replaces the previous one instead of stacking.
     */
    private static final int notifiId = 11;
    protected CustomProgressDialog mProgressView;
    public static Activity mainActiviy = null;
    public static Activity mastCloseActiviy = null;
    /**
     * Static, so one list is shared by every activity of this base type. It is created by
     * setListActivity, filled by subclasses that add themselves, and emptied by closeActivity.
     */
    public static List<Activity> listActivity = null;
    protected NotificationManager notificationManager;
    private SendProgressDialog mSendProgresView;
    public SharedPre sp = null;
    /**
     * Static field, reassigned from the application object on every onCreate, so every activity
     * uses the application's single loader.
     */
    public static BitmapUtils bitmapUtils;
    public DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows super.onCreate, so a subclass can add itself
        // to listActivity without a null check.
        setListActivity();
        mProgressView = new CustomProgressDialog(this);
        mSendProgresView = new SendProgressDialog(this);
        sp = new SharedPre(this);

        bitmapUtils = ((ParentsAssistantApplication) getApplicationContext()).bitmapUtils;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 初始化imageloader的配置的数据
        if (options == null) {
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_noml) // 在ImageView加载过程中显示图片
                    .showImageForEmptyUri(R.drawable.ic_noml) // image连接地址为空时
                    .showImageOnFail(R.drawable.ic_noml) // image加载失败
                    .showImageOnLoading(R.drawable.ic_noml) // 开始时显示的图片
                    .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                    .cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
                    .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
                    .build();// 构建完成
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    protected void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    protected void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the list only the first time; later calls keep the activities already registered.
     */
    public void setListActivity() {
        if (listActivity == null) {
            listActivity = new ArrayList<Activity>();
        }
    }

    /**
     * close All Activity
     */
    public void closeActivity() {
        // Finishes every registered activity, including the caller if it added itself. Clearing
        // the list afterwards stops finished activities from being held or finished again.
        for (Activity listActivitys : listActivity) {
            listActivitys.finish();
        }
        listActivity.clear();
    }

    /**
     * 显示上传图片初始状态
     */
    protected void showP() {
        // The isShowing guards make repeated show or hide calls harmless; without them a second
        // show could stack the dialog.
        if (mSendProgresView != null && !mSendProgresView.isShowing()) {
            mSendProgresView.show();
            mSendProgresView.mySetVisibility();
        }
    }

    /**
     * 隐藏上传图片初始状态进度框
     */
    protected void hideP() {
        if (mSendProgresView != null && mSendProgresView.isShowing()) {
            mSendProgresView.dismiss();
            mSendProgresView.mySetGone();
        }
    }

    /**
     * 显示加载数据进度框
     */
    protected void showProgress() {
        if (mProgressView != null && !mProgressView.isShowing()) {
            mProgressView.show();
            mProgressView.mySetVisibility();
        }
    }

    /**
     * 隐藏加载数据进度框
     */
    protected void hideProgress() {
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            mProgressView.mySetGone();
        }
    }

    /**
     * When offline, the handler is never called, so any loading dialog is hidden here and a toast
     * is shown instead.
     */
    protected void onPost(String url, RequestParams params, AsyncHttpResponseHandler res) {
        boolean network = MyHttpUtils.isNetworkConnected(this);
        if (network) {
            MyHttpUtils.post(url, params, res);
        } else {
            hideProgress();
            showToast(R.string.network_no_error_prompt);

        }
    }

    /**
     * Toggles the loading dialog: it shows it when hidden and dismisses it when shown. It also
     * creates the dialog if it is missing.
     */
    protected void showProgressBar() {
        if (mProgressView == null)
            mProgressView = new CustomProgressDialog(this);
        if (!mProgressView.isShowing()) {
            mProgressView.show();
            mProgressView.mySetVisibility();
        } else {
            mProgressView.dismiss();
            mProgressView.mySetGone();
        }
    }

    /**
     * Keeps accounts as comma-separated "phone=pass" pairs with the newest first. For example,
     * stored "a=1,b=2" with phone b and pass 3 becomes "b=3,a=1".
     */
    public void saveUserInfo(String phone, String pass) {
        String userInfoStr = sp.getAccountInfo();
        String newUserInfoStr = phone + "=" + pass;
        if (!StrUtils.isNull(userInfoStr)) {
            String[] userInfos = userInfoStr.split(",");
            // Only the first four stored entries are read, so the saved string holds at most five
            // accounts.
            for (int i = 0; i < userInfos.length && i <= 3; i++) {
                // An older entry for the same phone is dropped, so each phone appears once, at the
                // front.
                if (!userInfos[i].toString().split("=")[0].toString().equals(phone)) {
                    newUserInfoStr = newUserInfoStr + "," + userInfos[i];
                }
            }
        }
        sp.saveAccountInfo(newUserInfoStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the chat manager that an activity is in front; notifyNewMessage only posts when
        // the app is in the background.
        EMChatManager.getInstance().activityResumed();
    }

    public void notifyNewMessage(EMMessage message) {
        // 仅在应用处于后台时发出通知
        if (!EasyUtils.isAppRunningForeground(this)) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            // 启动本界面的 Intent 不带消息列表（其 data 是 Uri，不是消息），通知取这条新消息的摘要
            List<EMMessage> emMessages = null;
            String ticker;
            if (emMessages != null) {
                ticker = CommonUtils.getMessageDigest(emMessages.get(emMessages.size() - 1), this);
            } else {
                ticker = CommonUtils.getMessageDigest(message, this);
            }
            String st = "[表情]";
            // For text messages, any bracketed token of two or three characters, such as "[ab]",
            // is replaced with the placeholder in both the ticker and the body text.
            if(message.getType() == EMMessage.Type.TXT) {
                ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
            }
            message.getBody();
            mBuilder.setTicker(ticker);
            mBuilder.setContentText(ticker);
            mBuilder.setContentTitle("助学通");
            Intent notificationIntent = new Intent(this ,
                    MainActivity.class);
            notificationIntent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets the pending intent fire once; tapping the notification opens
            // MainActivity in a new task.
            PendingIntent pendingIntent = PendingIntent.getActivity(this ,
                    notifiId, notificationIntent ,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent( pendingIntent );
            Notification notification = mBuilder.getNotification();
            notificationManager.notify(notifiId, notification);
        }
    }
}
