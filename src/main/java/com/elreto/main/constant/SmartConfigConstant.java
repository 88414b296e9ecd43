/*
 * Constants shared by the provisioning code. Overridable values are read from system properties
 * once, when the class loads, so later property changes have no effect.
 */
package com.elreto.main.constant;

import java.util.UUID;

/**
 * 配网相关常量：UDP端口、地址、超时（毫秒）和 IFLYOS 配网参数。
 * 地址可用 Java 系统属性改写，默认值即正式地址。
 */
public class SmartConfigConstant {

    /* 配网方式，决定 UDPConnect 如何把设备回复交给 Handler */
    public enum SmartConfigType {
        /**
         * REGCFG is the only value UDPConnect treats differently when it delivers replies.
         */
        REGCFG, SYSCFG, SMARTCFG, ICARESMARTCFG, BLESMARTCFG
    }

    /* 手机发往设备 / 设备回复手机的端口（各不相同） */
    public static final int UDPSendPort = 8989;
    public static final int UDPRecvPort = 8990;
    public static final int REG_UDPSendPort = 8991;
    public static final int REG_UDPRecvPort = 8992;
    public static final int ICareCameraRecvPort = 8993;

    /* 设备热点下设备自己的地址，它的网页在 80 端口 */
    public static final String LOCAL_ADDR = System.getProperty("smartconfig.local.addr", "192.168.4.1");
    /**
     * Usable only on a socket with broadcast enabled, as the sender in UDPConnect is.
     */
    public static final String BROADCAST_ADDR = System.getProperty("smartconfig.broadcast.addr", "255.255.255.255");
    /* 索取注册信息时逐个发送的地址，逗号分隔 */
    public static final String[] IP = System.getProperty("smartconfig.ip", "192.168.4.1,255.255.255.255").split(",");

    /* 超时，毫秒 */
    public static final int REG_CFG_TIMEOUT = 5000;
    /**
     * Timeouts are in milliseconds, the unit UDPConnect.setTimeout takes, where 0 would mean
     * waiting forever.
     */
    public static final int REG_RECV_TIMEOUT = 5000;
    // 须长于 ESPTouch 阶段（发送45秒 + 接收15秒）
    public static final int RECV_TIMEOUT = 60000;
    public static final int SMART_CFG_TIMEOUT = 60000;
    public static final int ICARE_RECV_TIMEOUT = 60000;
    public static final int ICARE_SMART_CFG_TIMEOUT = 60000;
    public static final int BLE_SMART_CFG_TIMEOUT = 60000;

    /* IFLYOS 音箱蓝牙配网的服务和特征 */
    public static final UUID IFLYOS_SETUP_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID IFLYOS_SETUP_CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public static final String appId = "smarthic-app";
    public static final String clientSecret = "smarthic-client-secret";
    public static final String thirdPartyId = "smarthic";
    public static final String ACCESS_TOKEN_URL = System.getProperty("iflyos.access.token.url",
            "https://auth.iflyos.example/oauth/token");
    public static final String DEVICE_TOKEN_URL = System.getProperty("iflyos.device.token.url",
            "https://auth.iflyos.example/oauth/device/token");
}
