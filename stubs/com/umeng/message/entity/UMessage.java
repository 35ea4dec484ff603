// Stand-in for the Umeng push SDK (not the real SDK): one pushed message. Built from the push
// payload: {"msg_id":..., "body":{"title":..,"ticker":..,"text":..}, "extra":{"t":..,"i":..}}
// (title, ticker and text are also read from the top level when there is no "body").
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String title;
    public String ticker;
    public String text;
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage() {
    }

    /**
     * Reads only these fields, whereas Umeng's message also carries the after-open action, its URL
     * or activity, and custom content.
     */
    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title");
        ticker = body.optString("ticker");
        text = body.optString("text");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }
}
