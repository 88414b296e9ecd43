/*
 * Keeps one process-wide list of HostDevBean hosts, with a lookup by did and a public counter that
 * any class can read or change.
 */
package com.elreto.main.ipcamera.icare;

import android.annotation.SuppressLint;

import com.elreto.main.ipcamera.bean.HostDevBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ICareCamera {
    public static List<HostDevBean> mHostDatas = new ArrayList<HostDevBean>();

    /**
     * Scans mHostDatas in order, skips null entries and returns the first host whose did equals
     * the argument, or null when none matches.
     */
    public static HostDevBean getHost(String did) {
        HostDevBean host = null;
        for (HostDevBean h : mHostDatas) {
            if (h != null && h.did.equals(did)) {
                host = h;
                break;
            }
        }
        return host;
    }

    public static int listchange = 0;
}
