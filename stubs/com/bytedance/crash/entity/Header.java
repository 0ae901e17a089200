// Stand-in for the crash SDK's report header (com.bytedance.crash.entity.Header), absent from the
// tree: the device and crash fields a report opens with.
package com.bytedance.crash.entity;

import android.os.Build;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.monitor.AppMonitor;
import com.bytedance.crash.util.JSONUtils;

import org.json.JSONObject;

public class Header {
    private final JSONObject mJson = new JSONObject();

    public static Header createHeaderWithoutCommon(AppMonitor monitor, long crashTime, CrashType type, int pid) {
        Header header = new Header();
        JSONObject json = header.mJson;
        JSONUtils.put(json, "crash_time", crashTime);
        JSONUtils.put(json, "crash_type", type.getName());
        JSONUtils.put(json, "pid", pid);
        JSONUtils.put(json, "os", "Android");
        JSONUtils.put(json, "os_version", Build.VERSION.RELEASE);
        JSONUtils.put(json, "os_api", Build.VERSION.SDK_INT);
        JSONUtils.put(json, "device_model", Build.MODEL);
        JSONUtils.put(json, "device_brand", Build.BRAND);
        JSONUtils.put(json, "cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        return header;
    }

    public JSONObject getJson() {
        return mJson;
    }
}
