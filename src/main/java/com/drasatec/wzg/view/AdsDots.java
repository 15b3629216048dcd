/*
 * Draws a horizontal row of equally sized dots with one marked as current, for paging through a
 * set of items. The dot count, size, gap, drawables and colour come from the AdsDots styleable
 * attributes. The view's size is fixed from those values rather than from its parent. Callers move
 * the mark with setIndex and change the count with setDotsNum, and both trigger a redraw.
 */
package com.drasatec.wzg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.drasatec.R;

public class AdsDots extends View {
    /**
     * Position of the current dot; setIndex wraps values at or past dNum back to 0.
     */
    public int mIndex;
    private int dNum;
    private float dPadding;
    private float dSize;
    /**
     * dDrawable draws ordinary dots and dDrawableX draws the current one; either may stay null,
     * which falls back to painting ovals with mPaint.
     */
    private Drawable dDrawable, dDrawableX;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdsDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public AdsDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdsDots(Context context) {
        super(context);
        init(null, 0);
    }

    RectF mRectF;
    int mWidth;
    int mHeight;

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AdsDots, defStyle, 0);
        dNum = a.getInt(R.styleable.AdsDots_dotsNum, 0);
        dPadding = a.getDimension(R.styleable.AdsDots_dotsPadding, 0);
        dSize = a.getDimension(R.styleable.AdsDots_dotsSize, 0);
        if (a.hasValue(R.styleable.AdsDots_dotsDrawable)) {
            dDrawable = a.getDrawable(R.styleable.AdsDots_dotsDrawable);
            dDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.AdsDots_dotsDrawableCurrent)) {
            dDrawableX = a.getDrawable(R.styleable.AdsDots_dotsDrawableCurrent);
            dDrawableX.setCallback(this);
        }
        mPaint.setColor(a.getColor(R.styleable.AdsDots_dotsColor, Color.GRAY));
        a.recycle();

        // Top and bottom stay fixed at 0 and dSize; onDraw only moves left and right for each dot.
        mRectF = new RectF(0, 0, 0, dSize);
        // Example: dSize 10, dPadding 5, dNum 3 gives 10*3 + 5*2 = 40 pixels wide.
        mWidth = (int) (dSize * dNum + dPadding * (dNum - 1));
        mHeight = (int) dSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view always reports the width and height computed
        // from its attributes or from setDotsNum.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Dot i starts at x = (dSize + dPadding) * i; with dSize 10 and dPadding 5, dot 2 covers
        // 30 to 40.
        for (int i = 0; i < dNum; i++) {
            if (i == mIndex && dDrawableX != null) {
                dDrawableX.setBounds((int) ((dSize + dPadding) * i), 0, (int) ((dSize + dPadding) * i + dSize), (int) dSize);
                dDrawableX.draw(canvas);
                continue;
            }
            // When only dDrawable is set, the current dot is drawn with it too, so it looks the
            // same as the others.
            if (dDrawable != null) {
                dDrawable.setBounds((int) ((dSize + dPadding) * i), 0, (int) ((dSize + dPadding) * i + dSize), (int) dSize);
                dDrawable.draw(canvas);
                continue;
            }

            // With no drawables, the current dot is a filled oval and every other dot is outlined.
            if (i == mIndex) {
                mPaint.setStyle(Paint.Style.FILL);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
            }
            mRectF.left = (dSize + dPadding) * i;
            mRectF.right = mRectF.left + dSize;
            canvas.drawOval(mRectF, mPaint);
        }
        super.onDraw(canvas);
    }

    public void setIndex(int index) {
        this.mIndex = index;
        // Passing current + 1 therefore cycles back to the first dot after the last one.
        if(mIndex>=dNum){
            mIndex = 0;
        }

        invalidate();
    }

    public void setDotsNum(int num) {
        // Counts of zero or less become zero with zero width; only the width changes, and the
        // height stays dSize.
        if (num <= 0) {
            num = 0;

            mWidth = num;
        } else {
            mWidth = (int) (dSize * num + dPadding * (num - 1));
        }
        dNum = num;
        // requestLayout makes onMeasure pick up the new mWidth.
        requestLayout();
        invalidate();
    }

}
