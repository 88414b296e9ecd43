/*
 * Checks a remote version file for new web content and, when it changed, downloads a zip into the
 * app's files directory under camweb and unpacks it there. checkUpdateInfo starts a thread that
 * fetches and parses the version info and compares its update time with the "update" value in
 * data/update.json. A changed or missing record posts DOWN_START to mHandler, which starts the
 * download thread. When the download finishes it posts DOWN_COMPLETE, and the handler unzips the
 * file and deletes the zip. The field info is written by the check thread and read later by the
 * download thread and the handler.
 */
package com.elreto.main.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    // 查询更新的URL
    private static final String QUERY_URL = System.getProperty("update.url", "https://updates.example/CameraWeb/version.xml");

    /* 下载包安装路径 */
    private static String savePath;

    private static final int DOWN_START = 0;
    private static final int DOWN_COMPLETE = 1;
    private Context mContext;
    private VersionInfo info = null;

    public UpdateManager(Context context) {
        if (null != context) {
            this.mContext = context;
            // Everything lives under this folder, including the data/update.json record and the
            // downloaded zip.
            savePath = mContext.getFilesDir().getPath() + "/camweb/";
        }
    }

    public void checkUpdateInfo() {
        new Thread(networkTask).start();
    }

    /**
     * Any parse, network or JSON failure is printed and ends the check, with no download started.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(QUERY_URL);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                try (InputStream in = urlConn.getInputStream()) {
                    info = XMLParserUtil.getUpdateInfo(in);
                } finally {
                    urlConn.disconnect();
                }
                if (info != null) {
                    String updateTime = info.getUpdateTime();
                    JSONObject obj = FileUtil.readJsonFile(savePath + "data/update.json");
                    if (obj != null) {
                        String update = obj.getString("update");
                        // A stored update time that differs from the remote one clears the whole
                        // folder before downloading, so the old unpacked content does not mix with
                        // the new.
                        if (!update.equals(updateTime)) {
                            FileUtil.deleteDirectory(savePath);
                            mHandler.sendEmptyMessage(DOWN_START);
                        }
                    } else {
                        mHandler.sendEmptyMessage(DOWN_START);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 下载更新包的线程
     */
    private Runnable mDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs only after networkTask has set info, since DOWN_START is posted only when
                // info is non-null.
                URL url = new URL(info.getDownloadURL());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                File file = new File(savePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }
                File WebFile = new File(savePath + info.getFileName());
                // The file name comes from the remote info. This check makes sure the target
                // resolves inside savePath before anything is written.
                if (!isInsideDirectory(file, WebFile)) {
                    is.close();
                    throw new IOException("Invalid update file name: " + info.getFileName());
                }
                FileOutputStream fos = new FileOutputStream(WebFile);
                try {
                    byte[] buf = new byte[1024];
                    int numread;
                    // Copies in 1 KB chunks until read returns -1 at end of stream; DOWN_COMPLETE
                    // is sent only after the full copy.
                    while ((numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                    }
                    mHandler.sendEmptyMessage(DOWN_COMPLETE);
                } finally {
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compares canonical paths, so "." and ".." are resolved first. The trailing separator also
     * keeps a sibling such as camweb2 from matching camweb. For example, "a.zip" gives
     * ".../camweb/a.zip", which passes, while "../a.zip" gives ".../a.zip", which fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construct it on a Looper thread such as the main thread. Unzipping then runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始下载
                case DOWN_START:
                    new Thread(mDownloadRunnable).start();
                    break;
                // 下载完成,解压
                case DOWN_COMPLETE:
                    try {
                        // Unpacks into savePath itself, then deletes the zip so only the extracted
                        // content stays.
                        FileUtil.unZip(savePath + info.getFileName(), savePath);
                        FileUtil.deleteFile(savePath + info.getFileName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
