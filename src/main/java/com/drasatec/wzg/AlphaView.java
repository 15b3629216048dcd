/*
 * Draws a vertical index strip of letters plus '#', or any array set later, with one evenly spaced
 * row per entry. A touch maps its height to an entry, reports it to the listener, highlights that
 * row and tints the background until the finger lifts. Row height and text offset are worked out
 * on the first draw and kept.
 */
package com.drasatec.wzg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drasatec.R;

public class AlphaView extends View {

    /**
     * Passed to Paint.setTextSize, so it is in pixels.
     */
    static final float TEXT_SIZE = 30f;
    private static final String[] ALPHAS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};
    Drawable bkgd;
    int mW, mH;
    float itemH, yOff;
    private OnTouchingAlphaChangedListener mListener;
    private String[] mAlphas = ALPHAS;

    private Paint mPaint = new Paint();

    private int mChoose = -1;
    private boolean onTouchMove = false;

    public AlphaView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AlphaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Replacing the array redraws, but the row height computed on the first draw is not recomputed
     * here.
     */
    public void setAlphas(String[] alphas) {
        mAlphas = alphas;
        invalidate();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AlphaView, defStyle, 0
        );

        // Null when the layout does not set it.
        bkgd = typedArray.getDrawable(R.styleable.AlphaView_alphaBackground);

        AppUtils.log("AlphaView.init() bkgd=" + bkgd);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        // Maps the touch height to a row: with height 540 and 27 entries, y = 100 gives 100 / 540
        // * 27 = 5, the sixth entry.
        final int index = (int) (y / getHeight() * mAlphas.length);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                onTouchMove = false;
                mChoose = -1;

                invalidate();
                break;

            default:
                if (action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_MOVE) {
                    // The bounds check covers touches above or below the strip. mChoose still
                    // takes the raw index, which then matches no row and highlights nothing.
                    if (mListener != null && index >= 0 && index < mAlphas.length) {
                        mListener.onTouchingAlphaChanged(mAlphas[index]);
                    }

                    mChoose = index;
                    invalidate();
                    onTouchMove = true;
                }
                break;
        }
        // Down, move and up are consumed here, and other actions go to the default dispatch.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE ? true : super
                .dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (onTouchMove) {
            // The background tint shows only while a finger is down, since up clears the flag.
            canvas.drawColor(getResources().getColor(R.color.ruleBkgd));
        }
        // Zero width marks the first draw, so sizes are cached then and not refreshed on later
        // size changes.
        if (mW == 0) {
            mW = getWidth();
            mH = getHeight();
            // Integer division: a height of 550 with 27 entries gives rows of 20 pixels, not
            // 20.37.
            itemH = mH / mAlphas.length;
            mPaint.setTextSize(TEXT_SIZE);
            Paint.FontMetrics metrix = mPaint.getFontMetrics();
            // Vertical offset of the first baseline within its row, built from the row height,
            // twice the text size and the font's top and bottom metrics.
            yOff = (itemH + TEXT_SIZE * 2 + metrix.top - metrix.bottom) / 2;
        }

        for (int i = 0; i < mAlphas.length; i++) {
            if (i == mChoose) {
                mPaint.setColor(getResources().getColor(R.color.ruleTextX));
                mPaint.setFakeBoldText(true);
            } else {
                mPaint.setColor(getResources().getColor(R.color.ruleText));
                mPaint.setFakeBoldText(false);
            }

            // Centers each entry horizontally by its measured width.
            float xPos = (mW - mPaint.measureText(mAlphas[i])) / 2;
            float yPos = yOff + itemH * i;

            canvas.drawText(mAlphas[i], xPos, yPos, mPaint);
        }
    }

    public void setOnChangeListener(OnTouchingAlphaChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchingAlphaChangedListener {
        void onTouchingAlphaChanged(String s);
    }

}
