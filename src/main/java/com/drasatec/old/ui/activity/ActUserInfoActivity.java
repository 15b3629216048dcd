/*
 * Collects a new user's avatar, nickname and invite code and posts them to the server with the
 * session id passed in the launching intent. Tapping the image opens an action sheet. The camera
 * path writes to mImageUri and then crops, while the gallery path returns directly. Both paths end
 * in storeAvatar, which uploads the picture and keeps the returned URL in img_url. The next button
 * is made clickable only when the nickname has non-blank text, and toLogin then sends all fields,
 * opening the login screen when the server answers code "0".
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.common.ActionSheet;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.BaseFragmentActivity;
import com.drasatec.old.util.FileUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 上传用户信息
 */
public class ActUserInfoActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener{
    private static final int WHAT_REGISTER_COMPLETE = 0;
    private static final int WHAT_SMSCODE_SUCCESS = 2;
    private static final int WHAT_SMSCODE_ERROR = 3;
    private static final int WHAT_SMSCODE_WAIT = 4;

    private static final int REQ_CHOISE_PHOTO = 1;
    private static final int REQ_TAKE_PHOTO = 2;
    private static final int REQ_CROP_PHOTO = 3;

    /**
     * Target of the camera capture. It is kept between the camera and crop results so the
     * temporary file can be deleted afterwards, and it is reset to null once deleted.
     */
    private Uri mImageUri;

    private byte[] mAvatarData = null;
    @InjectView(R.id.next)@Optional
    TextView tv_next;
    @InjectView(R.id.img)
    ImageView iv_img;
    @InjectView(R.id.nickname)
    EditText edt_nickname;
    @InjectView(R.id.ycode)
    EditText edt_ycode;
    private String sessionId;
    /**
     * Set only by a successful avatar upload, so it is still null when upLoadInfo runs if no
     * upload succeeded.
     */
    private String img_url;
    private String nickname;
    private String invite_code;

