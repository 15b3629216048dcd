/*
 * Builds one reusable dialog whose title bar, notice, text box, option list and OK button are each
 * shown or hidden per call, and holds shared intents for picking and cropping images. A show
 * method chooses the parts, stores the callbacks and the option array, then opens the window. An
 * OK tap or list tap goes to a SureListener or ItemClickListener if one is set; otherwise it goes
 * to doReceive, which writes the result into the TextView given by setRoot. An InputListener sees
 * each text change, and input11 and input12 trim and cap the text. Dismissing always clears the
 * input listener.
 */
package com.drasatec.wzg.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.R;

import java.io.File;

public class MyDialog extends Dialog {

    /**
     * main is the inflated content view; head and editor are containers that the show methods show
     * or hide as a whole.
     */
    public View main, head, editor;
    ListView mLV;
    TextView tvTitle, tvNotice, tvOk;
    EditText mET;
    /**
     * Holds the most recently constructed dialog.
     */
    static MyDialog thiz;
    /**
     * Target for doReceive, and also passed to both listeners; doReceive sets it back to null
     * after handling a result.
     */
    View mRoot;
    /** The OK button's layout as inflated, put back when a label follows an empty one. */
    LinearLayout.LayoutParams okParams;
    ItemClickListener itemListener;
    SureListener sureListener;
    InputListener inputListener;
    /**
     * Set by setRoot and turned false once doReceive writes a result, so a root receives at most
     * one result per setRoot call.
     */
    boolean canReceive;
    /**
     * Options now bound to the list; both the click handler and the adapter index into it, so it
     * must match the rows shown.
     */
    private String[] data;

