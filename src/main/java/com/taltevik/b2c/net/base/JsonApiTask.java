/*
 * Base task for the app's JSON API, whose responses carry isSuccess, errorCode, message and data.
 * It builds URLs from the base constants plus a subclass path and attaches device, version, login
 * and area headers; on POST it sends the query parameters as a JSON body. Two parsers read the
 * response: parseData returns the data element, and parseResponse returns the whole object. On
 * errorCode "1" both log the user out; on other failures they may toast the message. Those UI
 * actions are posted to the main thread because parsing runs in the background.
 */
package com.taltevik.b2c.net.base;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltevik.b2c.R;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.constant.AppConstants;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.MainHandler;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;
import com.jdpay.bury.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json服务端接口调用构造类, 返回数据包含 isSuccess、errorCode、message、data 字段 <br/>
 * 如果isSuccess为true, 返回数据; 否则返回 null
 *
 */
public abstract class JsonApiTask extends ApiTask {
    private static final String TAG = JsonApiTask.class.getSimpleName();

    /**
     * When true, failure messages are toasted unless the task was cancelled; the shorter
     * constructors set it to true.
     */
    private boolean showErrorToast;

    /**
     * Defaults to no dialog, with error toasts on.
     */
    public JsonApiTask(Context context) {
        this(context, false);
    }

    public JsonApiTask(Context context, boolean showDialog) {
        this(context, showDialog, true);
    }

    public JsonApiTask(Context context, boolean showDialog, boolean showErrorToast) {
        super(context, showDialog);
        this.showErrorToast = showErrorToast;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        // The path is appended as already encoded, so getApiPath must return a valid encoded path.
        builder.scheme(AppConstants.BASE_URL)
                .encodedAuthority(AppConstants.API_URL)
                .appendEncodedPath(getApiPath());
        return builder;
    }

    @Override
    public Map<String, String> getQueryParams() {
        // Empty by default, so a GET sends no query string and getRequestBody sends {}.
        return new HashMap<String, String>();
    }

    /**
     * Returns the data element only when isSuccess is true, and null otherwise. Malformed JSON, or
     * a missing isSuccess or errorCode field, throws inside the try and is logged, which also
     * gives null.
     */
    protected final JsonElement parseData(String result) {
        JsonElement data = null;
        if (!StringUtils.isEmpty(result)) {
            Gson gson = new Gson();
            try {
                final JsonObject response = gson.fromJson(result, JsonObject.class);
                if (response.get("isSuccess").getAsBoolean()) {
                    data = response.get("data");
                } else if ("1".equals(response.get("errorCode").getAsString())) {
                    LogUtils.i("error code is 1, no login info");
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AccountManager.logout();
                        }
                    });
                } else {
                    if (!isCancelled() && showErrorToast) {
                        MainHandler.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Falls back to the network_error string when the response has no
                                // message.
                                CharSequence message = response.has("message") ? response.get("message").getAsString() : context
                                        .getString(R.string.network_error);
                                Toaster.showText(message);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.logWarn(TAG, "parse response exception", e);
            }
        }
        return data;
    }

    /**
     * Same response rules as parseData, but uses org.json and returns the whole response
     * JSONObject on success. A missing isSuccess throws JSONException and gives null; a missing
     * errorCode only skips the logout branch.
     */
    @Override
    public Object parseResponse(String result) {
        JSONObject json = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                final JSONObject response = new JSONObject(result);
                if (response.getBoolean("isSuccess")) {
                    json = response;
                } else if ("1".equals(response.optString("errorCode", null))) {
                    LogUtils.i("error code is 1, no login info");
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Logs out only if a user is still logged in, so a later failing task
                            // does not log out again.
                            if (AccountManager.isLoggedIn()) {
                                AccountManager.logout();
                            }
                        }
                    });
                } else {
                    if (!isCancelled() && showErrorToast) {
                        MainHandler.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                    // optString gives an empty string when message is missing.
                                    Toaster.showText(response.optString("message"));
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    // 接口路径, 追加到 URL 后
    public abstract String getApiPath();

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so subclasses such as GsonApiTask can add to it freely.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("App-OS", "android");
        headers.put("App-OSVersion", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("App-DeviceId", DeviceUtil.getDeviceId(context));
        headers.put("App-DeviceScreenSize", DisplayUtil.getScreenSize());
        headers.put("App-VersionName", DeviceUtil.getVersionName(context));
        headers.put("App-VersionCode", String.valueOf(DeviceUtil.getVersionCode(context)));
        headers.put("App-Channel", DisplayUtil.getChannel());
        // The token header is sent only for a logged-in user, and the location id only when the
        // product_area setting is non-empty.
        if (AccountManager.isLoggedIn()) {
            headers.put("App-Token", AccountManager.getToken());
        }
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context, "b2c_app_settings");
        String productAreaId = preferenceHelper.getString("product_area", null);
        if (StringUtils.isNotEmpty(productAreaId)) {
            headers.put("App-LocationId", productAreaId);
        }
        return headers;
    }

    @Override
    public Map<String, String> getClientOptions() {
        return new HashMap<String, String>();
    }

    @Override
    public ArrayList<HttpUploadFile> getUploadFiles() {
        return new ArrayList<HttpUploadFile>();
    }

    @Override
    public String getRequestBody() {
        // Sends the query parameters as a flat JSON object; for example, a=1 becomes {"a":"1"}.
        Map<String, String> params = getQueryParams();
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }
}
