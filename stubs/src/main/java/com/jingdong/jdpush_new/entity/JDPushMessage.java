// Stand-in for the JD push SDK message entity (com.jingdong.jdpush_new.entity.JDPushMessage):
// the push message is a JSON object whose "msg" field holds the app's payload (a JSON text or object).
package com.jingdong.jdpush_new.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class JDPushMessage {
    private String msg = "";

    /**
     * 解析推送消息; 不是JSON时 msg 为空串.
     */
    public static JDPushMessage parseJson(String json) {
        JDPushMessage message = new JDPushMessage();
        if (json != null) {
            try {
                message.msg = new JSONObject(json).optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    public String getMsg() {
        return msg;
    }
}
