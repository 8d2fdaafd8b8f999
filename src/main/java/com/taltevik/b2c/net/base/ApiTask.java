/*
 * Runs one HTTP request on a background thread and hands the parsed result to a listener on the UI
 * thread. Subclasses supply the URL, query parameters, body, headers, client options and upload
 * files. doInBackground picks GET, JSON POST or multipart upload from the request method code,
 * then passes the raw response text, or null on failure, to the subclass's parseResponse. A failed
 * attempt calls retry, which re-runs the same method nested up to three more times; the nested
 * attempts share retryCount and retryResult. An optional loading dialog is shown before the
 * request and dismissed once the result arrives.
 */
package com.taltevik.b2c.net.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StreamUtil;
import com.taltevik.b2c.view.LoadingDialog;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Json Api 异步网络请求处理类, 异常时最多重试三次
 *
 */
public abstract class ApiTask extends ExecutorTask {
    private static final String TAG = ApiTask.class.getSimpleName();

    /**
     * 结果码
     */
    public int resultCode = 0;

    // 0: GET, 1: POST, 2: 上传文件
    private int requestMethod = 1;

    /**
     * Only decides whether onPreExecute shows the dialog, so setShowDialog must be called before
     * the task starts to have any effect.
     */
    private boolean showDialog;

    /**
     * Receives the parsed result in onPostExecute; when null the result is simply dropped.
     */
    private ResultListener listener;

    private ProgressListener progressListener;

    /**
     * Running byte total over every file this task sends, published as progress; it is not reset
     * between files.
     */
    private int uploadedBytes;

    /**
     * Counts nested retries; retry stops once the count reaches three and then resets it to 0.
     */
    private int retryCount;

    /**
     * Response text of the innermost retry, or null when retries ran out or the task was
     * cancelled; each perform method copies it into its own result after calling retry.
     */
    private String retryResult;

    protected Context context;

    /**
     * Set to null after the first dismissal, so a task shows its dialog at most once.
     */
    private ProgressDialog progressDialog;

    private boolean enabledFlag;

    /**
     * If dialog creation fails it is only logged, and progressDialog stays null, so onPreExecute
     * and onPostExecute skip the dialog.
     */
    public ApiTask(Context context, boolean showDialog) {
        this.context = context;
        retryCount = 0;
        this.showDialog = showDialog;
        try {
            // 创建旋转进度框
            progressDialog = new LoadingDialog(context);
            // The back key may cancel the dialog, but touches outside it do not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Logger.logWarn(TAG, "show progress dialog exception", e);
        }
    }


