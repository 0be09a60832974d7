/*
 * Downloads a file from a URL on a background thread and saves it under a storage directory,
 * reporting progress through the caller's Handler using the WHAT_ message codes. Bytes are first
 * written to a time-stamped .apk file, which is renamed to the requested name once the stream
 * ends. Progress messages carry no payload, so the receiver reads getTotalMb and getDownloadedMb
 * when they arrive. The downloading flag rejects a second start until the worker's finally block
 * clears it. cancel() only sets a flag, which the worker checks after each buffer is written.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader {
    private static final String logTag = "BaseLib U";
    private Activity activity;
    /**
     * Set before the worker thread starts and cleared in its finally block, so any repeat
     * startDownload in between is ignored.
     */
    private boolean downloading = false;
    private Handler handler;
    private boolean cancelled = false;
    /**
     * Temporary name of the current download; deleteApkFile removes the file of this name.
     */
    public String apkFileName = "";
    private String saveDir = "";
    /**
     * Whole megabytes from integer division: 5,500,000 bytes gives 5,500,000/1024 = 5371, then
     * 5371/1024 = 5.
     */
    private int totalMb = 0;
    private int downloadedMb = 0;

    public ApkDownloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // 创建文件夹
        this.saveDir = getSaveDir();
    }

    /**
     * apkName is the name the file gets only after the stream ends; until then it sits under the
     * timestamp name.
     */
    public final void startDownload(final String downloadUrl, final String apkName) {
        if (this.downloading) {
            return;
        }
        this.downloading = true;
        this.cancelled = false;

        new Thread() {

            @Override
            public final void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Asks for an uncompressed body so the content length matches the bytes
                    // actually read.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();
                    totalMb = length / 1024 / 1024;
                    // Total size is read from getTotalMb rather than sent in the message.
                    handler.sendMessage(handler.obtainMessage(WHAT_DOWNLOAD_LENGTH));
                    is = conn.getInputStream();

                    // 保存为临时文件
                    apkFileName = System.currentTimeMillis() + ".apk";
                    // A timestamp name keeps the partial file apart from the final file name.
                    File apkFile = new File(saveDir, apkFileName);
                    fos = new FileOutputStream(apkFile);

                    int loaded = 0;
                    byte[] buffer = new byte[512];
                    int numread;
                    while (true) {
                        numread = is.read(buffer);
                        loaded = loaded + numread;
                        downloadedMb = loaded / 1024 / 1024;
                        // A progress message is sent for every read, including the final
                        // end-of-stream read.
                        handler.sendMessage(handler.obtainMessage(WHAT_DOWNLOAD_POG));
                        // The end of the stream triggers the rename and the success message; the
                        // loop does not check cancellation on this path.
                        if (numread <= 0) {
                            // 下载完成，改名为目标文件名
                            apkFile.renameTo(new File(saveDir, apkName));
                            handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCC);
                            break;
                        } else {
                            fos.write(buffer, 0, numread);
                        }
                        // Checked only after a chunk is written, so a cancel takes effect at most
                        // one 512-byte buffer later and leaves numread positive.
                        if (cancelled) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                    // A positive numread means the loop was left by cancellation rather than end
                    // of stream, so a completed download is never deleted here.
                    if (cancelled && numread > 0) { //删除未下载完的临时文件
                        deleteApkFile();
                        cancelled = false;
                        handler.sendEmptyMessage(WHAT_DOWNLOAD_CANCEL);
                    }

                } catch (Exception ex) {
                    Log.e(logTag, "beginDownload ex");
                    ExUtils.printThrowableInfo(ex);
                    // The exception message is passed as the Message obj; the partial file is then
                    // closed and removed.
                    handler.sendMessage(handler.obtainMessage(WHAT_DOWNLOAD_EXCEPTION, ex.getMessage()));
                    try { if (fos != null) fos.close(); if (is != null) is.close(); } catch (Exception e) { }
                    deleteApkFile();
                } finally {
                    Log.d(logTag, "download finish");
                    downloading = false;
                }
            }
        }.start();
    }


    /**
     * Message.what codes sent to the Handler; receivers must switch on these values.
     */
    public final static int WHAT_DOWNLOAD_LENGTH = 2;
    public final static int WHAT_DOWNLOAD_POG = 3;
    public final static int WHAT_DOWNLOAD_EXCEPTION = 4;
    public final static int WHAT_DOWNLOAD_SUCC = 5;
    public final static int WHAT_DOWNLOAD_CANCEL = 6;

    public final void cancel() {
        this.cancelled = true;
    }

    public final int getDownloadedMb() {
        return downloadedMb;
    }

    public final int getTotalMb() {
        return totalMb;
    }

    /**
     * Deletes only when the path is a regular file, so a missing file is silently ignored.
     */
    private void deleteApkFile() {
        File apkFile = new File(saveDir, apkFileName);
        if (apkFile.isFile())
            apkFile.delete();
    }

    /**
     * Uses external storage when it is mounted, otherwise the activity's cache directory, both
     * under /gameApk/ plus the product code; missing directories are created.
     */
    public final String getSaveDir() {
        String basePath = "/gameApk/" + AppConfig.getInstance().getProductCode();
        String rootPath;

        // 如果可以用外部，则优先用外部
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory() + basePath;
        } else {
            rootPath = activity.getCacheDir() + basePath;
        }
        File path = new File(rootPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        Log.e("quicksdk", "path:" + rootPath);
        return rootPath;
    }
}
