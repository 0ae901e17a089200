/*
 * Parses one page message into its function name, params and callback id. It also builds the
 * javascript: URL that delivers a native message back to the page. response wraps a code and data
 * into a "callback" message with the same func and callback id, and hands it to the owning
 * JsBridgeModule to load on the main thread.
 */
package com.bytedance.bdturing.methods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from the verification page: {"func": name, "params": {...}, "callback_id": id}. The
 * native side answers it, or calls the page itself, with a JSON message handed to the page's
 * window.bdturing_bridge_on_message.
 */
public class JsCallParser {
    private final JsBridgeModule mModule;
    private final String mFunc;
    private final JSONObject mParams;
    private final String mCallbackId;

    JsCallParser(JsBridgeModule module, String message) throws JSONException {
        JSONObject call = new JSONObject(message);
        mModule = module;
        // func is required, and without it getString throws so JsBridgeModule drops the call.
        // params and callback_id are optional and default to an empty object and an empty string.
        mFunc = call.getString("func");
        JSONObject params = call.optJSONObject("params");
        mParams = params != null ? params : new JSONObject();
        mCallbackId = call.optString("callback_id");
    }

    String getFunc() {
        return mFunc;
    }

    JSONObject getParams() {
        return mParams;
    }

    /** Answers this call with a code and data. */
    public void response(int code, JSONObject data) {
        mModule.callJsCode(parseNativeCallJs(code, mFunc, "callback", data, mCallbackId));
    }

    /** The script that hands the page a message of msgType ("call" or "callback") for func. */
    public static String parseNativeCallJs(int code, String func, String msgType, JSONObject data, String callbackId) {
        JSONObject message = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
            params.put("data", data);
            message.put("__msg_type", msgType);
            message.put("__callback_id", callbackId);
            message.put("func", func);
            message.put("__params", params);
        } catch (JSONException ignored) {
        }
        // The guard makes the script do nothing on a page that has not defined the receiver. The
        // message is inlined as JSON text.
        return "javascript:window.bdturing_bridge_on_message && window.bdturing_bridge_on_message(" + message + ")";
    }
}
