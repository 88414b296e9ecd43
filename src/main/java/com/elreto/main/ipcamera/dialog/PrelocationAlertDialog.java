/*
 * Builds a dialog of preset buttons from the id arrays given to initAction, labelling each button
 * with its saved name or its one-based number. A tap closes the dialog and asks the activity to
 * move to that point. A long press opens a name prompt whose OK closes both dialogs and asks the
 * activity to store the point. The callbacks reach the activity only if it implements
 * PrelocationCallback.
 */
package com.elreto.main.ipcamera.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elreto.main.ipcamera.callback.PrelocationCallback;
import com.sdaj.smarthic.app.R;

import java.util.HashMap;

/**
 * 预置点对话框：六个点位，点击转到该点位，长按为该点位命名（保存当前位置）。
 * 已设置的点位显示其名称并处于选中状态。
 */
public class PrelocationAlertDialog implements View.OnClickListener, View.OnLongClickListener {
    private final Activity mActivity;
    private Integer[] mButtonIds;
    private Integer[] mIconIds;
    private AlertDialog mDialog;

    public PrelocationAlertDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before showAlertDialog; iconIds must have at least as many entries as buttonIds.
     */
    public void initAction(Integer[] buttonIds, Integer[] iconIds) {
        mButtonIds = buttonIds;
        mIconIds = iconIds;
    }

    public void showAlertDialog(HashMap<String, String> locResults) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_prelocation, null);
        for (int i = 0; i < mButtonIds.length; i++) {
            Button btn = (Button) view.findViewById(mButtonIds[i]);
            // Names are keyed by the zero-based index as a decimal string; for example, key "2"
            // labels the third button.
            String name = locResults.get(String.valueOf(i));
            btn.setCompoundDrawablesWithIntrinsicBounds(mIconIds[i], 0, 0, 0);
            btn.setText(name != null ? name : String.valueOf(i + 1));
            btn.setSelected(name != null);
            // The tag carries the zero-based index back to onClick and onLongClick.
            btn.setTag(i);
            btn.setOnClickListener(this);
            btn.setOnLongClickListener(this);
        }
        // Dismissing the previous dialog keeps only one on screen when the dialog is shown again.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mActivity).setView(view).create();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        if (mActivity instanceof PrelocationCallback) {
            ((PrelocationCallback) mActivity).onPrelocationAction((Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int index = (Integer) v.getTag();
        final EditText name = new EditText(mActivity);
        new AlertDialog.Builder(mActivity).setTitle(String.valueOf(index + 1)).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                        if (mActivity instanceof PrelocationCallback) {
                            ((PrelocationCallback) mActivity).onPrelocationEdit(index,
                                    name.getText().toString());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
        // Consuming the long press keeps onClick from firing as well.
        return true;
    }
}
