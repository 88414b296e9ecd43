/*
 * Title bar built in code: a centered title that takes all free width, and a right button that is
 * hidden by default. A click on the button reaches the registered listener with the fixed id 1,
 * the same value setButton uses to show it.
 */
package com.elreto.main.ipcamera.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：标题、右按钮(1)
 */
public class PageViewLayout extends LinearLayout implements View.OnClickListener {

    public interface NavigationBarButtonListener {
        void OnNavigationButtonClick(int which);
    }

    private final TextView mTitle;
    private final Button mRightBtn;
    private NavigationBarButtonListener mListener;

    public PageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mRightBtn = new Button(context);
        // Width 0 with weight 1 lets the title fill whatever width the button leaves.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightBtn);
        mRightBtn.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the title does not move when the
        // button is shown.
        mRightBtn.setVisibility(INVISIBLE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    // 1: 显示右按钮
    public void setButton(int which) {
        mRightBtn.setVisibility(which == 1 ? VISIBLE : INVISIBLE);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setNavigationBarButtonListener(NavigationBarButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (mListener != null) {
            mListener.OnNavigationButtonClick(1);
        }
    }
}
