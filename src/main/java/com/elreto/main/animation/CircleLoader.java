package com.elreto.main.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 连接中的转圈指示。
 */
public class CircleLoader extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mOval.set(6, 6, getWidth() - 6, getHeight() - 6);
        float start = (System.currentTimeMillis() / 4) % 360;
        canvas.drawArc(mOval, start, 270, false, mPaint);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
