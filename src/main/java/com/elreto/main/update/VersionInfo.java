/*
 * Holds the three text fields that XMLParserUtil fills from the update descriptor. Each field
 * stays null when the document lacks its element.
 */
package com.elreto.main.update;

/**
 * 服务器上 version.xml 描述的网页包: 更新时间、下载地址、文件名
 */
public class VersionInfo {
    private String mUpdateTime;
    private String mDownloadURL;
    private String mFileName;

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getDownloadURL() {
        return mDownloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        mDownloadURL = downloadURL;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
}
