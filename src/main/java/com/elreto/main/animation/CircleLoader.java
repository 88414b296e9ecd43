/*
 * Bare View that draws nothing itself, so only layout attributes such as its background make it
 * visible.
 */
package com.elreto.main.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 连接中的指示（占位：布局给它一个底色）。
 */
public class CircleLoader extends View {
    public CircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
