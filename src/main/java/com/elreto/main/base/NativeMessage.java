/*
 * Immutable carrier posted on the default EventBus; NativeCamera1Activity.onPictureSaved fills it
 * with a saved picture's file name.
 */
package com.elreto.main.base;

/**
 * 原生界面通过 EventBus 发给插件的消息，拍照时为图片相对 SDCARD_DIR 的路径
 */
public class NativeMessage {
    private String content;

    public NativeMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "NativeMessage{content='" + content + "'}";
    }
}
