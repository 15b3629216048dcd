/*
 * Draws an ImageView bitmap fitted to the view's size and, when both corner radii are non-zero,
 * clipped to a rounded rectangle. The radii come from the cornerX and cornerY attributes or from
 * setCorner. The bitmap comes from the drawable set in layout or from setBitmap. setBitmap scales
 * and crops it once the view size is known, which onMeasure or the first onDraw records. onDraw
 * then draws that bitmap itself unless the content description equals NO_DIY.
 */
package com.drasatec.wzg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drasatec.R;

public class RoundImage extends ImageView {

    public RoundImage(Context context) {
        // Reads no attributes, so the radii start at 0 and no bitmap is taken until setBitmap.
        super(context);
    }

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImage, defStyle, 0);
        // Both radii default to 0, which turns rounding off.
        cornerX = a.getDimensionPixelSize(R.styleable.RoundImage_cornerX, 0);
        cornerY = a.getDimensionPixelSize(R.styleable.RoundImage_cornerY, 0);
        a.recycle();

        // The drawable must be a BitmapDrawable here; it stays unscaled until the view size is
        // known.
        if (getDrawable() != null)
            mBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
    }

    private int cornerX;
    private int cornerY;

    Canvas mCanvas = new Canvas();
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap mBitmap, mRounded;
    PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    Rect mRect = new Rect();
    RectF mRectF = new RectF();
    int mW, mH;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first non-zero size is recorded; later size changes keep that size and the
        // bitmap fitted to it.
        if (mW == 0) {
            mW = getMeasuredWidth();
            mH = getMeasuredHeight();
            if (mW != 0)
                setBitmap(mBitmap);
        }
    }

    final String NO_DIY = "NO DIY";

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && (getContentDescription() == null || !getContentDescription().equals(NO_DIY))) {
            // Fallback for when onMeasure never recorded a non-zero size.
            if (mW == 0) {
                mW = getWidth();
                mH = getHeight();
                setBitmap(mBitmap);
            }
            // Rounding needs both radii non-zero. A rounded rectangle mask is drawn into a new
            // bitmap of the same size, then SRC_IN draws the bitmap only where the mask has alpha,
            // which leaves the corners transparent.
            if (cornerX != 0 && cornerY != 0) {
                mRounded = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mRectF.right = mRect.right = mBitmap.getWidth();
                mRectF.bottom = mRect.bottom = mBitmap.getHeight();
                mCanvas.setBitmap(mRounded);
                mCanvas.drawRoundRect(mRectF, cornerX, cornerY, mPaint);
                mPaint.setXfermode(mXfermode);
                mCanvas.drawBitmap(mBitmap, null, mRect, mPaint);
                // reset removes the xfermode, so the final draw onto the view's canvas is a plain
                // copy.
                mPaint.reset();
                canvas.drawBitmap(mRounded, mRect, mRectF, mPaint);
            } else {
                // Drawn at the top-left with no scaling, as setBitmap already fitted it.
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        } else
            super.onDraw(canvas);
    }

    public void setBitmap(Bitmap b) {
        mBitmap = b;
        // Before the size is known the bitmap is only stored; onMeasure or onDraw calls back here
        // to fit it.
        if (mW == 0)
            return;
        if (mBitmap != null) {
            int w = mBitmap.getWidth(), h = mBitmap.getHeight();
            switch (getScaleType()) {
                // A bitmap no wider than tall is scaled to fill the width, otherwise to fill the
                // height; the top-left mW by mH part is kept when the other side overflows, and an
                // image shorter in that side is left uncropped.
                case FIT_START:
                    if (w <= h) {
                        h = h * mW / w;
                        w = mW;
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
                        if (h > mH)
                            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mW, mH);
                    } else {
                        w = w * mH / h;
                        h = mH;
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
                        if (w > mW)
                            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mW, mH);
                    }
                    break;

                // Same scaling as FIT_START, but the crop keeps the bottom or right end.
                case FIT_END:
                    if (w <= h) {
                        h = h * mW / w;
                        w = mW;
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
                        if (h > mH)
                            mBitmap = Bitmap.createBitmap(mBitmap, 0, h - mH, mW, mH);
                    } else {
                        w = w * mH / h;
                        h = mH;
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
                        if (w > mW)
                            mBitmap = Bitmap.createBitmap(mBitmap, w - mW, 0, mW, mH);
                    }
                    break;

                case FIT_CENTER:
                    // Compared with the view's shape, so the scaled image covers the view and the
                    // centred crop stays inside it.
                    if (w * mH <= h * mW) {
                        h = h * mW / w;
                        w = mW;
                    } else {
                        w = w * mH / h;
                        h = mH;
                    }
                    // For a 100 by 200 view and a 300 by 300 bitmap, 300*200 exceeds 300*100, so
                    // the bitmap scales to 200 by 200 and the crop takes 100 by 200 starting at x
                    // 50, y 0.
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
                    mBitmap = Bitmap.createBitmap(mBitmap, (w - mW) / 2, (h - mH) / 2, mW, mH);
                    break;
                // Other scale types keep the bitmap as given.
                default:
                    break;
            }
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        // Once a size is known, this is the scaled and cropped bitmap, not necessarily the one
        // passed to setBitmap.
        return mBitmap;
    }

    /**
     * @param dx
     *            the corner width of x
     * @param dy
     *            the corner width of y
     */
    public void setCorner(int dx, int dy) {
        // invalidate makes the next onDraw rebuild the mask with the new radii; zero in either one
        // turns rounding off.
        cornerX = dx;
        cornerY = dy;
        invalidate();
    }
}
