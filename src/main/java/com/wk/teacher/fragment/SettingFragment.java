/*
 * Builds the personal settings screen: it inflates the layout, fills in the app number, version
 * and avatar, and routes taps to other activities, an update check or a logout popup. SharedPre
 * supplies stored user data and BitmapUtils loads the avatar. sendRequest posts the update check
 * to the server; a newer version code shows customDialog, whose OK button hands newVersionUrl to
 * downUpdateApk and DownloadService. Logout runs from the popup callback. It clears the stored
 * login flag, two local group tables, the chat session and push work, then returns to
 * LoginActivity.
 */
package com.wk.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wk.teacher.R;
import com.wk.teacher.activity.AboutActivity;
import com.wk.teacher.activity.LoginActivity;
import com.wk.teacher.activity.ModifPwdActivity;
import com.wk.teacher.activity.PersonalInfoActivity;
import com.wk.teacher.activity.VoiceActivity;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.service.DownloadService;
import com.wk.teacher.util.BitmapHelp;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.RoundImageView;
import com.wk.teacher.view.TitleBarView;
import com.wk.teacher.wight.CustomDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/** 设置fragment **/
public class SettingFragment extends Fragment implements View.OnClickListener, Cons,
        PopupWindows.OnButtonClickListener {

    private View mBaseView;
    private ScrollView mineScrollView;
    private TextView loginOutTextView;
    private TitleBarView mTitleBarView;

    private TextView userNameTextView;
    private TextView versionInfoTextView;
    private RoundImageView roundImageView;
    private CircleImageView mImageCircleImageView;

    private Context mContext;
    private SharedPre sp = null;
    private BitmapUtils bitmapUtils;

    private CustomDialog customDialog;
    private Button newSersionCode;
    private TextView nameTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sp and bitmapUtils must exist before findView, which reads the app number and avatar
        // from sp.
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_mine, null);
        sp = new SharedPre(getActivity());
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
        findView();

        return mBaseView;
    }

    private void findView() {

        userNameTextView = (TextView) mBaseView.findViewById(R.id.mine_tercher_name_text);
        ((TextView) mBaseView.findViewById(R.id.mine_app_num_text)).setText("助学通号:" + sp.getAppNum());
        mBaseView.findViewById(R.id.mine_message_tip_text).setOnClickListener(this);
        mBaseView.findViewById(R.id.mine_midef_pwd_text).setOnClickListener(this);
        mBaseView.findViewById(R.id.mine_version_update_Layout).setOnClickListener(this);
        mBaseView.findViewById(R.id.mine_about_us_text).setOnClickListener(this);
        
        newSersionCode = (Button)mBaseView.findViewById(R.id.newSersionCode);

        loginOutTextView = (TextView) mBaseView.findViewById(R.id.mine_login_out);
        loginOutTextView.setOnClickListener(this);
        mImageCircleImageView = (CircleImageView) mBaseView.findViewById(R.id.mine_image);
        mImageCircleImageView.setOnClickListener(this);

        versionInfoTextView = (TextView) mBaseView.findViewById(R.id.mine_version_info_text);
        versionInfoTextView.setText(getVersionCode());
        mineScrollView = (ScrollView) mBaseView.findViewById(R.id.mine_scrollview);
        setDialog();
        // A stored avatar address is shown only when it is non-empty; otherwise the view keeps its
        // layout default.
        if (sp.getDefineAvatar().length() > 0) {
            bitmapUtils.display(mImageCircleImageView, sp.getDefineAvatar());
        }
    }

    /**
     * Creates the dialog once and wires its buttons. The OK listener reads newVersionUrl when
     * tapped, not when wired, so it uses the URL from the latest successful check.
     */
    private void setDialog() {
        if (customDialog == null)
            customDialog = new CustomDialog(getActivity());
        customDialog.setMessage(getString(R.string.new_version_prompt));
        customDialog.setOnLeftButtonClickListener(getString(R.string.dialog_ok), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downUpdateApk(newVersionUrl);
            }
        });
        customDialog.setOnRightButtonClickListener(getString(R.string.dialog_cancel), null,
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
	public void onClick(View v) {
        int id = v.getId();
        // One Intent is built per tap; only the navigation branches use it.
        Intent intent = new Intent();
        switch (id) {
        case R.id.mine_image:
            intent.setClass(getActivity(), PersonalInfoActivity.class);
            startActivity(intent);
            break;
        case R.id.mine_message_tip_text:
            intent.setClass(getActivity(), VoiceActivity.class);
            startActivity(intent);
            break;
        case R.id.mine_midef_pwd_text:
            intent.setClass(getActivity(), ModifPwdActivity.class);
            startActivity(intent);
            break;
        case R.id.mine_version_update_Layout:
            // Without a connection the check is skipped and a toast shown; otherwise sendRequest
            // decides whether to offer the update.
            boolean isNetWork = MyHttpUtils.isNetworkConnected(getActivity());
            if (!isNetWork) {
                Toast.makeText(getActivity(), R.string.network_no_error_prompt, Toast.LENGTH_SHORT).show();
            } else {
                sendRequest();
            }
            break;
        case R.id.mine_about_us_text:
            intent.setClass(getActivity(), AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.mine_login_out:
            // The popup only collects the choice; the logout itself runs in
            // setOnphotoClickListener, called back through the listener set here.
            PopupWindows pw = new PopupWindows();
            pw.getPopupWindows(getActivity(), loginOutTextView, getString(R.string.popu_login_out_text1),
                    getString(R.string.popu_login_out_text2));
            pw.setOnButtonClickListener(this);
            pw.setText1Color(R.color.blacks);
            pw.setText1Size(14);
            pw.setText2Color(R.color.red);
            pw.setText3Color(R.color.blue);

            break;

        default:
            break;
        }

    }

    /**
     * 获取当前版本号
     */
    public String getVersionCode() {
        // Yields the installed versionName with a V in front, or an empty string when the package
        // lookup fails, since the catch leaves the initial value.
        String versionString = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionString = "V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a name changed elsewhere shows up here. Spaces are removed and
        // the result passed through StrUtils.setMaxLength with a limit of 8.
        userNameTextView.setText(StrUtils.setMaxLength(sp.getUserName().replaceAll(" ", ""), 8));
        // The reload needs upload status 0 and the shared flag still false; setting the flag first
        // makes it run once until other code clears it.
        if (Constans.UPLOAD_IMAGE_STATUS == 0 && !Constans.IMAGE_MINE_UPDATE) {
            Constans.IMAGE_MINE_UPDATE = true;
            File file = new File(SDPATH + sp.getImageName());
            if (file.exists()) {
                // The cache entry for the path is cleared before display because the path stays
                // the same, so a cached bitmap could otherwise be shown instead of the file's
                // current contents.
                bitmapUtils.clearCache(SDPATH + sp.getImageName());
                bitmapUtils.display(mImageCircleImageView, SDPATH + sp.getImageName());
            }
        }
    }

    /** 显示已经选中或拍摄的图片 **/
    private void displayImage() {
        // Uses a fixed file name under SDPATH. Its disk cache is cleared first so the file is read
        // again, and the default icon stands in when no file exists.
        File file = new File(SDPATH + "image" + ".JPEG");
        if (file.exists()) {
            bitmapUtils.clearDiskCache(SDPATH + "image" + ".JPEG");
            bitmapUtils.display(mImageCircleImageView, SDPATH + "image" + ".JPEG");
        } else {
            mImageCircleImageView.setImageResource(R.drawable.icon_default);
        }
    }

    @Override
    public void setOnCameraClickListener(View v) {
    }

    /**
     * Logout handler for the popup: deletes the saved avatar file, opens LoginActivity and
     * finishes this activity, and stores the logged-out flag. It then empties two group tables,
     * ends the chat session and stops push work.
     */
    @Override
    public void setOnphotoClickListener(View v) {
        FileUtil.delFile(sp.getImageName());
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
        sp.saveIslog(false);

        MessageFragment.dbHelper.deleteRowAll("TEACHER_GROUPLIST");
        MessageFragment.dbHelper.deleteRowAll("TEACHER_GROUPLISTID");
        EMChatManager.getInstance().logout();
        PushManager.stopWork(getActivity());
    }

    /**
     * Set by a successful version check in sendRequest and read by the dialog's OK button; null
     * until then.
     */
    String newVersionUrl;

    private void sendRequest() {
        // Posts with no parameters; this handler overrides only the JSONObject success case and
        // the failure case.
        MyHttpUtils.post(TEACHER_LASTER_VERSION_URL, null, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("版本升级错误信息", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // Status 0 carries data.url and an integer data.version, and status 304565
                    // carries a message for a toast; any other status is ignored.
                    if (status.equals("0")) {
                        JSONObject json = response.getJSONObject("data");
                        newVersionUrl = json.getString("url");
                        int version = json.getInt("version");
                        PackageInfo packageInfo = getActivity().getApplicationContext().getPackageManager()
                                .getPackageInfo(getActivity().getPackageName(), 0);
                        int localVersion = packageInfo.versionCode;
                        // Compares version codes, not names: local 12 against server 13 with a
                        // non-empty URL shows the dialog, and local 13 against 13 shows the
                        // up-to-date toast. A newer version with an empty URL does nothing.
                        if (localVersion >= version) {
                            Toast.makeText(getActivity(), "当前版本已是最新版本，无需更新!", Toast.LENGTH_SHORT).show();
                        } else if (localVersion < version && newVersionUrl.length() > 0) {
                            customDialog.show();
                        }
                    } else if (status.equals("304565")) {
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Missing keys or a failed package lookup end up here and are only printed, so
                    // the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    private void downUpdateApk(String newVersionUrl) {
        final String url = newVersionUrl;
        // mkdir creates only the last folder, so ROOT_PATH must already exist for the APP folder
        // to be made.
        final String savePath = ROOT_PATH + "APP/";
        File folder = new File(savePath);
        if (!folder.exists()) {
            // 不存在就创建
            folder.mkdir();
        }
        // The download is started and the dialog dismissed on the UI thread; with a null or empty
        // URL nothing starts and the dialog stays open.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (url != null && url.length() > 0) {
                    DownloadService.downNewFile(url, 351, getString(R.string.app_name), savePath);
                    customDialog.dismiss();
                }
            }
        });
    }

}