    public MyDialog(Context ctx) {
        super(ctx, R.style.dialog);
        thiz = this;
        main = LayoutInflater.from(ctx).inflate(R.layout.dialog, null);
        this.setContentView(main);
        // The dialog window spans the full width.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        head = findViewById(R.id.dialogHead);
        editor = findViewById(R.id.dialogEtWrapper);
        tvTitle = (TextView) findViewById(R.id.dialogTitle);
        tvNotice = (TextView) findViewById(R.id.dialogTip);
        tvOk = (TextView) findViewById(R.id.dialogOK);
        // Copied here, before any show call can zero the height, so it keeps the inflated height
        // and margins.
        okParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) tvOk.getLayoutParams());
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a SureListener the dialog closes after the callback; without one, doReceive
                // closes it only when a root is set, so it stays open if setRoot was never called.
                if (sureListener != null) {
                    sureListener.onSure(mET.getText().toString(), mRoot);
                    dismiss();
                } else
                    doReceive(mET.getText().toString());
            }
        });

        mLV = (ListView) findViewById(R.id.dialogLV);
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes data directly, so data has to be the same array the adapter is
                // drawing.
                if (itemListener != null) {
                    itemListener.onClick(position, data[position], mRoot);
                    dismiss();
                } else
                    doReceive(data[position]);
            }
        });

        mET = (EditText) findViewById(R.id.dialogET);
        mET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code also arrives here, so a listener that rewrites the text is
                // re-entered with its own output.
                if (inputListener != null)
                    inputListener.onChange(s.toString());
            }
        });

        // The photo file and intents are static and built only by the first dialog, from that
        // dialog's context; until one MyDialog exists, both intents are null and toPickImg has
        // nothing to start.
        if (photo == null) {
            photo = new File(getContext().getExternalCacheDir(), "photo.jpg");
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setType(IMAGE);
        }
    }

    public static File photo;
    public static Intent cameraIntent, albumIntent;
    static Intent cropIntent;
    public static final String IMAGE = "image/*", DATA = "data";
    public static final String[] PICK_IMG = {"启动相机", "打开相册",};

    public static void toPickImg(Activity act, int reqsCode, boolean toCamera) {
        // true starts the camera intent, which writes the shot to photo; false opens the picker
        // for any image type.
        act.startActivityForResult(toCamera ? cameraIntent : albumIntent, reqsCode);
    }

    public static void toCropImg(Activity act, int reqsCode, Uri uri) {
        // Built once with a fixed 1:1, 250 by 250 JPEG crop that returns the bitmap in the result;
        // only the data and type change on each call.
        if (cropIntent == null) {
            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            // outputX,outputY 是剪切图片的宽高
            cropIntent.putExtra("outputX", 250);
            cropIntent.putExtra("outputY", 250);

            // 设置定义输出的格式
            cropIntent.putExtra("outputFormat", "JPEG");

            cropIntent.putExtra("return-data", true);// 设置为false时会使返回值为null，使bitmap=data.getParcelableExtra("data");为空
        }

        cropIntent.setDataAndType(uri, IMAGE);
        act.startActivityForResult(cropIntent, reqsCode);
    }

    /**
     * 指定输入框的输入类型
     *
     * @param type InputType 用户限制输入
     */
    public MyDialog setInputType(int type) {
        mET.setInputType(type);
        return this;
    }

    static final int LENGTH_NAME = 12;
    /**
     * Static scratch values shared by input11 and input12 across every dialog.
     */
    static int index;
    static String temp;

    /**
     * Trims the text and caps it at LENGTH_NUMBER, 11 characters. Example: typing a 12th digit
     * gives a 12 character temp, so the text is cut to the first 11 and the caret clamped to at
     * most 11. Entering "123 " with the caret at 4 gives temp "123", shorter than s, so the text
     * becomes "123" and the caret moves back to 3. The setText call re-enters onChange with the
     * new text.
     */
    public final InputListener input11 = new InputListener() {

        @Override
        public void onChange(String s) {
            temp = s.trim();
            if (temp.length() > LENGTH_NUMBER) {
                index = mET.getSelectionEnd();
                mET.setText(temp.subSequence(0, LENGTH_NUMBER));
                if (temp.length() < s.length())
                    index--;
                mET.setSelection(Math.min(index, mET.length()));
            } else if (temp.length() < s.length()) {
                index = mET.getSelectionEnd();
                mET.setText(temp);
                if (temp.length() < s.length())
                    index--;
                mET.setSelection(Math.min(index, mET.length()));
            }
        }
    };
    static final int LENGTH_NUMBER = 11;
    /**
     * Same as input11, but capped at LENGTH_NAME, 12 characters.
     */
    public final InputListener input12 = new InputListener() {

        @Override
        public void onChange(String s) {
            temp = s.trim();
            if (temp.length() > LENGTH_NAME) {
                index = mET.getSelectionEnd();
                mET.setText(temp.subSequence(0, LENGTH_NAME));
                if (temp.length() < s.length())
                    index--;
                mET.setSelection(Math.min(index, mET.length()));
            } else if (temp.length() < s.length()) {
                index = mET.getSelectionEnd();
                mET.setText(temp);
                if (temp.length() < s.length())
                    index--;
                mET.setSelection(Math.min(index, mET.length()));
            }
        }
    };

    /**
     * 为输入框指定输入监听器，并据此设置输入类型
     *
     * @param listener 该输入框的输入监听器
     */
    public MyDialog setInputListener(InputListener listener) {
        // Only input11 gets the phone keypad; any other listener, null included, sets plain text,
        // so dismiss also resets the input type.
        inputListener = listener;
        if (inputListener == input11)
            mET.setInputType(InputType.TYPE_CLASS_PHONE);
        else
            mET.setInputType(InputType.TYPE_CLASS_TEXT);
        return this;
    }

    /**
     * 指定接收用户操作结果的视图
     *
     * @param view    该选项所属的父视图，若父视图是TextView，则内容会被设置为用户操作后的结果
     * @param recevie 是否处理用户回应
     */
    public MyDialog setRoot(View view, boolean recevie) {
        // Needs calling again before each show for doReceive to act, since doReceive clears mRoot.
        mRoot = view;
        canReceive = recevie;
        return this;
    }

    /**
     * 处理用户的选择
     *
     * @param result 选项内容
     */
    private void doReceive(String result) {
        // With no root nothing happens and the dialog stays open.
        if (mRoot != null) {
            if (canReceive) {
                canReceive = false;
                // A root that is not a TextView throws ClassCastException here, which is caught
                // and printed; the dialog still closes below.
                try {//若是TextView则直接显示选择内容
                    ((TextView) mRoot).setText(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRoot = null;
            dismiss();
        }
    }

    /**
     * 默认的对话框输入监听器
     */
    public interface InputListener {
        public void onChange(String s);
    }

    /**
     * 对话框回调借口，回调选项被选择之后的选项内容与对话框
     */
    public interface SureListener {
        /**
         * @param result 选项内容
         * @param root   对话框
         */
        public void onSure(String result, View root);
    }

    /**
     * condition详：title、items不全为空时才显示，显示符合条件的控件 <br/>
     *
     * @param title 对话框标题，为null时不显示标题栏
     * @param text  输入框默认内容，非null时显示输入框
     * @param items 对话框下拉菜单选项内容，非null时显示菜单栏
     * @param ok    是否需要确定按钮 ，非null时显示确定按钮；空字符串时按钮高度为0
     * @param cl    对话框按钮回调，若设置此值将影响到默认的回调机制
     * @param il    对话框菜单栏选项回调，若设置此值将影响到默认的回调机制
     */
    public void show(String title, String notice, String text, String items[], String ok, SureListener cl,
                     ItemClickListener il) {
        // Returns without showing when both title and items are null, even if text or ok is given.
        if (title == null && items == null)
            return;
        // Set every time, so a null cl drops a listener from an earlier call; itemListener is
        // replaced only when items is non-null, so an earlier one can remain.
        sureListener = cl;
        if (ok != null) {
            showView(tvOk);
            // An empty label keeps the button VISIBLE but collapses it to zero height and zero top
            // margin. A later label gives it back its inflated layout.
            if (ok.isEmpty()) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvOk.getLayoutParams();
                param.topMargin = 0;
                param.height = 0;
                tvOk.setLayoutParams(param);
            } else {
                // A fresh copy is set each time, so a later empty-label call that zeroes the
                // height does not alter okParams.
                tvOk.setLayoutParams(new LinearLayout.LayoutParams(okParams));
                tvOk.setText(ok);
            }
        } else
            hideView(tvOk);

        if (title != null) {
            showView(head);
            tvTitle.setText(title);
        } else
            hideView(head);

        if (notice != null) {
            showView(tvNotice);
            tvNotice.setText(notice);
        } else
            hideView(tvNotice);

        if (text != null) {
            showView(editor);
            mET.setText(text);
            mET.setSelection(text.length());
        } else
            hideView(editor);

        if (items != null) {
            showView(mLV);
            // data is set before adaptLv so the adapter reads the new options.
            data = items;
            adaptLv();
            itemListener = il;
        } else
            hideView(mLV);

        show();
    }

    /**
     * 显示对话框<br/>
     * 不显示下拉列表<br/>
     * 显示输入框、补充说明、内容<br/>
     * 显示确定按钮<br/>
     * 默认的对话框被回调方式。参考{@link #doReceive(String)}<br/>
     *
     * @param title  对话框标题，不能为null
     * @param notice 对话框补充说明，非null时显示
     * @param text   输入框的默认内容
     * @param cl     对话框按钮回调
     */
    public void showNoList(String title, String notice, String text, SureListener cl) {
        // Unlike show, this always shows head, editor and OK and always hides the list; a null
        // notice hides tvNotice, but a non-null one only sets its text and leaves its visibility
        // as it was.
        if (title == null)
            return;
        sureListener = cl;
        showView(head);
        showView(editor);
        showView(tvOk);
        hideView(mLV);
        tvTitle.setText(title);
        // text may be null here; the caret is moved only for non-null text.
        mET.setText(text);
        if (text != null)
            mET.setSelection(text.length());
        if (notice != null)
            tvNotice.setText(notice);
        else
            hideView(tvNotice);
        show();
    }

    /**
     * 显示对话框<br/>
     * 只显示下拉列表: 隐藏对话框标题，输入框、补充说明、确定按钮<br/>
     *
     * @param items 下拉列表内容
     * @param cl    下拉列表回调
     */
    public void showOnlyList(String[] items, ItemClickListener cl) {
        if (items == null)
            return;
        // Only the list is shown; tvNotice keeps whatever visibility the previous call left.
        itemListener = cl;
        hideView(head);
        hideView(editor);
        hideView(tvOk);
        showView(mLV);
        data = items;
        adaptLv();
        show();
    }

    /**
     * 下拉列表默认的绑定适配机制
     */
    void adaptLv() {
        // The adapter is made once and reads the data field, so later calls only need to tell it
        // the array changed.
        if (mLV.getAdapter() == null)
            mLV.setAdapter(new BaseAdapter() {
                @Override
                public View getView(int index, View v, ViewGroup vg) {
                    Tag t;
                    // Rows are reused through a tag holder; the first row hides its divider so
                    // dividers sit only between rows.
                    if (v == null) {
                        v = getLayoutInflater().inflate(R.layout.dialog_item, null);
                        v.setTag(t = new Tag(v));
                    } else
                        t = (Tag) v.getTag();
                    t.tv.setText(data[index]);
                    if (index == 0)
                        hideView(t.divider);
                    else
                        showView(t.divider);
                    return v;
                }

                @Override
                public long getItemId(int index) {
                    return 0;
                }

                @Override
                public Object getItem(int index) {
                    return null;
                }

                @Override
                public int getCount() {
                    return data.length;
                }

                class Tag {
                    TextView tv;
                    View divider;

                    Tag(View v) {
                        tv = (TextView) v.findViewById(R.id.dialogItemTv);
                        divider = v.findViewById(R.id.dialogItemDivider);
                    }
                }
            });
        else
            ((BaseAdapter) mLV.getAdapter()).notifyDataSetChanged();
    }

    /** 显示对话框子控件，若已经显示，则不重复显示 */
    public void showView(View view) {
        if (!isVisible(view))
            view.setVisibility(View.VISIBLE);
    }

    /** 隐藏对话框子控件，若已经隐藏，则不重复隐藏 */
    public void hideView(View view) {
        if (isVisible(view))
            view.setVisibility(View.GONE);
    }

    boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 下拉列表回调接口
     */
    public interface ItemClickListener {
        /**
         * @param index 下拉列表中选项的索引
         * @param item  选项内容
         * @param root  选项父布局
         */
        public void onClick(int index, String item, View root);
    }

    @Override
    public void dismiss() {
        // Clearing the listener first keeps input11 or input12 from reacting to the text that the
        // next show call sets.
        setInputListener(null);
        super.dismiss();
    }

}