    public ApiTask setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
        return this;
    }

    public ApiTask setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public ApiTask setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public ApiTask setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract Uri.Builder getUrlBuilder();

    // GET 请求时，添加到URL后的查询字符串参数
    public abstract Map<String, String> getQueryParams();

    // POST 请求时，放到 request body 中的参数
    public abstract String getRequestBody();

    public abstract ArrayList<HttpUploadFile> getUploadFiles();

    /**
     * 解析请求到的 result 字符串
     *
     * @param result 请求返回的字符串, 请求失败时为 null
     * @return 解析完的返回结果
     */
    public abstract Object parseResponse(String result);

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getClientOptions();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only while the context's activity is not finishing; this check casts
        // the context to Activity.
        if (context != null && progressDialog != null && showDialog && !((Activity) context).isFinishing())
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.logWarn(TAG, e.getMessage(), e);
            }
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object ret = null;
        // Codes are 0 for GET, 1 for POST and 2 for multipart upload, and any other value falls
        // back to GET. The raw text, which is null on failure, always goes through parseResponse,
        // so the subclass decides the final result.
        switch (getRequestMethod()) {
            case 0: // GET
                ret = parseResponse(performGet());
                break;
            case 1: // POST
                ret = parseResponse(performPost());
                break;
            case 2: // 上传文件
                ret = parseResponse(performUpload());
                break;
            default:
                ret = parseResponse(performGet());
                break;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Dismiss errors are logged, and the field is cleared either way.
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.logWarn(TAG, e.getMessage(), e);
            } finally {
                progressDialog = null;
            }
        // Runs on the UI thread after parsing, so the listener may touch views.
        if (listener != null) {
            listener.onResult(this, result);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the running uploadedBytes total published by performUpload.
        if (progressListener != null)
            progressListener.onProgress(this, (Integer) values[0]);
    }

    /**
     * Starts through ExecutorTask.startTask with no params and returns this, so it can end a chain
     * of setters.
     */
    public ApiTask start() {
        startTask();
        return this;
    }

    /**
     * Appends each query parameter to the builder and adds the subclass headers, then returns the
     * body only on HTTP 200. Other statuses set resultCode to -1 and return null without retrying.
     * Exceptions also set -1 and return whatever the retry chain produced.
     */
    private String performGet() {
        String result = null;
        try {
            Uri.Builder builder = getUrlBuilder();
            Map<String, String> queryParams = getQueryParams();
            for (String paramName : queryParams.keySet()) {
                builder.appendQueryParameter(paramName, queryParams.get(paramName));
            }
            String url = builder.build().toString();
            Logger.logVerbose(TAG, "doGet(), url is " + url);
            HttpGet httpRequest = new HttpGet(url);
            Map<String, String> headers = getHeaders();
            for (String key : headers.keySet()) {
                httpRequest.addHeader(key, headers.get(key));
            }
            HttpResponse localHttpResponse = createHttpClient().execute(httpRequest);
            int statusCode = localHttpResponse.getStatusLine().getStatusCode();
            Logger.logVerbose(TAG, "doGet(), status code is " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                resultCode = 0;
                result = StreamUtil.readResponse(localHttpResponse);
            } else
                resultCode = -1;
            Logger.logVerbose(TAG, "doGet(), result is " + result);
        } catch (Exception e) {
            resultCode = -1;
            Logger.logVerbose(TAG, "doGet(), exception", e);
            retry();
            result = retryResult;
        }
        return result;
    }

    /**
     * post提交数据
     */
    private String performPost() {
        // Posts getRequestBody as UTF-8 JSON to the URL without query parameters; status and retry
        // handling match performGet.
        String result = null;
        try {
            String url = getUrlBuilder().build().toString();
            Logger.logVerbose(TAG, "doPost(), url is " + url);
            HttpPost httpRequest = new HttpPost(url);
            Map<String, String> headers = getHeaders();
            for (String key : headers.keySet()) {
                httpRequest.addHeader(key, headers.get(key));
            }
            // setHeader replaces any Content-Type added by getHeaders, so the body is always
            // labelled as JSON.
            httpRequest.setHeader("Content-Type", "application/json; charset=utf-8");
            httpRequest.setEntity(new StringEntity(getRequestBody(), HTTP.UTF_8));
            HttpResponse localHttpResponse = createHttpClient().execute(httpRequest);
            int statusCode = localHttpResponse.getStatusLine().getStatusCode();
            Logger.logVerbose(TAG, "doPost(), status code is " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                resultCode = 0;
                result = StreamUtil.readResponse(localHttpResponse);
            } else
                resultCode = -1;
            Logger.logVerbose(TAG, "doPost(), result is " + result);
        } catch (Exception e) {
            Logger.logVerbose(TAG, "doPost(), exception", e);
            resultCode = -1;
            retry();
            result = retryResult;
        }
        return result;
    }

    /**
     * Sends every upload file as one multipart/form-data POST over HttpURLConnection, with the
     * boundary "*****". resultCode becomes 0 on HTTP 200, -4 on other statuses or on most
     * exceptions, and -2 on ConnectTimeoutException; both exception paths retry.
     */
    private String performUpload() {
        String result = null;
        Logger.logVerbose(TAG, "doPostForUploadFile  actionUrl = " + getUrlBuilder().build().toString());
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream input = null;
        try {
            URL url = new URL(getUrlBuilder().build().toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // The user agent is the system http.agent plus the app's agent, matching the default
            // in createHttpClient.
            conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + " "
                    + B2CApplication.getUserAgent());
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + "*****");
            Map<String, String> headers = getHeaders();
            // Subclass headers are set last, so they override the defaults set above.
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            dos = new DataOutputStream(conn.getOutputStream());
            ArrayList<HttpUploadFile> files = getUploadFiles();
            // Each part is: --*****, the Content-Disposition and Content-Type lines, a blank line,
            // the file bytes, then CRLF. With no files, only the closing boundary is sent.
            if (files != null && files.size() > 0) {
                for (HttpUploadFile f : files) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Content-Disposition: form-data;name=\"").append(f.getParameterName()).append("\";")
                            .append("filename=\"").append(f.getName()).append("\"\r\n");
                    sb.append("Content-Type: ").append(f.getContentType()).append("\r\n\r\n");
                    dos.write(("--" + "*****" + "\r\n" + sb.toString()).getBytes());
                    // Each HttpUploadFile is opened directly as a FileInputStream and is closed in
                    // finally even if writing fails.
                    FileInputStream is = new FileInputStream(f);
                    if (is != null) {
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                uploadedBytes += len;
                                // Progress is published per chunk of up to 1024 bytes; for
                                // example, a 2500-byte first file publishes 1024, 2048, then 2500.
                                publishProgress(uploadedBytes);
                                dos.write(buffer, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                    }
                    dos.write("\r\n".getBytes());
                }
            }
            // The closing boundary carries a trailing -- to end the multipart body.
            dos.write(("--" + "*****" + "--" + "\r\n").getBytes());
            dos.flush();

            int res = conn.getResponseCode();
            Logger.logInfo(TAG, "conn.getResponseCode()" + res);
            if (res == 200) {
                input = conn.getInputStream();
                StringBuilder sb1 = new StringBuilder();
                InputStreamReader isr = new InputStreamReader(input, "utf-8");
                int ss;
                // Reads the response one char at a time as UTF-8 until the end of the stream.
                while ((ss = isr.read()) != -1) {
                    sb1.append((char) ss);
                }
                dos.close();
                conn.disconnect();
                resultCode = 0;
                result = sb1.toString();
            } else
                resultCode = -4;
        } catch (ConnectTimeoutException e) {
            resultCode = -2;
            retry();
            result = retryResult;
        } catch (Exception e) {
            resultCode = -4;
            e.printStackTrace();
            retry();
            result = retryResult;
        } finally {
            // Releases the streams and the connection on every path, including after a nested
            // retry.
            closeQuietly(input);
            closeQuietly(dos);
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Ignores null and only logs close failures, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {
            Logger.logWarn(TAG, "close stream exception", e);
        }
    }

    /**
     * Re-runs the request with the current method, and that method calls retry again if it fails,
     * so the extra attempts nest. Trace: the first failure makes retryCount 1, then 2, then 3. A
     * fourth failure finds 3 < 3 false, resets the count to 0 and leaves retryResult null, which
     * each level then returns. Cancellation also stops retrying. Here 1 selects POST, 2 selects
     * upload and anything else selects GET.
     */
    private void retry() {
        retryResult = null;
        if (!isCancelled() && retryCount++ < 3)
            retryResult = getRequestMethod() == 1 ? performPost()
                    : getRequestMethod() == 2 ? performUpload() : performGet();
        else
            retryCount = 0;
    }

    /**
     * Builds a throwaway DefaultHttpClient only for its default params and scheme registry. It
     * sets 30-second connect and read timeouts and the user agent on those params. It then returns
     * a new client on a ThreadSafeClientConnManager that shares the same params.
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        ClientConnectionManager manager = httpClient.getConnectionManager();
        Map<String, String> clientOptions = getClientOptions();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);// 连接时间
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);// 数据传输时间
        // add header user agent
        String value = new StringBuffer().append(System.getProperty("http.agent")).append(" ")
                .append(B2CApplication.getUserAgent()).toString();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, value);

        // The Android release is URL-encoded and each + becomes %20; for example, a release "4.4
        // W" becomes "4.4%20W".
        String version = Build.VERSION.RELEASE;
        if (version != null) {
            try {
                version = URLEncoder.encode(version, "UTF-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // A userAgent client option replaces the default agent, with each OSVer in it swapped for
        // the encoded release.
        if (clientOptions.get("userAgent") != null) {
            String userAgent = clientOptions.get("userAgent").replace("OSVer", version);
            HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
        }
        HttpParams params = httpClient.getParams();
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                manager.getSchemeRegistry()), params);

        return client;
    }

    /**
     * Called once per finished task on the UI thread, with the task itself so callers can read
     * resultCode.
     */
    public static interface ResultListener {
        void onResult(ApiTask task, Object data);
    }

    /**
     * Receives the running uploaded byte total from onProgressUpdate.
     */
    interface ProgressListener {
        void onProgress(ApiTask task, int bytes);
    }
}
