/*
 * Draws a stroked 120-degree arc that rotates while the view is running. start sets the flag and
 * requests a draw. Each onDraw paints the arc at the current angle and, while running, advances it
 * by 8 degrees and schedules the next frame. stop only clears the flag, so the arc freezes after
 * the frame already in progress.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：start后一段笑脸弧线不停转动，stop后停下
 */
public class SmileyLoadingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mRunning;
    private float mStartAngle;

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.rgb(51, 136, 221));
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = mPaint.getStrokeWidth();
        // Insetting by the stroke width keeps the 6-pixel stroke, which is centred on the oval's
        // edge, inside the view bounds.
        mOval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(mOval, mStartAngle, 120, false, mPaint);
        if (mRunning) {
            // The modulo keeps the angle between 0 and 359, so 352 plus 8 wraps to 0.
            mStartAngle = (mStartAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
