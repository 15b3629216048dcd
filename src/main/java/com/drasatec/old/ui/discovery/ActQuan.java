/*
 * Shows a photo circle for one user: the signed-in user when the launching Intent has no "jid"
 * extra, otherwise the given contact. initViews builds a header with avatar and name above a
 * ListView whose rows are day groups (XiangCe), each holding a nested list of albums drawn by
 * Myadapter. initDatas resolves the target jid, loads the vCard name and the stored avatar, then
 * calls getData, which posts to the server and replaces the adapter's contents; onRestart repeats
 * that request. Tapping an album opens its detail screen, and on one's own circle the first entry
 * of the "今天" day opens the add screen instead.
 */
package com.drasatec.old.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.util.InUtils;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.drasatec.R;
import com.drasatec.circledemo.activity.CircleDetail;
import com.drasatec.circledemo.activity.addQuanActivity;
import com.drasatec.old.entity.AlbumsVo;
import com.drasatec.old.entity.FriendXiangce;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.entity.XiangCe;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.me.ActMessageList;
import com.drasatec.old.util.StringUtils;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class ActQuan extends CustomTitleActivity {

    private ListView mLV;
    private TextView myName;
    private ImageView myHead;
    /**
     * Outer adapter with one row per day group; every successful getData replaces all of its rows.
     */
    private QuickAdapter<XiangCe> mAdapter;
    private QuickAdapter<AlbumsVo> mAdapter2;
    private List<XiangCe> xiangCeList;
    /**
     * Sent as pageNumber with every request; nothing in this class changes it from 1.
     */
    private int pageNumber = 1;
    /**
     * Jid from the Intent; null means the user is viewing their own circle, which changes the
     * title, the right title button and the add-entry row.
     */
    private String mJid;
    private String username;
    private String myJid;
    /**
     * Jid actually loaded: mJid when given, otherwise myJid.
     */
    private String jid;
    private Bitmap mBimap;
    private String headPhoto;
    private Context context;
    private boolean hashead = true;
    private FriendXiangce friendXiangce;

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so any view lookups the base class makes
        // during creation see this layout.
        setContentView(R.layout.act_quan_zhima);
        super.onCreate(savedInstanceState);
        context = this;
        xiangCeList = new ArrayList<>();

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    protected void initViews() {
        //一开始的头像
        View header = getLayoutInflater().inflate(R.layout.head_quan, null);
        // Inflated with no parent, the header gets AbsListView params explicitly because ListView
        // headers need that params type.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        myHead = (ImageView) header.findViewById(R.id.zmQuanMyHead);
        myName = (TextView) header.findViewById(R.id.zmQuanMyName);

        mLV = (ListView) findViewById(R.id.quan_list);
        // Added as non-selectable so header taps do not reach the list's item handling, and added
        // before setAdapter below, as older Android versions require.
        mLV.addHeaderView(header, null, false);

        setTitleBarLeftImageBtnSrc(R.drawable.back);

        mAdapter = new QuickAdapter<XiangCe>(this, R.layout.item_xiangce) {
            @Override
            protected void convert(BaseAdapterHelper helper, XiangCe item) {
                // When Common.isNumeric accepts the day, time is hidden and time2 shown, otherwise
                // the reverse; time and day are filled with the same value in both cases.
                if (Common.isNumeric(item.day)) {
                    helper.setVisible(R.id.time, false);
                    helper.setVisible(R.id.time2, true);
                } else {
                    helper.setVisible(R.id.time, true);
                    helper.setVisible(R.id.time2, false);
                }
                helper.setText(R.id.time, item.day);
                helper.setText(R.id.day, item.day);
                helper.setText(R.id.month, item.month);

                // Each day row holds its own inner ListView, and a new click listener and
                // Myadapter are set on every bind because a recycled row may have shown another
                // day.
                ListView listView = helper.getView(R.id.list_xiangce);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // On one's own circle (mJid null), the first inner row of the "今天" group
                        // opens addQuanActivity with request code 1; any other position indexes
                        // item.imglist directly and opens CircleDetail with the album id as the
                        // string extra "fcid".
                        if ("今天".equals(item.day) && position == 0 && mJid == null) {
                            startActivityForResult(new Intent(ActQuan.this, addQuanActivity.class), 1);
                        } else {
                            AlbumsVo albumsVo = item.imglist.get(position);
                            startActivity(new Intent(ActQuan.this, CircleDetail.class).putExtra("fcid", albumsVo.id + ""));
                        }
                    }
                });
                // True only for the "今天" group; Myadapter uses it to hide the count label on that
                // group's first single-image entry.
                boolean isvisible = false;
                if ("今天".equals(item.day)) {
                    isvisible = true;
                }
                helper.setAdapter(R.id.list_xiangce, new Myadapter(item.imglist, isvisible));
            }
        };
        mLV.setAdapter(mAdapter);
    }

    @Override
    protected void initDatas() {
        // With no "jid" extra the right title button is shown and myJid comes from the SDK's
        // current user; a given jid only sets the title. Setting the click listener relies on
        // myHead already being found by initViews.
        mJid = this.getIntent().getStringExtra("jid");
        if (mJid == null) {
            setTitleBarRightImageBtnSrc(R.drawable.btn_title_info_selector);
            myJid = YiIMSDK.getInstance().getCurrentUserJid();
            myHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            setTitle(StringUtils.escapeUserHost(mJid));
        }
        if (mJid != null) {
            jid = mJid;
        } else {
            jid = myJid;
        }

        // The vCard callback is handled with runOnUiThread before touching views; for one's own
        // circle the display name is also stored under "name" via Common.setValue, and for a
        // contact it replaces the title set above. onFailed leaves the views unchanged.
        new YiXmppVCard().load(this, jid, false, true,
                new YiXmppVCard.YiXmppVCardListener() {
                    @Override
                    public void onSuccess(final YiXmppVCard vCard) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myName.setText(vCard.displayName());
                                if (mJid == null) Common.setValue("name", vCard.displayName());
                                if (mJid != null) {
                                    setTitle(vCard.displayName());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                    }
                });

        // The avatar is read from the local image store keyed by jid; the bitmap is also kept in
        // mBimap.
        YiAsyncImageLoader.loadBitmapFromStore(jid, new YiImageLoaderListener() {
            @Override
            public void onImageLoaded(String imageUrl, Bitmap singleBitmap) {
                myHead.setImageBitmap(singleBitmap);
                mBimap = singleBitmap;
            }
        });
        getData(InUtils.escapeJidHost(jid));

    }

    @Override
    protected void installListeners() {

    }


    /**
     * Posts sessionId from Common storage, the given account and pageNumber. When the parsed
     * response code is 0, the data is parsed into FriendXiangce, its username, headPhoto and
     * albumsDate are kept, and albumsDate replaces every row of mAdapter. Non-zero codes and HTTP
     * failures leave the current list as it was.
     */
    public void getData(String openfireaccount) {
        String sessionId = Common.getValue("sessionId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("openfireaccount", openfireaccount);
        params.addBodyParameter("pageNumber", pageNumber + "");
        Common.postRequest(params, "http://203.0.113.1:8080/moblie/getFriendCircleByUserId.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActQuan.this,
                        responseInfo.result);
                if (jsonObjectUtils.code == 0) {
                    friendXiangce = JSON.parseObject(jsonObjectUtils.data, FriendXiangce.class);
                    username = friendXiangce.username;
                    headPhoto = friendXiangce.headPhoto;
                    xiangCeList = friendXiangce.albumsDate;
                    // replaceAll swaps the whole list, so each call shows only the latest response
                    // instead of appending to it.
                    mAdapter.replaceAll(xiangCeList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches whenever the activity comes back to the foreground, for example on return from
        // addQuanActivity or CircleDetail, so the list shows the server's current state.
        getData(InUtils.escapeJidHost(jid));
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    public void onTitleBarRightImgClick(View view) {
        startActivity(new Intent(ActQuan.this, ActMessageList.class));
    }

    /**
     * Inner list of albums for one day group. getItem and getItemId return null and 0, so the
     * outer click listener reads albums from item.imglist, the same list passed in here.
     */
    public class Myadapter extends BaseAdapter {
        boolean isvisible = false;
        List<AlbumsVo> albumsVoList;

        public Myadapter(List<AlbumsVo> albumsVoList, boolean isvisible) {
            this.albumsVoList = albumsVoList;
            this.isvisible = isvisible;
        }

        @Override
        public int getCount() {
            return albumsVoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through the ViewHolder kept in the view tag. img_s is split on commas to
         * count images, img_number shows that full count, and the count is then capped at 4 to
         * pick a layout. For example, "a,b,c,d,e" gives a label of 5 but draws the four-image grid
         * from the first four paths, each prefixed with the server base URL.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xiangce2, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumsVo item = albumsVoList.get(position);
            String[] imgs = null;
            int length = 0;
            // A null or empty img_s gives length 0 and leaves imgs null; only case 0 then runs,
            // and it never reads imgs.
            if (TextUtils.isEmpty(item.img_s)) {
                length = 0;
            } else {
                imgs = item.img_s.split(",");
                length = imgs.length;
                holder.img_number.setText("共" + length + "张");
            }
            holder.content.setText(item.content);
            if (length > 4) {
                length = 4;
            }
            // Visibility is set in each case because a recycled view may still show the layout of
            // a different image count.
            switch (length) {
                case 0:
                    //不显示图片
                    holder.view_img.setVisibility(View.GONE);
                    holder.img_number.setVisibility(View.GONE);
                    break;
                case 1:
                    // For a single image the count label is hidden only for the first entry of the
                    // "今天" group; the image goes into one_img while the two-image and four-image
                    // containers are hidden.
                    if (position == 0 & isvisible) {
                        holder.img_number.setVisibility(View.GONE);
                    } else {
                        holder.img_number.setVisibility(View.VISIBLE);
                    }
                    holder.view_img.setVisibility(View.VISIBLE);
                    holder.one_img.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[0]).into(holder.one_img);
                    holder.two_img.setVisibility(View.GONE);
                    holder.ll_img_four.setVisibility(View.GONE);
                    break;
                case 2:
                    //显示两张图片
                    holder.one_img.setVisibility(View.GONE);
                    holder.view_img.setVisibility(View.VISIBLE);
                    holder.img_number.setVisibility(View.VISIBLE);
                    holder.two_img.setVisibility(View.VISIBLE);
                    // Two images go into the iv_ views inside the two_img row.
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[0]).into(holder.iv_one_img);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[1]).into(holder.iv_two_img);
                    holder.ll_img_four.setVisibility(View.GONE);
                    break;
                case 3:
                    //显示三张图片
                    holder.one_img.setVisibility(View.GONE);
                    holder.view_img.setVisibility(View.VISIBLE);
                    holder.img_number.setVisibility(View.VISIBLE);
                    holder.two_img.setVisibility(View.GONE);
                    // Three and four images share the ll_img_four grid made of img_one to
                    // img_four.
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[0]).into(holder.img_one);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[1]).into(holder.img_two);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[2]).into(holder.img_three);
                    holder.ll_img_four.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.one_img.setVisibility(View.GONE);
                    holder.view_img.setVisibility(View.VISIBLE);
                    holder.img_number.setVisibility(View.VISIBLE);
                    holder.two_img.setVisibility(View.GONE);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[0]).into(holder.img_one);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[1]).into(holder.img_two);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[2]).into(holder.img_three);
                    Picasso.with(context).load("http://203.0.113.1:8080" + imgs[3]).into(holder.img_four);
                    holder.ll_img_four.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }

        /**
         * Finds every image slot once per inflated row so getView can switch layouts without
         * looking views up again.
         */
        private class ViewHolder {
            TextView img_number;
            TextView content;
            ImageView one_img;
            ImageView iv_one_img;
            ImageView iv_two_img;
            ImageView img_one;
            ImageView img_two;
            ImageView img_three;
            ImageView img_four;
            View view_img;
            LinearLayout two_img;
            View ll_img_four;

            public ViewHolder(View base) {
                view_img = base.findViewById(R.id.fl_img);
                ll_img_four = base.findViewById(R.id.ll_img_four);
                img_number = (TextView) base.findViewById(R.id.img_number);
                content = (TextView) base.findViewById(R.id.content);
                one_img = (ImageView) base.findViewById(R.id.one_img);
                iv_one_img = (ImageView) base.findViewById(R.id.iv_one_img);
                iv_two_img = (ImageView) base.findViewById(R.id.iv_two_img);
                img_one = (ImageView) base.findViewById(R.id.img_one);
                img_two = (ImageView) base.findViewById(R.id.img_two);
                img_three = (ImageView) base.findViewById(R.id.img_three);
                img_four = (ImageView) base.findViewById(R.id.img_four);
                two_img = (LinearLayout) base.findViewById(R.id.two_img);
            }
        }
    }
}
