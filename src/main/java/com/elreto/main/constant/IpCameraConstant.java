/*
 * Shared IP camera constants: swipe directions for pan-tilt control and the process-wide list of
 * created cameras.
 */
package com.elreto.main.constant;

import com.elreto.main.ipcamera.hic.HicCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpCameraConstant {
    // 滑动方向，用于云台控制
    public enum FLING_TYPE {
        O_UP, O_DOWN, O_LEFT, O_RIGHT
    }

    // 已创建的 VelreVia 摄像头；SDK 回调线程添加，UI 线程遍历
    public static List<HicCamera> CameraList = new CopyOnWriteArrayList<HicCamera>();
}
