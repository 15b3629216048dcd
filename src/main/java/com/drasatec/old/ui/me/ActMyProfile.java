/*
 * Shows and edits the signed-in user's own vCard. initDatas starts a load with this activity as
 * listener, and both load results and both store results only post messages; handleMessage_ then
 * redraws nickname, sign, gender, area and avatar from mVCard. Avatar, gender, nickname and sign
 * edits change mVCard and call store, which shows a progress dialog that MSG_STORED closes.
 * onRestart copies only the province from a freshly loaded card, so the other fields in mVCard
 * stay as they are after a visit to the region picker.
 */
package com.drasatec.old.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.old.ui.activity.CardActivity;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.view.MyDialog;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;

import java.io.ByteArrayOutputStream;

/**
 * 个人信息：头像、昵称、签名、性别、地区，改动即保存到我的名片
 */
public class ActMyProfile extends CustomTitleActivity implements YiXmppVCard.YiXmppVCardListener {
    private static final int MSG_LOAD_VCARD_COMPELETE = 1;
    private static final int MSG_STORED = 2;
    private static final int REQ_CHOISE_PHOTO = 1;
    private YiXmppVCard mVCard;
    /**
     * Set when any load or store message is handled; until then, rows that edit the card only show
     * a loading toast.
     */
    private boolean mLoaded;
    private MyDialog mDialog;
    private ImageView ivHead;
    private TextView tvNick, tvSign, tvGender, tvArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_profile);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("个人信息");
    }

    @Override
    protected void initViews() {
        ivHead = (ImageView) findViewById(R.id.meHead);
        tvNick = (TextView) findViewById(R.id.username);
        tvSign = (TextView) findViewById(R.id.profileSign);
        tvGender = (TextView) findViewById(R.id.gender);
        tvArea = (TextView) findViewById(R.id.area);
    }

    @Override
    protected void initDatas() {
        mDialog = new MyDialog(this);
        // 从网络加载，名片里才有头像数据，保存时不会丢掉头像
        mVCard = new YiXmppVCard();
        mVCard.load(this, YiIMSDK.getInstance().getCurrentUserJid(), true, true, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 选择地区的页面已把地区存进本地名片，这里只取回地区
        final YiXmppVCard local = new YiXmppVCard();
        local.load(this, YiIMSDK.getInstance().getCurrentUserJid(), false, true, new YiXmppVCard.YiXmppVCardListener() {
            @Override
            public void onSuccess(YiXmppVCard vCard) {
                // onFailed below does nothing, so on a failed load the area row keeps its previous
                // text.
                mVCard.setProvince(local.getProvince());
                getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            // No break: after a store, the dialog closes and the case below redraws every view
            // from mVCard.
            case MSG_STORED:
                cancelProgressDialog();
            case MSG_LOAD_VCARD_COMPELETE:
                mLoaded = true;
                // An empty nickname shows a placeholder instead of a blank row.
                tvNick.setText(isEmpty(mVCard.getNickname()) ? "未设置" : mVCard.getNickname());
                tvSign.setText(mVCard.getSign());
                String gender = mVCard.getGender();
                // Compared case-insensitively with MALE; any other non-empty value shows the
                // female string.
                tvGender.setText(isEmpty(gender) ? "" : YiXmppConstant.MALE.equalsIgnoreCase(gender) ? getString(R.string.str_male) : getString(R.string.str_female));
                tvArea.setText(mVCard.getProvince());
                byte[] avatar = mVCard.getAvatar();
                // A null avatar leaves whatever image the view already has.
                if (avatar != null) {
                    ivHead.setImageBitmap(BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
                }
                break;
            default:
                break;
        }
    }

    public void onProfileClick(View v) {
        // The card and area rows open other screens even before loading ends; every other row
        // waits for mLoaded.
        if (v.getId() == R.id.rowCard) {
            startActivity(new Intent(this, CardActivity.class));
        } else if (v.getId() == R.id.rowArea) {
            startActivity(new Intent(this, SelectRegionActivity.class));
        } else if (!mLoaded) {
            showToast("正在加载资料...");
        } else if (v.getId() == R.id.rowHead) {
            MyDialog.toPickImg(this, REQ_CHOISE_PHOTO, false);
        } else if (v.getId() == R.id.rowGender) {
            mDialog.showOnlyList(new String[]{getString(R.string.str_male), getString(R.string.str_female)}, new MyDialog.ItemClickListener() {
                @Override
                public void onClick(int index, String item, View root) {
                    // Index 0 is the male entry, matching the order of the array passed to
                    // showOnlyList.
                    mVCard.setGender(index == 0 ? YiXmppConstant.MALE : YiXmppConstant.FEMALE);
                    store();
                }
            });
        } else {
            final boolean nick = v.getId() == R.id.rowNick;
            mDialog.showNoList(nick ? "昵称" : "个性签名", null, nick ? mVCard.getNickname() : mVCard.getSign(), new MyDialog.SureListener() {
                @Override
                public void onSure(String result, View root) {
                    if (nick) {
                        // A blank nickname shows an error dialog and nothing is stored; the sign
                        // is stored untrimmed and may be empty.
                        if (isEmpty(result.trim())) {
                            showMsgDialog(getString(R.string.err_empty_nickname));
                            return;
                        }
                        mVCard.setNickname(result.trim());
                    } else {
                        mVCard.setSign(result);
                    }
                    store();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHOISE_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                // Scales the picked image to exactly 128x128 with filtering, ignoring its aspect
                // ratio, so an 800x600 photo ends up 128x128; it is then JPEG-encoded at quality
                // 80.
                Bitmap bitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()), 128, 128, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                mVCard.setAvatar(baos.toByteArray());
                store();
            } catch (Exception e) {
                showToast("读取图片失败");
            }
        }
    }

    private void store() {
        showProgressDialog("正在保存...");
        // Both results send MSG_STORED, so the dialog always closes and the views show mVCard's
        // current values whether or not the store succeeded.
        mVCard.store(new YiXmppVCard.YiXmppVCardListener() {
            @Override
            public void onSuccess(YiXmppVCard vCard) {
                getHandler().sendEmptyMessage(MSG_STORED);
            }

            @Override
            public void onFailed() {
                getHandler().sendEmptyMessage(MSG_STORED);
            }
        });
    }

    @Override
    public void onSuccess(YiXmppVCard vCard) {
        // Listener results only post messages; the views are touched only in handleMessage_.
        getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
    }

    @Override
    public void onFailed() {
        // A failed load still sets mLoaded, so later edits start from whatever mVCard holds.
        getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }
}
