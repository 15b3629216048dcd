/*
 * Settings screen that opens sub-screens, checks the server for a newer app version, and handles
 * logout and in-app update. initDatas calls getVersionInfo, whose response sets isnew and
 * download_url and shows or hides the has_new marker. The upgrade tap reads those fields to either
 * report the app as current or confirm and start downLoadApk. Logout clears the saved login,
 * notifies the server, and opens the login screen; exit then marks the IM config as exited,
 * disconnects, broadcasts the exit notification and finishes. downLoadApk downloads on a worker
 * thread and passes the file to the system installer only after isSignedLikeThisApp accepts it.
 */
package com.drasatec.old.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.MyWebViewActivity;
import com.drasatec.old.common.YiIMConfig;
import com.drasatec.old.common.YiIMConstant;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.activity.ActLogin;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.util.DownLoadManager;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * 我的== 设置
 */
public class MySetting extends CustomTitleActivity implements
        View.OnClickListener {

    /**
     * version_name shows the local version name; has_new is the new-version marker toggled by
     * getVersionInfo.
     */
    private TextView version_name,has_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_setting);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initViews() {
        setTitle("设置");
        setTitleBarLeftImageBtnSrc(R.drawable.back);

        // Every clickable row shares this activity's onClick, which dispatches on the view id.
        findViewById(R.id.meLogout).setOnClickListener(this);
        findViewById(R.id.newTip).setOnClickListener(this);
        findViewById(R.id.setting_private).setOnClickListener(this);
        findViewById(R.id.blacklist).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        version_name= (TextView) findViewById(R.id.version_name);
        version_name.setText(Utils.getVersionName(this));
        findViewById(R.id.upload_version).setOnClickListener(this);
        has_new= (TextView) findViewById(R.id.has_new);
    }

    @Override
    protected void initDatas() {
        getVersionInfo();
    }

    /**
     * Both fields are written by the getVersionInfo callback and read on the upgrade tap; until a
     * response arrives they stay false and "".
     */
    private boolean isnew=false;
    private String download_url="";
    private void getVersionInfo(){
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("sessionId", Common.getValue("sessionId"));
        requestParams.addBodyParameter("version","view_version_for_android_user");
        // Sends the local version name so the server can compare it against its latest release.
        requestParams.addBodyParameter("versionNum", Utils.getVersionName(this));
        Common.postRequest(requestParams, "http://203.0.113.10:8080/moblie/updatedVersion.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

               JSONObjectUtils jsonutils=JSONObjectUtils.getData(MySetting.this,responseInfo.result);

                // Code 0 means an update exists and data holds its download path; any other code
                // clears isnew and hides the marker, while download_url keeps its old value.
                if (jsonutils.code==0){
                    isnew=true;
                    download_url=jsonutils.data;
                   has_new.setVisibility(View.VISIBLE);
                }else {
                    isnew=false;
                    has_new.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    public void handleMessage_(Message msg) {

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.newTip:
                this.startActivity(new Intent(MySetting.this, ActNewsNotify.class));
                break;

            case R.id.setting_private:
                startActivity(new Intent(MySetting.this, ActPrivarySetting.class));

                break;
            case R.id.blacklist:
                startActivity(new Intent(MySetting.this, ActPrivacy.class));

                break;
            case R.id.forget_pwd:
                startActivity(new Intent(MySetting.this, ActFrogetPwd.class));
                break;

            case R.id.upload_version:
                // isnew is also false when the check failed or has not answered yet, so an early
                // tap shows the up-to-date message.
                if (!isnew){
                    showMsgDialog("你已经是最新版本");
                }else {
                    showMsgDialog("你确定要升级吗？",null,getString(R.string.str_ok),
                            getString(R.string.str_cancel),new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downLoadApk();
                                }
                            },null);
                }
                break;
            case R.id.about:
                startActivity(new Intent(MySetting.this,MyWebViewActivity.class).putExtra("tag","aboutus"));
                break;
            case R.id.meLogout:
                showMsgDialog("确定退出？", null, this.getString(R.string.str_ok),
                        this.getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        }, null);
                break;
            default:
                break;
        }
    }

    public void logout() {
        // Auto-login is switched off and persisted first, so the next start does not sign in
        // again.
        YiUserInfo info = YiUserInfo.getUserInfo(this);
        if (info != null) {
            info.setAutoLogin(false);
            info.persist(this);
        }
        // Only isLogin, xusername and the password are cleared, so mylogout below can still send
        // the stored session id.
        Common.setValue("isLogin", false);
        Common.setValue("xusername", "");
        Common.setPassword(null);
        mylogout();
        // The login screen is started before exit finishes this activity.
        startActivity(new Intent(MySetting.this,ActLogin.class));
        exit();

    }

    public void exit() {
        YiIMConfig config = YiIMConfig.getInstance(MySetting.this);
        // The exited flag is written to preferences through YiPrefsKeeper before the IM connection
        // is dropped.
        config.setExited(true);
        YiPrefsKeeper.write(MySetting.this, config);
        YiIMSDK.getInstance().disconect(null);
        // Receivers registered for NOTIFICATION_EXIT get this broadcast and can react to the
        // logout.
        sendBroadcast(new Intent(YiIMConstant.NOTIFICATION_EXIT));
        finish();
    }

    public void mylogout() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("sessionId", Common.getValue("sessionId"));
        // No callback is given, so the local logout proceeds whatever the server answers.
        Common.postRequest(requestParams, "http://203.0.113.10:8080/moblie/logout.do", null);
    }

    /**
     * 下载apk 并且安装
     */
    private void downLoadApk() {
        final ProgressDialog pd; 			//进度条对话框
        pd = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog while the download thread runs.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // download_url is a server-relative path appended to the base address; the
                    // dialog is handed to getFileFromServer along with it.
                    File file = DownLoadManager.getFileFromServer("http://203.0.113.10:8080"+download_url, pd);
                    sleep(3000);
                    // On a mismatch the file is deleted and the exception sends control to the
                    // catch, which dismisses the dialog and toasts on the UI thread.
                    if (!isSignedLikeThisApp(file)) {
                        file.delete();
                        throw new IllegalStateException("apk package or signature mismatch");
                    }
                    // Reached only after the package name and signature check has passed.
                    installApk(file);
                    pd.dismiss(); 			//结束掉进度条对话框
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	pd.dismiss();
                        	Common.showToast(MySetting.this, "下载新版本失败");
                        }
                    });
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 校验下载的apk与当前应用包名、签名一致
     */
    private boolean isSignedLikeThisApp(File file) {
        // A null file from the download is treated as a failed check.
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive the package manager cannot read, one without signatures, or one whose
        // package name differs from this app's.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order, so any extra, missing or
            // reordered certificate fails the check.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task instead of on this
        // activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
