/*
 * Generic JsonApiTask that takes its method and API path from a RequestSpec. It turns the
 * response's data element into an object with Gson, using either a Class or a Type. Callers can
 * add headers, which are merged over the JsonApiTask defaults on each request.
 */
package com.taltevik.b2c.net.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.taltevik.b2c.activity.base.BaseActivity;
import com.taltevik.b2c.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonApiTask extends JsonApiTask {
    private final String url;
    private final Type dataType;
    private final Class dataClass;
    private final String logTag;
    private Map<String, String> extraHeaders = new HashMap<String, String>();

    /**
     * Registers itself with a BaseActivity context through addTask. Exactly one of dataClass and
     * dataType is set, and parseResponse checks dataClass first.
     */
    public GsonApiTask(Context context, RequestSpec requestSpec, Class dataType) {
        super(context, false);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addTask(this);
        }
        super.setRequestMethod(requestSpec.getMethod());
        this.url = requestSpec.getUrl();
        dataClass = dataType;
        this.dataType = null;
        logTag = GsonApiTask.class.getSimpleName() + " " + dataType.getSimpleName();
    }

    public GsonApiTask(Context context, RequestSpec requestSpec, Type dataType) {
        super(context, false);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addTask(this);
        }
        super.setRequestMethod(requestSpec.getMethod());
        this.url = requestSpec.getUrl();
        dataClass = null;
        this.dataType = dataType;
        this.logTag = GsonApiTask.class.getSimpleName() + " type";
    }

    @Override
    public Object parseResponse(String result) {
        Object obj = null;
        // parseData returns null for empty, failed or unsuccessful responses; Gson maps a null
        // element to null, so the listener then gets null.
        JsonElement data = super.parseData(result);
        try {
            if (dataClass != null) {
                obj = new Gson().fromJson(data, dataClass);
            } else {
                obj = new Gson().fromJson(data, dataType);
            }
        } catch (JsonSyntaxException e) {
            // Only JSON syntax mismatches are caught here, and the result is then null.
            Logger.logWarn(logTag, "parse channel flash response, json exception", e);
        }
        return obj;
    }

    public GsonApiTask putHeader(String key, String value) {
        extraHeaders.put(key, value);
        return this;
    }

    public GsonApiTask putHeaders(Map<String, String> map) {
        extraHeaders.putAll(map);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The defaults come from a fresh JsonApiTask map and the extra headers are added
        // afterwards, so an extra header with the same key wins.
        Map<String, String> headers = super.getHeaders();
        headers.putAll(extraHeaders);
        return headers;
    }

    @Override
    public String getApiPath() {
        // The spec's URL is used as the path appended to the base URL in getUrlBuilder.
        return url;
    }
}
