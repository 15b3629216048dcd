/*
 * Lists the device's phone numbers with section letters, a letter index bar and incremental
 * search, and places a call when a row is tapped. Loader 0 reads phone rows sorted by sort key.
 * onLoadFinished rebuilds contactList, the ordered letters and the first position of each letter,
 * then re-runs any typed search or shows the full list. Typing routes to queryContact, which fills
 * searchList, and clearing the text routes to exitQuery, which restores contactList. Both hand
 * their list to adaptLv and one shared ContactAdapter. A letter overlay added to the window is
 * hidden by mHandler 500 ms after the last index touch, and onDestroy removes it.
 */
package com.drasatec.wzg.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.old.entity.CallWay;
import com.drasatec.wzg.AlphaView;
import com.drasatec.wzg.ContactPage;
import com.drasatec.wzg.ContactInfo;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactPage2 extends ContactPage implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    static final HashMap<Integer, String> SIM_MAP = new HashMap<Integer, String>(3);

    static final String BLANK = " ";
    static final String PHONE_SIM = "indicate_phone_or_sim_contact";

    /**
     * Provider column whose value becomes each contact's section letter (info.alpha).
     */
    static final String PHONE_LABEL = "phonebook_label";
    /**
     * Localized ascending sort on the primary sort key, so rows arrive in index order for the
     * section headers and alphaMap.
     */
    static final String SORT_ORDER = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";

    static {
        SIM_MAP.put(-1, "本机");
        SIM_MAP.put(1, "卡1");
        SIM_MAP.put(3, "卡2");
    }

    /**
     * contactList holds every loaded contact; searchList is refilled in place by each search, so
     * the adapter can keep pointing at the same object.
     */
    private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> searchList = new ArrayList<ContactInfo>();
    /**
     * alphaList holds the distinct labels in first-seen order; alphaMap maps each label to the
     * position of its first contact in contactList.
     */
    private ArrayList<String> alphaList = new ArrayList<String>();
    private HashMap<String, Integer> alphaMap = new HashMap<String, Integer>();
    /**
     * Previous query, used by queryContact to search only the previous results when the new input
     * extends it.
     */
    private String lastSearch;
    //ui
    private View vSearch;
    private ImageView vSearchDel;
    private AlphaView vAlpha;
    private EditText etSearch;
    private ListView mLV;
    private TextView tvAlpha;
    ContactAdapter mAdapter;

    FragmentActivity activity;
    private View base;

    public ContactPage2(FragmentActivity act, View base) {
        this.activity = act;
        this.base = base;
        // Loader id 0 with this page as its callbacks; results arrive in onLoadFinished.
        activity.getSupportLoaderManager().initLoader(0, null, this);
        initView();
        initListener();
    }

    public void onDestroy() {
        try {
            // The pending hide is removed first so it cannot run after the overlay is gone; a
            // failure to remove the view is printed and ignored.
            mHandler.removeCallbacks(runToHideAlpha);
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(tvAlpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        vSearch = base.findViewById(R.id.contactSearch);
        mLV = (ListView) base.findViewById(R.id.contactList);
        // The big letter view is inflated without a parent and added straight to the window, not
        // to the page layout.
        tvAlpha = (TextView) activity.getLayoutInflater().inflate(R.layout.alpha, null);
        tvAlpha.setVisibility(View.GONE);
        // Not focusable and not touchable, so the floating letter never steals input from the
        // index bar or the list under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(tvAlpha, params);
        etSearch = (EditText) base.findViewById(R.id.contactSearchText);
        vSearchDel = (ImageView) base.findViewById(R.id.contactSearchDel);
        vSearchDel.setOnClickListener(this);
        vAlpha = (AlphaView) base.findViewById(R.id.contactAlaphaRule);
    }

    private void initListener() {
        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger drag is reported, not flings or settling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (mCallBack != null)
                        mCallBack.onEvent(CallBack.What.LIST_SCROLLED);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taken from the adapter's current list, so a tap during a search gets the
                // filtered entry, not the contactList entry at that position.
                ContactInfo contact = (ContactInfo) parent.getAdapter().getItem(position);
                Common.callNumber = contact.phone;
                Common.callName = contact.name;
                ContactInfo.save(contact);
                // The number and name are stored in Common before the call is placed.
                AppUtils.call(Common.callNumber, CallWay.CALL_BACK);
            }
        });
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (mCallBack != null) {
                    mCallBack.onEvent(CallBack.What.ON_TOUCH_SEARCH);
                }
                // Returning false lets the EditText still handle the touch for focus and the
                // cursor.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text switches to search mode and filters; empty text, including after the
                // clear button, goes back to the full list.
                if (s.length() > 0) {
                    beforeQuery(false);
                    queryContact(s.toString());
                } else {
                    exitQuery();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        vAlpha.setOnChangeListener(new AlphaView.OnTouchingAlphaChangedListener() {
            public void onTouchingAlphaChanged(String s) {
                // Ignored until contacts have loaded, because there is no letter to jump to yet.
                if (alphaMap.size() == 0) {
                    return;
                }
                if (mCallBack != null)
                    mCallBack.onEvent(CallBack.What.ALPHA_CHANGED);

                tvAlpha.setText(s);
                AppUtils.show(tvAlpha);
                // Re-posting restarts the 500 ms timer, so the letter stays up while the finger
                // moves and hides half a second after the last change.
                mHandler.removeCallbacks(runToHideAlpha);
                mHandler.postDelayed(runToHideAlpha, 500);

                Integer idx = alphaMap.get(s);
                // A letter with no contacts leaves the list where it is.
                if (idx != null) {
                    mLV.setSelection(idx);
                }
            }
        });

    }

    /**
     * One adapter is created on the first call; later calls only re-point it at the given list and
     * notify, and the adapter keeps the list reference itself.
     */
    void adaptLv(ArrayList<ContactInfo> list) {
        if (mAdapter == null) {
            mAdapter = new ContactAdapter(activity, list);
            mLV.setAdapter(mAdapter);
        } else {
            mAdapter.update(list);
        }
    }

    /**
     * Turns section headers off, shows the clear button and hides the index bar; isDialing true
     * also hides the search bar.
     */
    public void beforeQuery(boolean isDialing) {
        if (mAdapter != null)
            mAdapter.enableAlpha(false);
        vSearchDel.setVisibility(View.VISIBLE);
        vAlpha.setVisibility(View.GONE);
        if (isDialing) {
            AppUtils.hide(vSearch);
        }
    }

    /**
     * Reverses beforeQuery, shows the search bar again and shows contactList.
     */
    public void exitQuery() {
        if (mAdapter != null)
            mAdapter.enableAlpha(true);
        vSearchDel.setVisibility(View.GONE);
        vSearch.setVisibility(View.VISIBLE);
        vAlpha.setVisibility(View.VISIBLE);
        adaptLv(contactList);
    }

    public ContactInfo queryContact(final String input) {
        ArrayList<ContactInfo> target;
        // Narrowing case: if "zh" was searched and the input is now "zha", only the "zh" results
        // are scanned; they are copied because searchList is cleared just below.
        if (!AppUtils.isEmpty(lastSearch) && input.contains(lastSearch)) {
            target = new ArrayList<ContactInfo>(searchList);
        } else {
            target = contactList;
        }
        lastSearch = input;
        searchList.clear();

        // Match order: phone substring, name substring, full pinyin substring, then syllable
        // initials.
        for (ContactInfo info : target) {
            boolean matched = info.phone.contains(input);
            if (!matched) {
                matched = info.name.contains(input);
            }
            if (!matched) {
                matched = info.pinyin.contains(input);
            }
            if (!matched) {
                // match the input against the initial parts of each pinyin syllable in turn
                int inputLen = input.length();
                int pinyinLen = info.pinyin.trim().length();

                // Input longer than the trimmed pinyin cannot be consumed by the syllable
                // prefixes, so it fails at once.
                matched = inputLen <= pinyinLen;
                if (matched) {
                    String left = input;
                    String[] parts = info.pinyin.split(BLANK);
                    // Greedy scan: each syllable takes the longest prefix of the remaining input
                    // it starts with, or nothing. Example: "zhang san" with "zs": "zhang" takes
                    // "z", then "san" takes "s", so nothing is left. "zhang san feng" with "zf"
                    // also matches, because "san" takes nothing.
                    for (String py : parts) {
                        for (int i = inputLen; i > 0; i--) {
                            if (py.startsWith(left.substring(0, i))) {
                                left = left.substring(i, inputLen);
                                inputLen -= i;
                                break;
                            }
                        }
                    }
                    // A match only when every input character was consumed by some syllable.
                    matched = left.isEmpty();

                }
            }
            if (matched) {
                searchList.add(info);
            }
        }
        adaptLv(searchList);
        // The first result, or null if none, goes back to the caller, for example to suggest a
        // contact while dialing.
        return searchList.isEmpty() ? null : searchList.get(0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Queries phone data rows, one per number, with the label column used for the index.
        CursorLoader loader = new CursorLoader(activity);
        loader.setUri(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        loader.setProjection(new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                PHONE_LABEL
        });
        loader.setSortOrder(SORT_ORDER);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // A null cursor keeps the previously loaded lists.
        if (cursor != null) {
            contactList.clear();
            alphaList.clear();
            alphaMap.clear();
            int i = 0;
            ContactInfo lastKept = null;
            // The loader hands the same cursor again to a page made anew (e.g. after a turn).
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final ContactInfo info = new ContactInfo();
                info.name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                info.phone = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // skip consecutive duplicates
                if (lastKept != null && info.name.equals(lastKept.name) && info.phone.equals(lastKept.phone))
                    continue;
                lastKept = info;
                info.pinyin = Utils.getPinYin(info.name);
                info.alpha = cursor.getString(cursor.getColumnIndex(PHONE_LABEL));

                // i counts only kept rows, so it equals the position in contactList that
                // setSelection needs; labels A, A, B give {A:0, B:2}.
                if (!alphaList.contains(info.alpha)) {
                    alphaList.add(info.alpha);
                    alphaMap.put(info.alpha, i);
                }
                i++;
                contactList.add(info);
            }
            vAlpha.setAlphas(alphaList.toArray(new String[1]));
            // A search still typed is run again over the new contacts.
            if (etSearch.length() > 0) {
                // The old searchList came from the previous data, so the narrowing shortcut is
                // turned off and the search runs over the new contactList.
                lastSearch = null;
                queryContact(etSearch.getText().toString());
            } else
                adaptLv(contactList);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Binds ContactInfo rows to item_contact2 views with a Holder cached in each view's tag.
     */
    class ContactAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<ContactInfo> mList;

        public ContactAdapter(Context context, ArrayList<ContactInfo> list) {
            mContext = context;
            mList = list;
        }

        public void update(ArrayList<ContactInfo> list) {
            mList = list;
            this.notifyDataSetChanged();
        }

        /**
         * enableAlpha does not notify; the change shows when adaptLv next updates the adapter.
         */
        private boolean showAlpha = true;

        public void enableAlpha(boolean yes) {
            showAlpha = yes;
        }

        ContactInfo info;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, which changes between the full list and search
            // results.
            return position;
        }

        private class Holder {
            private TextView alpha, phone, name, sim;
            private View divider, divider_;

            Holder(View v) {
                alpha = (TextView) v.findViewById(R.id.contactAlpha);
                phone = (TextView) v.findViewById(R.id.contactPhone);
                name = (TextView) v.findViewById(R.id.contactName);
                sim = (TextView) v.findViewById(R.id.contactSim);
                divider = v.findViewById(R.id.contactDivider);
                divider_ = v.findViewById(R.id.contactDivider_);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder hd;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact2, null);
                hd = new Holder(convertView);
                convertView.setTag(hd);
            } else {
                hd = (Holder) convertView.getTag();
            }

            info = mList.get(position);
            if (showAlpha) {
                // A header shows on the first row of each label: divider_ sits above it except at
                // the top, and the plain divider only separates rows within a section.
                if (position == 0 || !mList.get(position - 1).alpha.equals(info.alpha)) {
                    hd.alpha.setText(info.alpha);
                    AppUtils.show(hd.alpha);
                    hd.divider_.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    AppUtils.hide(hd.divider);
                } else {
                    AppUtils.hide(hd.alpha);
                    AppUtils.hide(hd.divider_);
                    AppUtils.show(hd.divider);
                }

            } else {
                // Search mode has no headers, and every row except the first gets the plain
                // divider.
                AppUtils.hide(hd.alpha);
                AppUtils.hide(hd.divider_);
                hd.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            hd.name.setText(info.name);
            hd.phone.setText(info.phone);
            hd.sim.setText(info.sim);

            return convertView;
        }

    }

    private Runnable runToHideAlpha = new Runnable() {
        @Override
        public void run() {
            AppUtils.hide(tvAlpha);
        }
    };

    private Handler mHandler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactSearchDel:
                // Clearing the text fires onTextChanged with empty text, which calls exitQuery.
                etSearch.setText(null);
                break;
            default:
                break;
        }
    }

    private CallBack mCallBack;

    public interface CallBack {

        void onEvent(What what);

        enum What {
            LIST_SCROLLED, ALPHA_CHANGED, CONTACT_CLICKED, ON_TOUCH_SEARCH, OTHER
        }
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public void insertContact() {
        // Opens the system screen for inserting a new contact.
        activity.startActivity(new Intent(Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI));
    }
}