    @OnClick(R.id.next)@Optional
    public void toLogin(){
        // Both fields are read and trimmed at tap time, so input such as " abc " is sent as "abc".
        invite_code = edt_ycode.getText().toString().trim();
        nickname = edt_nickname.getText().toString().trim();
        upLoadInfo();
    }
    private void  upLoadInfo(){

        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("headphoto",img_url);
        params.addBodyParameter("nickname",nickname);
        params.addBodyParameter("invite_code",invite_code);
        Common.postRequest(params,"http://203.0.113.10:8080/moblie/savehead_nick_invite.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.optString("code");
                    // Only code "0" opens the login screen, but the server's msg is toasted for
                    // every reply that parses. A body that isn't JSON is only logged.
                    if("0".equals(status)){
                        startActivity(new Intent(ActUserInfoActivity.this,ActLogin.class));
                    }
                    Common.showToast(ActUserInfoActivity.this,jsonObject.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Common.showToast(ActUserInfoActivity.this, getString(R.string.err_connecting));
            }
        });
    }

    @OnClick(R.id.img)@Optional
    public void selectedImg(){
        showActionSheet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_userinfo);
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // The session id is read from the launching intent under the key sessionId and is sent
        // unchanged with the final request.
        sessionId = getIntent().getStringExtra("sessionId");
        setTitleBarLeftImageBtnSrc(-1);
        setTitleBarLeftBtnText("取消");
        setTitleBarRightBtnText("");
        setTitle("");
        setTheme(R.style.ActionSheetStyle);
        // The button starts unclickable, and MyTextWatcher enables it once a nickname is typed.
        tv_next.setClickable(false);
        edt_nickname.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        // Cancelling clears the activity stack kept by MyApp and opens the login/register screen
        // before the base handler runs.
        MyApp.delAllActivity();
        startActivity(new Intent(this,ActLoginRegActivity.class));
        super.onTitleBarLeftBtnClick(v);
    }

    protected void showActionSheet() {
        ActionSheet.createBuilder(this, this.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.str_cancel))
                .setOtherButtonTitles(new String[] { getString(R.string.str_take_photo),
                        getString(R.string.str_choise_photo) }).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, final int index) {

        // Index 0 matches the first button title (take photo) and index 1 the second (choose
        // photo), in the order given to setOtherButtonTitles in showActionSheet.
        switch (index) {
            case 0:
                // The URI is generated before the camera starts so that onActivityResult can
                // locate, crop or delete the captured file.
                mImageUri = FileUtils.generateImageUri();
                FileUtils.doTakePhoto(this, mImageUri, REQ_TAKE_PHOTO);
                break;
            case 1:
                FileUtils.doChoicePhoto(this, 64, REQ_CHOISE_PHOTO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQ_CHOISE_PHOTO:
                if (resultCode == RESULT_OK) {
                    storeAvatar(data);
                }
                break;
            case REQ_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // A camera capture is not used directly: it goes to the cropper, and the
                    // cropped result comes back as REQ_CROP_PHOTO.
                    String path = FileUtils.getPath(this, mImageUri);
                    FileUtils.cropImageUri(this, path, 64, REQ_CROP_PHOTO);
                } else {
                    // When the capture is cancelled, the pre-generated file is removed if it was
                    // created.
                    if (mImageUri != null) {
                        String path = FileUtils.getPath(this, mImageUri);
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        mImageUri = null;
                    }
                }
                break;
            case REQ_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    storeAvatar(data);
                }
                // The camera file is deleted whether or not the crop succeeded, and mImageUri is
                // cleared so the same file is never handled twice.
                if (mImageUri != null) {
                    String path = FileUtils.getPath(this, mImageUri);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    mImageUri = null;
                }
                break;
        }
    }

    protected void storeAvatar(Intent data) {
        if (data != null) {
            // The bitmap is taken from the result's data extra first. Only if that is absent is it
            // read from the content URI the result points to, and a failed read is logged and
            // leaves it null.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Bitmap avatar = bitmap;
            // The picture is first saved as a JPEG named by the current time in milliseconds
            // inside a cache subfolder, and that file is the one uploaded.
            File file = new File(getCacheDir(), "zhima");
            if(!file.exists()){
                file.mkdir();
            }
            String imagename =System.currentTimeMillis()+".jpg";
            FileUtil.saveBitmap2file(avatar, file+"/"+imagename);
            RequestParams params = new RequestParams();
            params.addBodyParameter("imgName",new File(file,imagename));
            params.addBodyParameter("fileName","headPhoto");
            params.addBodyParameter("functionName","headPhoto");
            Common.postRequest(params,"http://203.0.113.10:8080/moblie/uploadImage.do", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.optString("code");
                            // Only code "0" stores the returned data field as img_url and shows
                            // the picture. Any other code leaves the previous avatar and URL in
                            // place.
                            if("0".equals(status)){
                                img_url = jsonObject.optString("data");
                                iv_img.setImageBitmap(avatar);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Common.showToast(ActUserInfoActivity.this,"上传失败");
                    }
                });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on any action other than key up: the activity finishes, the stack kept
        // by MyApp is cleared and the login/register screen starts. Returning true stops the
        // default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.finish();
                MyApp.delAllActivity();
                startActivity(new Intent(this,ActLoginRegActivity.class));
            }
            // 取消按键动作执行
            return true;
        }
        // 继续执行按键动作
        return super.onKeyDown(keyCode, event);
    }
    public class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            // The nickname field itself is checked, trimmed, rather than s. Text of only spaces
            // therefore counts as empty and keeps the button disabled with the unregistered
            // background.
            boolean hasNickname = edt_nickname.getText().toString().trim().length() > 0;
            if(hasNickname){
                tv_next.setBackgroundResource(R.drawable.shape_regiest_bg);
                tv_next.setClickable(true);
            }else {
                tv_next.setBackgroundResource(R.drawable.shape_unregiest_bg);
                tv_next.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
