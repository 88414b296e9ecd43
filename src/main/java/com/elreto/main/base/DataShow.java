/*
 * Shows short toasts from any thread by posting each one to a handler bound to the main looper.
 */
package com.elreto.main.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示提示信息；可在任意线程调用，Toast 总是在主线程显示。
 */
public class DataShow {
    /**
     * Built at class load with the main looper, so it works whichever thread first calls showTip.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showTip(final Context ctx, final String text) {
        // Posts even when already on the main thread, so the toast always appears after the
        // current message finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showTip(Context ctx, int stringResId) {
        showTip(ctx, ctx.getString(stringResId));
    }
}
