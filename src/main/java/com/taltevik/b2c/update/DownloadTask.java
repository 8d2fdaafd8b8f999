/*
 * Downloads one URL to a local file on its own thread and reports the outcome through a
 * DownloadListener. run opens an HttpURLConnection and checks the Content-Type header list. It
 * then hands the shared connection to download, which streams the body either to the target path
 * or to a .temp sibling. With the temp path, a successful copy is renamed onto the target and a
 * failed one is deleted. One of onSuccess or onFailure is called at the end of run if a listener
 * is still attached, and cancel stops the copy at its next read.
 */
package com.taltevik.b2c.update;

import com.taltevik.b2c.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadTask extends Thread {
    private static final String tag = DownloadTask.class.getSimpleName();

    /**
     * Written by cancel from another thread and read inside the copy loop. volatile keeps the loop
     * from missing the change.
     */
    private volatile boolean cancelled;
    private final String url;
    private final String filePath;
    private final String tempPath;
    private int downloadedBytes;
    private HttpURLConnection connection;
    /**
     * -1 means no progress has been reported yet, so the first chunk reports at once. After that,
     * reports are spaced at least 1000 ms apart.
     */
    private long lastProgressTime = -1;

    private final boolean useTemp;
    /**
     * Assigned only when useTemp is set, so the cleanup in run deletes nothing when the download
     * writes straight to filePath.
     */
    private File file;

    private DownloadListener listener;

    public DownloadTask(String url, String filePath, boolean useTemp) {
        this.url = url;
        this.filePath = filePath;
        this.tempPath = filePath + ".temp";
        this.useTemp = useTemp;
        cancelled = false;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        boolean success = false;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setReadTimeout(600 * 1000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // getHeaderFields sends the request. Nothing is written if the Content-Type list
                // is missing or holds an element equal to text/html, and the run then ends as a
                // failure.
                Map<String, List<String>> header = connection.getHeaderFields();
                if (header != null) {
                    List<String> contentType = header.get("Content-Type");
                    if (contentType != null
                            && !contentType.contains("text/html")) {
                        if (useTemp) {
                            file = new File(tempPath);
                        }
                        success = download();
                        // 将临时文件重命名为目标文件
                        if (success && useTemp) {
                            success = renameFile(file, filePath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logWarn(tag,"download failure",e);
            success = false;
        } finally {
            // Runs on every outcome, including exceptions. The listener field is read here, so
            // calling detachListener before this point skips the callback.
            if (success) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                // 删除临时文件
                if (useTemp && file != null) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

    private String getTargetPath() {
        return this.useTemp ? this.tempPath : this.filePath;
    }

    private static boolean renameFile(File src, String newName) {
        return src.renameTo(new File(newName));
    }

    /**
     * Returns true only for HTTP 200 with the whole body copied. Any other status, or a cancel,
     * returns false. In every case the finally block flushes and closes both streams and
     * disconnects.
     */
    private boolean download() throws IOException {
        boolean success = false;
        InputStream is = null;
        int length;
        int fileSize;
        byte[] buffer;
        FileOutputStream os = null;
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                fileSize = connection.getContentLength();
                is = connection.getInputStream();
                os = new FileOutputStream(getTargetPath());
                buffer = new byte[10240];
                // Cancel is checked after each read and before the write, so at most one
                // 10240-byte buffer is read past the request. The partial file is left for the
                // cleanup in run.
                while ((length = is.read(buffer)) != -1) {
                    if (cancelled) {
                        return false;
                    }
                    downloadedBytes += length;
                    os.write(buffer, 0, length);
                    if (fileSize > 0 && (lastProgressTime == -1
                            || System.currentTimeMillis() - lastProgressTime >= 1000L)) {
                        // The 100L promotes the product to long so large files don't overflow int.
                        // For example, 5120 of 20480 bytes gives 512000 / 20480 = 25. No report is
                        // made when getContentLength returns -1 for an unknown length.
                        listener.onProgress((int) (downloadedBytes * 100L / fileSize));
                        lastProgressTime = System.currentTimeMillis();
                    }
                }
                success = true;
            }
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ignored) {
            }
        }
        return success;
    }

    /**
     * Cancels the copy and clears the listener, so the final callback in run is skipped for the
     * former owner.
     */
    void detachListener() {
        cancel();
        this.listener = null;
    }

    public interface DownloadListener {
		void onSuccess();
		void onProgress(int progress);
		void onFailure();
	}
}
