package com.elreto.main.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音聆听指示：几根随时间起伏的竖条。
 */
public class MonIndicator extends View {
    private static final int BARS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff33b5e5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / (BARS * 2f);
        long t = System.currentTimeMillis() / 120;
        for (int i = 0; i < BARS; i++) {
            float h = getHeight() * (0.3f + 0.7f * (((t + i * 3) % 7) / 6f));
            canvas.drawRect(w * (2 * i), getHeight() - h, w * (2 * i + 1), getHeight(), mPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(120);
        }
    }
}
