/*
 * Bare View with only the inflation constructor, so its layout attributes decide everything it
 * shows.
 */
package com.elreto.main.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音聆听指示（占位：布局给它一个底色）。
 */
public class MonIndicator extends View {
    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
