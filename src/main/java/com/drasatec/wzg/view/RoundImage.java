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

/**
 * ImageView that fits its bitmap to the view size for FIT_START, FIT_END and FIT_CENTER by scaling
 * and cropping. It draws with rounded corners when both radii are nonzero.
 */
public class RoundImage extends ImageView {

    /**
     * Skips init, so the corners stay 0 and the drawable's bitmap is not picked up until
     * setBitmap.
     */
    public RoundImage(Context context) {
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
        cornerX = a.getDimensionPixelSize(R.styleable.RoundImage_cornerX, 0);
        cornerY = a.getDimensionPixelSize(R.styleable.RoundImage_cornerY, 0);
        a.recycle();

        // A drawable set in XML must be a BitmapDrawable for this cast.
        if (getDrawable() != null)
            bitmap1 = ((BitmapDrawable) getDrawable()).getBitmap();
    }

    private int cornerX;
    private int cornerY;

    Canvas mCanvas = new Canvas();
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap bitmap1, bitmap2;
    PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    Rect mRect = new Rect();
    RectF mRectF = new RectF();
    int mW, mH;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is captured only the first time a nonzero width is measured. Later size changes
        // do not refit the bitmap.
        if (mW == 0) {
            mW = getMeasuredWidth();
            mH = getMeasuredHeight();
            if (mW != 0)
                setBitmap(bitmap1);
        }
    }

    /**
     * A content description equal to this makes the view draw like a plain ImageView.
     */
    final String NO_DIY = "NO DIY";

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap1 != null && (getContentDescription() == null || !getContentDescription().equals(NO_DIY))) {
            // Fallback for when onMeasure has not captured a size.
            if (mW == 0) {
                mW = getWidth();
                mH = getHeight();
                setBitmap(bitmap1);
            }
            if (cornerX != 0 && cornerY != 0) {
                // A new bitmap the size of the source is allocated on each draw.
                bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                mRectF.right = mRect.right = bitmap1.getWidth();
                mRectF.bottom = mRect.bottom = bitmap1.getHeight();
                mCanvas.setBitmap(bitmap2);
                mCanvas.drawRoundRect(mRectF, cornerX, cornerY, mPaint);
                // Set after the mask is drawn. SRC_IN keeps source pixels only where the rounded
                // mask is.
                mPaint.setXfermode(mXfermode);
                mCanvas.drawBitmap(bitmap1, null, mRect, mPaint);
                // Clears the xfermode, so the draw onto the view canvas is a normal one.
                mPaint.reset();
                canvas.drawBitmap(bitmap2, mRect, mRectF, mPaint);
            } else {
                // Drawn at 0,0, so padding is ignored.
                canvas.drawBitmap(bitmap1, 0, 0, mPaint);
            }
        } else
            super.onDraw(canvas);
    }

    public void setBitmap(Bitmap b) {
        bitmap1 = b;
        // Until the size is known, the bitmap is stored unscaled. onMeasure or onDraw fit it
        // later.
        if (mW == 0)
            return;
        if (bitmap1 != null) {
            int w = bitmap1.getWidth(), h = bitmap1.getHeight();
            // Portrait or square images are scaled to the view width, and landscape ones to the
            // view height. Overflow is then cropped. For example, 200x400 in a 100x100 view scales
            // to 100x200. FIT_START keeps the rows from 0, FIT_END the rows from 100, and
            // FIT_CENTER the rows from 50.
            switch (getScaleType()) {
                case FIT_START:
                    if (w <= h) {
                        h = h * mW / w;
                        w = mW;
                        bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
                        if (h > mH)
                            bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, mW, mH);
                    } else {
                        w = w * mH / h;
                        h = mH;
                        bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
                        if (w > mW)
                            bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, mW, mH);
                    }
                    break;

                case FIT_END:
                    if (w <= h) {
                        h = h * mW / w;
                        w = mW;
                        bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
                        if (h > mH)
                            bitmap1 = Bitmap.createBitmap(bitmap1, 0, h - mH, mW, mH);
                    } else {
                        w = w * mH / h;
                        h = mH;
                        bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
                        if (w > mW)
                            bitmap1 = Bitmap.createBitmap(bitmap1, w - mW, 0, mW, mH);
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
                    bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
                    bitmap1 = Bitmap.createBitmap(bitmap1, ((w - mW) / 2), ((h - mH) / 2), mW, mH);
                    break;
                // Other scale types keep the bitmap as given.
                default:
                    break;
            }
        }
        invalidate();
    }

    /**
     * Once the size is known, this is the scaled and cropped copy, not the bitmap that was passed
     * in.
     */
    public Bitmap getBitmap() {
        return bitmap1;
    }

    /**
     * @param dx
     *            the corner width of x
     * @param dy
     *            the corner width of y
     */
    public void setCorner(int dx, int dy) {
        // Rounding only happens when both values are nonzero.
        cornerX = dx;
        cornerY = dy;
        invalidate();
    }
}
