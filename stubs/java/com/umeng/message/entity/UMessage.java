// Stand-in for the Umeng push SDK (not served): a push message read from its JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        custom = (body != null ? body : json).optString("custom");
    }
}
