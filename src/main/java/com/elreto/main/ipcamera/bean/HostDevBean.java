/*
 * Mutable record of one host: identity and login data set by the constructor, plus status and
 * settings fields filled in later.
 */
package com.elreto.main.ipcamera.bean;

/**
 * iCare 主机信息
 */
public class HostDevBean {
    public String did;
    public String pw;
    public String name;
    public String dev_type;
    public String platForm;
    public int ch = 0;
    // 0 离线, 1 登录中, 2 在线, 3 登录失败
    public volatile int online = 0;
    public int h, s, b, c, fps, bps, envmode;
    public int devstoretime;
    public int ledmode, light1, light2, light3, light4;
    public int power, led_temp;

    /**
     * platForm stays null until setPlatForm is called.
     */
    public HostDevBean(String did, String pw, String name, String devType) {
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = devType;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }
}
