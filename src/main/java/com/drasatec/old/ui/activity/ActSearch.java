/*
 * Filters the user's contacts locally as they type. onCreate starts a background RunToGetFriend
 * job with handler and loadedFriends; on MSG_UPDATE_LIST the handler copies those entries into
 * friendList, gives each a first-letter group and sorts them. Each keystroke reruns queryByKey,
 * which filters friendList by substring into matchedFriends and shows those rows. Tapping a row
 * opens UserInfoActivity for that friend's jid.
 */
package com.drasatec.old.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.runnable.RunToGetFriend;
import com.drasatec.old.ui.friend.UserInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActSearch extends Activity {
    @InjectView(R.id.edt_key)
    EditText edt_key;
    @InjectView(R.id.search_list)
    ListView listView;

    @OnClick(R.id.btn_cancel)
    @Optional
    public void cancle(View view){
        finish();
    }


    private QuickAdapter<Friend> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_search);
        ButterKnife.inject(this);
        // Rows reuse the contact layout with the letter header hidden. Each row shows the friend's
        // message text as its name and loads the avatar from the local store, keyed by jid.
        mAdapter = new QuickAdapter<Friend>(this, R.layout.item_contact) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Friend item) {
                helper.setVisible(R.id.contactAlpha, false);
                helper.setText(R.id.contactName, item.getMessage());
                final ImageView imageView = helper.getView(R.id.contactPhoto);
                YiAsyncImageLoader.loadBitmapFromStore(item.getJid(), new YiImageLoaderListener()
                {

                    @Override
                    public void onImageLoaded(String url, Bitmap bmp)
                    {
                        imageView.setImageBitmap(bmp);
                    }

                });
            }
        };

        // handler and loadedFriends are field initializers, so they already exist here even though
        // they are declared further down. loadedFriends is read later by handler.
        new Thread(new RunToGetFriend(this, handler, loadedFriends)).start();
        edt_key.addTextChangedListener(new MyWatcher());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map onto matchedFriends because the adapter shows exactly that list.
                Friend model = matchedFriends.get(position);
                Intent intent = new Intent(ActSearch.this, UserInfoActivity.class);
                intent.putExtra("jid", model.getJid());
                startActivity(intent);
            }
        });
    }
    public void queryByKey(){
        // Results are rebuilt from scratch on each change. A blank key clears both lists and skips
        // the scan. Matching is a case-sensitive substring test on the message text: "an" matches
        // "Jane" but not "ANNA". Text typed before friendList is filled finds nothing until the
        // next keystroke.
        matchedFriends.clear();
        String key = edt_key.getText().toString().trim();

        if (TextUtils.isEmpty(key)){
            mAdapter.clear();
            return;
        }else {
            for (Friend friend :friendList) {
                if (friend.getMessage().contains(key)){
                    matchedFriends.add(friend);
                }
            }
            mAdapter.replaceAll(matchedFriends);
            listView.setAdapter(mAdapter);
        }
    }
    private List<Friend> friendList = new ArrayList<Friend>();
    public static final int MSG_UPDATE = 2;
    /**
     * Holds the first-letter groups in first-seen order. alphaMap maps each group to the count of
     * kept friends before its first member.
     */
    private ArrayList<String> alphaList = new ArrayList<String>();
    private HashMap<String, Integer> alphaMap = new HashMap<String, Integer>();
    public static final int MSG_UPDATE_LIST = 1;
    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_UPDATE_LIST:

                    Friend tempfriend = null;
                    int index = 0;
                    // A friend is skipped only when its jid equals the previously kept one, so
                    // only adjacent duplicates are removed: A, A, B keeps A and B, while A, B, A
                    // keeps all three.
                    for (Friend friend : loadedFriends)
                    {
                        if (tempfriend == null) {
                            // 什么也不做
                        } else if (friend.jid.equals(tempfriend.jid)) {
                            continue;
                        }
                        tempfriend = friend;
                        // The group is the first pinyin character, and any digit is grouped under
                        // "#". A pinyin starting with 7 therefore goes under "#".
                        friend.alpha = friend.pinyin.substring(0, 1);
                        if (friend.alpha.matches("[0-9]")) {
                            friend.alpha = "#";
                        }
                        if (alphaList.isEmpty() || !alphaList.contains(friend.alpha)) {
                            alphaList.add(friend.alpha);
                            // The stored index is the friend's position in friendList before the
                            // sort below.
                            alphaMap.put(friend.alpha, index);
                        }
                        index++;
                        friendList.add(friend);
                    }
                    if (friendList.size() > 0)
                    {
                        // Sorts by group letter alone. Collections.sort is stable, so friends
                        // within a group keep their loaded order.
                        Collections.sort(friendList, new Comparator<Friend>()
                        {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.alpha.compareTo(rhs.alpha);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };
    protected List<Friend> loadedFriends = new ArrayList<Friend>();

    protected List<Friend> matchedFriends = new ArrayList<>();


    public class MyWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            queryByKey();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
