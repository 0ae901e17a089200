/*
 * Declares the host-supplied values. getRequestHeaderTag returns a raw Map, and onEventDepend
 * receives each event name with its JSON parameters.
 */
package com.bytedance.badger.collect.impl.interfaces;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the host SDK tells the collect module: device id, monitor sample rate, the header tag added
 * to each request, and where monitor events go.
 */
public interface ICommonConfig {
    String getDeviceId();

    int getSampleRate();

    Map getRequestHeaderTag();

    void onEventDepend(String eventName, JSONObject params);
}
