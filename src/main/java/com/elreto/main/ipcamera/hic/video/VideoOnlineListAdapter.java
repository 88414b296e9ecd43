/*
 * Shows a list of camera file records as one text row each, "start - end", with both times
 * formatted by CameraTools.sdfTimeSec. The adapter keeps the caller's list reference rather than a
 * copy, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.elreto.main.ipcamera.hic.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreto.main.ipcamera.base.CameraTools;
import com.velrevia.content.VelreViaDefines;

import java.util.List;

/**
 * 在线录像列表：每行一个录像的开始和结束时间
 */
public class VideoOnlineListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<VelreViaDefines.HI_P2P_FILE_INFO> mList;

    public VideoOnlineListAdapter(Context context, List<VelreViaDefines.HI_P2P_FILE_INFO> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of the platform's simple_list_item_1 layout is a TextView, which is why
            // convertView is cast directly below. Recycled rows are reused without being inflated
            // again.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        VelreViaDefines.HI_P2P_FILE_INFO info = mList.get(position);
        ((TextView) convertView).setText(CameraTools.sdfTimeSec(info.sStartTime.getTimeInMillis())
                + " - " + CameraTools.sdfTimeSec(info.sEndTime.getTimeInMillis()));
        return convertView;
    }
}
