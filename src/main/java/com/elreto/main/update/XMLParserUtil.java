/*
 * Parses the update descriptor with a pull parser into a VersionInfo. The first start tag,
 * whatever its name, creates the object. Later tags named updateTime, downloadURL or fileName fill
 * its fields, and any other tag is ignored. Malformed or truncated XML yields null, while stream
 * read errors propagate as IOException.
 */
package com.elreto.main.update;

import android.util.Xml;

import com.elreto.main.log.SmartLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 version.xml:
 * &lt;version&gt;&lt;updateTime/&gt;&lt;downloadURL/&gt;&lt;fileName/&gt;&lt;/version&gt;
 */
public class XMLParserUtil {
    private static final String TAG = "XMLParserUtil";

    /**
     * @return 版本信息, 文档无法解析时返回 null
     */
    public static VersionInfo getUpdateInfo(InputStream is) throws IOException {
        VersionInfo info = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // Any root name is accepted, and a document containing no element at all
                    // returns null.
                    if (info == null) {
                        // 根节点
                        info = new VersionInfo();
                    } else if ("updateTime".equals(name)) {
                        // nextText consumes the text up to the matching end tag. A nested element
                        // inside one of these tags therefore raises the parse exception and the
                        // whole result becomes null.
                        info.setUpdateTime(parser.nextText().trim());
                    } else if ("downloadURL".equals(name)) {
                        info.setDownloadURL(parser.nextText().trim());
                    } else if ("fileName".equals(name)) {
                        info.setFileName(parser.nextText().trim());
                    }
                }
                type = parser.next();
            }
            if (parser.getDepth() != 0) {
                // 文档不完整 (如下载中断)
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        } catch (XmlPullParserException e) {
            SmartLog.loge(TAG, "version.xml parse error: " + e.getMessage());
            return null;
        }
        return info;
    }
}
