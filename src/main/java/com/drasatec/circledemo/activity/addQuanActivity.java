/*
 * Composes a new circle post. Picked images are copied into the app cache as they are chosen and
 * shown as previews. The title bar's right button then uploads the trimmed text and every copied
 * file in one POST. Server code 0 sets RESULT_OK and finishes; any other code or a network failure
 * shows a dialog and keeps the draft.
 */
package com.drasatec.circledemo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasatec.R;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrotra.yiim.sdk.api.YiXmppResult;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Publishes a circle post: text and optional pictures. */
public class addQuanActivity extends CustomTitleActivity {

    /**
     * Request code that onActivityResult checks to tell the picker's result apart.
     */
    private static final int REQ_PICK = 1;

    private EditText mEt;
    private LinearLayout mImgs;
    /**
     * Copied images in pick order; the index names both the cache file and the upload field.
     */
    private List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_quan);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult response) {
    }

    @Override
    protected void initViews() {
        mEt = (EditText) findViewById(R.id.addQuanEt);
        mImgs = (LinearLayout) findViewById(R.id.addQuanImgs);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText(getString(R.string.str_publish));
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }

    public void onPickImg(View view) {
        // Opens the system content picker, limited to image MIME types.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick or a result without a URI are ignored.
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Example: with two images already picked the copy is quan2.jpg, and REPLACE_EXISTING
        // overwrites a file of that name left from an earlier draft.
        File file = new File(getCacheDir(), "quan" + mFiles.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // When the copy fails the file is not added, and the toast shows the exception text.
            showToast(e.toString());
            return;
        }
        mFiles.add(file);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview decodes the copied file, not the original URI.
        iv.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        mImgs.addView(iv, new LinearLayout.LayoutParams(size, size));
    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        String text = mEt.getText().toString().trim();
        // A post needs text or at least one image; whitespace-only text counts as no text.
        if (text.isEmpty() && mFiles.isEmpty()) {
            showMsgDialog(getString(R.string.err_empty_content));
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("content", text);
        for (int i = 0; i < mFiles.size(); i++) {
            // Fields img0, img1 and so on follow mFiles order.
            params.addBodyParameter("img" + i, mFiles.get(i));
        }
        showProgressDialog(getString(R.string.str_publish));
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/addFriend_circles.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Both outcomes close the progress dialog before anything else.
                cancelProgressDialog();
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(addQuanActivity.this, responseInfo.result);
                if (jsonObjectUtils.code == 0) {
                    // Lets a caller that started this screen for a result see that the post
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMsgDialog(jsonObjectUtils.msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                cancelProgressDialog();
                showMsgDialog(R.string.str_publish_failed);
            }
        });
    }
}
