package com.drasatec.wzg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drasatec.R;
import com.drasatec.wzg.AppUtils;

public class SlipView extends View
{
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int fromLeft, toLeft, fromRight, toRight;
	int width, height;

	public SlipView(Context context)
	{
		super(context);
		init(null, 0);
	}

	public SlipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public SlipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.SlipView, defStyle, 0);
		toLeft = (int) a.getDimension(R.styleable.SlipView_slipLeft, 0);
		toRight = (int) a.getDimension(R.styleable.SlipView_slipRight, 0);
		mPaint.setColor(a.getColor(R.styleable.SlipView_slipColor, Color.BLACK));
		a.recycle();
		mRect.left = toLeft;
		mRect.right = toRight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		mRect.bottom = height;
	}

	Thread mThread;
	Rect mRect = new Rect();

	public void slipTo(final int left, final int right, boolean smooth)
	{
		if (this.toLeft == left && this.toRight == right)
		{
			return;
		}
		// The start points are the previous targets, not the rect as drawn.
		fromLeft = toLeft;
		fromRight = toRight;
		toLeft = left;
		toRight = right;
		if (!smooth)
		{
			// ends a running animation, which would snap back to its own target
			mThread = null;
			mRect.left = left;
			mRect.right = right;
			invalidate();
			return;
		}
		int minGap;
		int dl = left - fromLeft;
		int dr = right - fromRight;
		// The edge with the smaller gap moves one pixel per step; the other
		// edge is scaled so both arrive after the same number of steps.
		if (Math.abs(dl) < Math.abs(dr))
			minGap = dl;
		else
			minGap = dr;
		// When one edge does not move, absMin is 0, so the loop never runs and the block after it
		// sets both edges at once.
		final float absMin = Math.abs(minGap);
		final float offMin = minGap / absMin;
		final float gapLeft = dl, gapRight = dr;
		// The larger gap spread over the same step count: dl=10, dr=40 gives minGap=10, absMin=10,
		// offMin=1, offMax=4.
		final float offMax = (gapLeft + gapRight - minGap) / absMin;
		final float gapMinValue = minGap;
		Runnable runnable = new Runnable()
		{
			private float gapMin = gapMinValue;

			@Override
			public void run()
			{
				for (int i = 1; i <= absMin; i++)
				{
					try
					{
						Thread.sleep(1);
					} catch (InterruptedException e)
					{
					}
					// a newer slipTo call replaced this animation
					if (mThread != Thread.currentThread())
						return;
					if (gapMin == gapLeft)
					{
						mRect.left = (int) (mRect.left + offMin);
						// The far edge is computed from its start times i, not stepped, so
						// truncation does not pile up.
						mRect.right = fromRight + (int) (offMax * i);
					} else
					{
						mRect.left = fromLeft + (int) (offMax * i);
						mRect.right = (int) (mRect.right + offMin);
					}

					postInvalidate();
					// Stops stepping once an edge leaves 0..width.
					if (mRect.left < 0 || mRect.right > width)
					{
						AppUtils.log("________________"+"mRect.left="+mRect.left+", mRect.right="+mRect.right);
						break;
					}
				}
				// Snaps to the exact target after int truncation or an early break.
				if (mRect.left != left || mRect.right != right)
				{
					mRect.left = left;
					mRect.right = right;
					postInvalidate();
				}
			}
		};
		// Replacing mThread (or clearing it above) makes any older animation exit on its next step.
		mThread = new Thread(runnable);
		mThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(mRect, mPaint);
	}

	public void setColor(int color)
	{
		mPaint.setColor(color);
	}
}
