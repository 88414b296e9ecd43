/*
 * Actions the prelocation dialog reports to its activity, keyed by zero-based point index.
 */
package com.elreto.main.ipcamera.callback;

public interface PrelocationCallback {
    // 保存当前位置为预置点 index，名称 info
    void onPrelocationEdit(int index, String info);

    // 转到预置点 index
    void onPrelocationAction(int index);
}
