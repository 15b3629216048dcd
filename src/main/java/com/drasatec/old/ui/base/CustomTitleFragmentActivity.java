/*
 * Builds the shared screen shell. onCreate requests the custom title feature, sets
 * activity_custom_title as the real content and installs title_bar as the window title. It then
 * looks up the title bar's image buttons, text buttons and title text, and appends the view a
 * subclass passed to setContentView into baseLayout. Subclasses must call setContentView before
 * super.onCreate and may call the title setters only after it. The left buttons finish the
 * activity, and the right handlers do nothing unless overridden.
 */
package com.drasatec.old.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvitec.support.ui.YiFragmentBaseActivity;
import com.drasatec.R;

/**
 * Puts the view given to setContentView (before super.onCreate) under the custom title bar
 * title_bar, whose buttons call the onTitleBar*Click handlers.
 */
public class CustomTitleFragmentActivity extends YiFragmentBaseActivity {

    /**
     * Holds the subclass's view from its setContentView call until onCreate adds it under the
     * title bar.
     */
    private View mContentView;
    private ImageButton mTitleLeftImgBtn, mTitleRightImgBtn;
    private Button mTitleLeftBtn, mTitleRightBtn;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it runs ahead of
        // super.setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Calls the superclass method directly, because this class's own setContentView overrides
        // only store the view.
        super.setContentView(R.layout.activity_custom_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        mTitleLeftImgBtn = (ImageButton) findViewById(R.id.title_left_img_btn);
        mTitleRightImgBtn = (ImageButton) findViewById(R.id.title_right_img_btn);
        mTitleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        mTitleRightBtn = (Button) findViewById(R.id.title_right_btn);
        mTitleText = (TextView) findViewById(R.id.title_text);
        // Reached when the subclass never called setContentView or passed null.
        if (mContentView == null) {
            throw new NullPointerException("Content view must be set before call super.onCreate");
        }
        ((LinearLayout) findViewById(R.id.baseLayout)).addView(mContentView);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with a null parent, so the layout root's own layout params are dropped; the
        // View overload then gives it match-parent LinearLayout params.
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        if (mContentView != null) {
            mContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** "" means no title. */
    public void setTitle(String title) {
        // mTitleText is assigned in onCreate, so every title setter works only after
        // super.onCreate.
        mTitleText.setText(title);
    }

    /** -1 hides the image button and shows the text button. */
    public void setTitleBarLeftImageBtnSrc(int resIdSrc) {
        if (resIdSrc != -1) {
            mTitleLeftImgBtn.setImageResource(resIdSrc);
        }
        // For example, R.drawable.back shows the image button and hides the left text button, and
        // -1 does the reverse.
        mTitleLeftImgBtn.setVisibility(resIdSrc != -1 ? View.VISIBLE : View.GONE);
        mTitleLeftBtn.setVisibility(resIdSrc != -1 ? View.GONE : View.VISIBLE);
    }

    /** null hides the text button. */
    public void setTitleBarLeftBtnText(String text) {
        mTitleLeftBtn.setText(text);
        mTitleLeftBtn.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** null or "" hides the text button. */
    public void setTitleBarRightBtnText(String text) {
        mTitleRightBtn.setText(text);
        mTitleRightBtn.setVisibility(isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTitleBarRightImageBtnSrc(int resIdSrc) {
        if (resIdSrc != -1) {
            mTitleRightImgBtn.setImageResource(resIdSrc);
        }
        // Unlike the left setter, -1 only hides the right image button and leaves the right text
        // button as it is.
        mTitleRightImgBtn.setVisibility(resIdSrc != -1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both left buttons close the screen. Subclasses such as UserInfoActivity override the right
     * handlers.
     */
    public void onTitleBarLeftImgClick(View v) {
        finish();
    }

    public void onTitleBarLeftBtnClick(View v) {
        finish();
    }

    public void onTitleBarRightImgClick(View v) {
    }

    public void onTitleBarRightBtnClick(View v) {
    }

    @Override
    public void handleMessage_(Message msg) {
    }
}
