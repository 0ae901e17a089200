/*
 * Pulls the last crash record that the device's system stability service keeps for this app and
 * reports it again through the crash uploader. start stores the context and asks a system content
 * provider for authorization, passing a Messenger whose main-thread handler receives the answer.
 * On code 1001 that handler schedules a fetch on the default work thread 500 ms later. The fetch
 * reads a device id and the last error JSON by reflection, saves the JSON once per crash time and
 * type, and passes it to one of three builders for ANR, Java or native reports. The static context
 * set by start is used by the fetch and by the ANR builder, so start must run first.
 */
package com.bytedance.crash.oppo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.GlobalSwitch;
import com.bytedance.crash.entity.Header;
import com.bytedance.crash.general.GeneralInfoManager;
import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.monitor.AppMonitor;
import com.bytedance.crash.monitor.MonitorManager;
import com.bytedance.crash.runtime.DefaultWorkThread;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.crash.upload.UploaderUrl;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance is created eagerly; the auth flag and fetched strings are instance state,
 * while the context is static so the static upload helpers can reach it.
 */
public class OppoCrashMonitor {

    private static String TAG = "OppoCrashMonitor";
    private static final String OPLUS_STABILITY_MANAGER = "com.oplus.stability.OplusStabilityManager";
    private static final String STRING_FUNCTION = "function";
    private static final String STRING_REQUEST = "request";
    private static final String STRING_RESULT = "result";
    private static final String STRING_GET_INSTANCE = "getInstance";
    /**
     * Set only by start; a fetch or ANR upload before start would dereference null, which the
     * surrounding catch blocks turn into a log line.
     */
    private static Context mContext;

    private static OppoCrashMonitor sInstance = new OppoCrashMonitor();

    public static OppoCrashMonitor getInstance() {
        return sInstance;
    }


    /**
     * Written only by the auth handler, which runs on the main looper, and read straight after in
     * the same callback.
     */
    private boolean isAuthSuccess = false;

    /**
     * Both strings start empty and stay empty if reflection fails, because the readers return ""
     * on any exception.
     */
    private String mSystemUniqueId = "";
    private String mLastErrorInfo = "";

    /**
     * Receives the asynchronous auth verdict through the binder that auth puts in the call extras;
     * the handler is bound to the main looper, so the verdict is handled on the main thread.
     */
    private Messenger authMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int retCode = bundle.getInt("result_code");
            // Only 1001 counts as success; a missing key reads as 0 from Bundle.getInt, so an
            // empty reply also marks auth as failed.
            if (retCode == 1001) {
                isAuthSuccess = true;
            } else {
                isAuthSuccess = false;
            }
            System.out.println(TAG + ":handleMessage:" + retCode + " " + isAuthSuccess);
            if (isAuthSuccess) {
                // The fetch does reflection and file I/O, so it is posted to the work thread
                // rather than run on the main thread; after a failed auth nothing is scheduled.
                DefaultWorkThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OppoCrashMonitor.this.getSystemUniqueId();
                    }
                }, 500L);
            }
        }
    });


    /**
     * Keeps the first limit regular files in ascending name order and deletes the rest. The size
     * check counts every directory entry, subdirectories included, while only regular files are
     * sorted and deleted. Example: 12 files with limit 10 sort to indices 0..11, and the loop
     * deletes indices 10 and 11. A null, missing or non-directory argument is a no-op.
     */
    public void keepRecentFiles(File dir, int limit) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length > limit) {

            List<File> fileList = new ArrayList<>();
            for (File file : files) {
                if (file.isFile()) {
                    fileList.add(file);
                }
            }

            // Plain lexicographic name order; names written by the fetch start with the crash
            // time, so order follows time only while the time strings have equal length.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            for (int i = limit; i < fileList.size(); ++i) {
                File f = fileList.get(i);
                FileUtils.deleteFile(f);
            }
        }
    }

    /**
     * Runs only from the auth handler's delayed task. The device id is stored but nothing below
     * reads it; the error info drives the rest. An empty error string ends the method without
     * saving or uploading.
     */
    private void getSystemUniqueId() {
        mSystemUniqueId = getSystemUniqueId(mContext);
        try {
            mLastErrorInfo = getLastErrorInfo(mContext);
            if (!TextUtils.isEmpty(mLastErrorInfo)) {
                JSONObject info = new JSONObject(mLastErrorInfo);


                try {
                    JSONObject crashInfo = info.optJSONObject("crash_info");
                    // Without crash_info there is no crash time, so the record is neither saved
                    // nor uploaded; the upload helpers would return on the same condition.
                    if (crashInfo == null) {
                        return;
                    }
                    long crashTime = crashInfo.optLong("crash_time");
                    String crashType = info.optString("crash_type");
                    System.out.println(TAG + ":crashTime:" + crashTime + " " + crashType);

                    // Saved records go under the app's private files directory in a "manufacturer"
                    // folder, created on first use.
                    File savePath = new File(mContext.getFilesDir(), "manufacturer");
                    if (!savePath.exists()) {
                        savePath.mkdirs();
                    }
                    // The name keys a record by crash time and type. Example: crash_time 123456
                    // and crash_type JAVA give "123456_JAVA_crash.json"; a missing crash_time
                    // reads as 0 from optLong.
                    File savedFile = new File(savePath, crashTime + "" + "_" + crashType + "_" + "crash.json");
                    // This file doubles as the "already reported" marker: returning here leaves
                    // the whole method, so a record seen before is neither rewritten nor uploaded
                    // again.
                    if (savedFile.exists()) {
                        System.out.println(TAG + ":opp_crash_file:exist");
                        return;
                    }
                    // Pruning runs before the new file is written, so with ten files already
                    // present nothing is deleted and the folder briefly holds eleven.
                    keepRecentFiles(savePath, 10);
                    System.out.println(TAG + ":saveLastErrorInfo:" + savedFile.getAbsolutePath());

                    FileUtils.writeFile(savedFile, mLastErrorInfo, false);

                } catch (Throwable e) {
                    // A save failure is only logged; control still falls through to the upload
                    // dispatch below.
                    System.out.println(TAG + ":getLastErrorInfo:" + e);
                }

                // Dispatch compares crash_type case-insensitively, so "anr" and "ANR" both reach
                // uploadAnr; any other value is saved but not uploaded.
                if ("ANR".equalsIgnoreCase(info.optString("crash_type"))) {
                    uploadAnr(info);
                } else if ("JAVA".equalsIgnoreCase(info.optString("crash_type"))) {
                    uploadJava(info);
                } else if ("NATIVE".equalsIgnoreCase(info.optString("crash_type"))) {
                    uploadNative(info);
                }
            }
        } catch (Throwable e) {
            System.out.println(TAG + ":getSystemUniqueId:" + e);
        }
    }

    /**
     * Builds a Java crash payload from the stored record: a header for the crash time and pid, a
     * filters object, crash fields copied from the record and its crash_info, then a single upload
     * with no attachments. Any exception is logged and the report dropped.
     */
    private static void uploadJava(JSONObject info) {
        try {
            AppMonitor monitor = MonitorManager.getAppMonitor();
            JSONObject crashInfo = info.optJSONObject("crash_info");
            if (crashInfo == null) {
                return;
            }
            long crashTime = crashInfo.optLong("crash_time");
            // The pid comes from the top-level record; if absent, optInt yields 0 and the header
            // is built for pid 0.
            Header header = Header.createHeaderWithoutCommon(monitor, crashTime, CrashType.JAVA, info.optInt("pid"));
            JSONObject headerJson = header.getJson();
            JSONObject jsonObject = new JSONObject();
            JSONObject filterJson = new JSONObject();
            JSONUtils.put(jsonObject, "header", headerJson);
            // The filters object is attached before it is filled; the later puts land in the
            // payload because the parent holds a reference to the same JSONObject.
            try {
                jsonObject.put("filters", filterJson);
            } catch (Throwable th) {
            }
            filterJson.put("is_from_oppo", 1);

            // The ABI prefers the record's own value and falls back to the one the header reports
            // for the current device.
            String cpuAbi = "";
            try {
                cpuAbi = info.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJson.optString("cpu_abi");
                }
            } catch (Throwable ignored) {
            }

            try {
                // Runtime bitness and root state describe the device doing the upload, not the
                // stored record.
                JSONUtils.put(filterJson, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(filterJson, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable ignored) {
            }

            if (!TextUtils.isEmpty(cpuAbi)) {
                // Both flags are substring tests. Example: "arm64-v8a" gives is64 true and isX86
                // false; "x86_64" gives both true.
                boolean is64 = cpuAbi.contains("64");
                boolean isX86 = cpuAbi.contains("86");
                JSONUtils.append(filterJson, "is_x86_devices", isX86);
                JSONUtils.append(filterJson, "is_64_devices", is64);
                JSONUtils.append(filterJson, "feature_id", info.optString("feature_id"));
                JSONUtils.put(filterJson, "feature_id", info.optString("feature_id"));
            }
            // isJava 1 with isOOM false marks the report as a plain Java crash for the uploader.
            JSONUtils.put(jsonObject, "isJava", 1);
            JSONUtils.put(jsonObject, "isOOM", false);
            JSONUtils.put(jsonObject, "is_background", crashInfo.opt("is_background"));
            JSONUtils.put(jsonObject, "crash_time", crashTime);
            JSONUtils.put(jsonObject, "has_dump", "true");
            JSONUtils.put(jsonObject, "app_start_time", info.optLong("app_start_time"));
            JSONUtils.put(jsonObject, "process_name", info.optString("process_name"));
            JSONUtils.put(jsonObject, "feature_id", info.optString("feature_id"));
            JSONUtils.put(jsonObject, "data", crashInfo.optString("data"));
            JSONUtils.put(jsonObject, "pid", info.optInt("pid"));
            JSONUtils.put(jsonObject, "crash_thread_name", crashInfo.optString("crash_thread_name"));
            JSONUtils.put(jsonObject, "tid", crashInfo.optString("tid"));

            // Logcat is stored as one string but sent as a one-element array; an empty string adds
            // no logcat key.
            String logcat = crashInfo.optString("logcat");
            if (!TextUtils.isEmpty(logcat)) {
                // 这里是数组
                JSONArray logcatArray = new JSONArray();
                logcatArray.put(logcat);
                jsonObject.put("logcat", logcatArray);
            }
            JSONUtils.put(jsonObject, "jiffy", GeneralInfoManager.getJiffy());

            // The aid is placed in the header JSON before the upload URL is built from
            // header.getJson(), so reports from this path use the aid from GlobalSwitch.
            headerJson.put("aid", GlobalSwitch.getOppoMonitorAid());

            String uploadUrl = UploaderUrl.getUrlByCrashTypeAndHeader(CrashType.JAVA, header.getJson());

            // No attachment files are sent; the whole report travels in the JSON body.
            ArrayList<File> files = new ArrayList<>();
            System.out.println(TAG + ":uploadCrashLogWithAttachment:"+uploadUrl);
            CrashUploader.uploadCrashLogWithAttachment(CrashType.JAVA.getName(), uploadUrl, jsonObject.toString(), files);
        } catch (Throwable e) {
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + e);
        }

    }

    /**
     * Same flow as uploadJava but tagged as a native crash: is_native_crash replaces isJava, both
     * the native stack (data) and the Java stack (java_data) are copied, and no logcat or has_dump
     * field is added.
     */
    private static void uploadNative(JSONObject info) {

        try {
            AppMonitor monitor = MonitorManager.getAppMonitor();
            JSONObject crashInfo = info.optJSONObject("crash_info");
            if (crashInfo == null) {
                return;
            }
            long crashTime = crashInfo.optLong("crash_time");
            System.out.println(TAG + ":uploadNative:" + crashTime);
            // The header is built with the native type, which also selects the native upload URL
            // below.
            Header header = Header.createHeaderWithoutCommon(monitor, crashTime, CrashType.NATIVE, info.optInt("pid"));

            JSONObject headerJson = header.getJson();
            JSONObject jsonObject = new JSONObject();
            JSONObject filterJson = new JSONObject();
            JSONUtils.put(jsonObject, "header", headerJson);
            try {
                jsonObject.put("filters", filterJson);
            } catch (Throwable th) {
            }
            filterJson.put("is_from_oppo", 1);

            String cpuAbi = "";
            try {
                cpuAbi = info.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJson.optString("cpu_abi");
                }
            } catch (Throwable ignored) {
            }

            try {
                JSONUtils.put(filterJson, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(filterJson, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable ignored) {
            }

            if (!TextUtils.isEmpty(cpuAbi)) {
                boolean is64 = cpuAbi.contains("64");
                boolean isX86 = cpuAbi.contains("86");
                JSONUtils.append(filterJson, "is_x86_devices", isX86);
                JSONUtils.append(filterJson, "is_64_devices", is64);
                JSONUtils.put(filterJson, "feature_id", info.optString("feature_id"));
            }

            // is_native_crash 1 marks the report kind in the payload.
            JSONUtils.put(jsonObject, "is_native_crash", 1);
            JSONUtils.put(jsonObject, "crash_time", crashTime);
            JSONUtils.put(jsonObject, "crash_thread_name", crashInfo.optString("crash_thread_name"));
            JSONUtils.put(jsonObject, "tid", crashInfo.optString("tid"));
            JSONUtils.put(jsonObject, "is_background", crashInfo.opt("is_background"));

            JSONUtils.put(jsonObject, "data", crashInfo.optString("data"));
            // optString returns "" when java_data is absent, so the key is always present in the
            // payload.
            JSONUtils.put(jsonObject, "java_data", crashInfo.optString("java_data"));

            JSONUtils.put(jsonObject, "app_start_time", info.optLong("app_start_time"));
            JSONUtils.put(jsonObject, "process_name", info.optString("process_name"));
            JSONUtils.put(jsonObject, "feature_id", info.optString("feature_id"));
            JSONUtils.put(jsonObject, "pid", info.optInt("pid"));

            JSONUtils.put(jsonObject, "jiffy", GeneralInfoManager.getJiffy());

            headerJson.put("aid", GlobalSwitch.getOppoMonitorAid());

            String uploadUrl = UploaderUrl.getUrlByCrashTypeAndHeader(CrashType.NATIVE, header.getJson());

            ArrayList<File> files = new ArrayList<>();

            System.out.println(TAG + ":uploadCrashLogWithAttachment:"+uploadUrl);
            CrashUploader.uploadCrashLogWithAttachment(CrashType.NATIVE.getName(), uploadUrl, jsonObject.toString(), files);
        } catch (Throwable e) {
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + e);
        }
    }

    /**
     * Builds an ANR payload. Unlike the other builders it wraps the main-thread stack in a nested
     * data object and reads the app package from the static context, so start must have stored a
     * context.
     */
    private static void uploadAnr(JSONObject info) {

        try {
            AppMonitor monitor = MonitorManager.getAppMonitor();
            JSONObject crashInfo = info.optJSONObject("crash_info");
            if (crashInfo == null) {
                return;
            }
            long crashTime = crashInfo.optLong("crash_time");
            System.out.println(TAG + ":uploadAnr:" + crashTime);
            Header header = Header.createHeaderWithoutCommon(monitor, crashTime, CrashType.ANR, info.optInt("pid"));
            JSONObject headerJson = header.getJson();
            JSONObject jsonObject = new JSONObject();
            JSONObject filterJson = new JSONObject();
            JSONUtils.put(jsonObject, "header", headerJson);
            try {
                jsonObject.put("filters", filterJson);
            } catch (Throwable th) {
            }
            filterJson.put("is_from_oppo", 1);

            String cpuAbi = "";
            try {
                cpuAbi = info.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJson.optString("cpu_abi");
                }
            } catch (Throwable ignored) {
            }

            // Same ABI substring checks as in the Java builder; here they run before the runtime
            // and root filters, which does not change the resulting keys.
            if (!TextUtils.isEmpty(cpuAbi)) {
                boolean is64 = cpuAbi.contains("64");
                boolean isX86 = cpuAbi.contains("86");
                JSONUtils.append(filterJson, "is_x86_devices", isX86);
                JSONUtils.append(filterJson, "is_64_devices", is64);
                JSONUtils.put(filterJson, "feature_id", info.optString("feature_id"));
            }
            try {
                JSONUtils.put(filterJson, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(filterJson, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable ignored) {
            }
            JSONUtils.put(jsonObject, "is_anr", 1);
            JSONUtils.put(jsonObject, "crash_time", crashTime);
            // has_dump is sent as the string "true", not a boolean, matching the Java builder.
            JSONUtils.put(jsonObject, "has_dump", "true");
            JSONUtils.put(jsonObject, "app_start_time", info.optLong("app_start_time"));
            JSONUtils.put(jsonObject, "process_name", info.optString("process_name"));
            JSONUtils.put(jsonObject, "feature_id", info.optString("feature_id"));
            // all_thread_stacks is copied only when crash_info has it, keeping its original JSON
            // type.
            if (crashInfo.opt("all_thread_stacks") != null) {
                JSONUtils.put(jsonObject, "all_thread_stacks", crashInfo.opt("all_thread_stacks"));
            }
            // data 字段
            JSONObject dataJson = new JSONObject();
            // The stored stack becomes mainStackFromTrace inside a one-thread data object, with
            // fixed flag values alongside it; the object is sent serialized as a string, not as
            // nested JSON.
            JSONUtils.put(dataJson, "thread_number", 1);
            JSONUtils.put(dataJson, "mainStackFromTrace", crashInfo.opt("data"));
            JSONUtils.put(dataJson, "pid", info.optInt("pid"));
            JSONUtils.put(dataJson, "package", mContext.getPackageName());
            JSONUtils.put(dataJson, "invalid", false);
            JSONUtils.put(dataJson, "is_new_stack", 10);
            JSONUtils.put(dataJson, "not_current", 1);
            JSONUtils.put(dataJson, "is_remote_process", 0);
            JSONUtils.put(jsonObject, "is_background", crashInfo.opt("is_background"));
            JSONUtils.put(jsonObject, "data", dataJson.toString());
            String logcat = crashInfo.optString("logcat");
            // optString never returns null, so this branch always runs; a record without logcat
            // sends an array holding one empty string.
            if (logcat != null) {
                // 这里是数组
                JSONArray logcatArray = new JSONArray();
                logcatArray.put(logcat);
                jsonObject.put("logcat", logcatArray);
            }

            JSONUtils.put(jsonObject, "jiffy", GeneralInfoManager.getJiffy());

            // As in the other builders, the aid is set on the header JSON before the URL is
            // derived from the header.
            headerJson.put("aid", GlobalSwitch.getOppoMonitorAid());

            String uploadUrl = UploaderUrl.getUrlByCrashTypeAndHeader(CrashType.ANR, header.getJson());

            ArrayList<File> files = new ArrayList<>();

            System.out.println(TAG + ":uploadCrashLogWithAttachment:"+uploadUrl);
            CrashUploader.uploadCrashLogWithAttachment(CrashType.ANR.getName(), uploadUrl, jsonObject.toString(), files);
        } catch (Throwable e) {
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + e);
        }

    }

    /**
     * Entry point: stores the context for later use, then requests authorization. The request
     * returns quickly; success shows up later in authMessenger, which starts the fetch.
     */
    public void start(Context context) {
        mContext = context;
        System.out.println(TAG + ":start:");
        try {
            // Any throwable from auth is logged here, so a device without the system provider does
            // not crash the caller.
            auth(context, authMessenger, "SYSTEM_STABILITY_CLIENT");
        } catch (Throwable e) {
            System.out.println(TAG + ":start:auth:" + e);
        }
    }


    /**
     * 结果回调数据格式 key="result_code" code=1001 鉴权成功
     *
     * @param component oplus的系统引擎内的组件的名字
     */
    public static void auth(Context context, Messenger callback, String component) {
        // The callback Messenger's binder travels in the extras, which is how the provider can
        // report back asynchronously.
        Bundle extras = new Bundle();
        extras.putBinder("callback", callback.getBinder());
        Uri uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
        try {
            // The provider method is "auth" and the argument is the component name. The code in
            // the direct reply is only logged; the value that sets isAuthSuccess arrives later
            // through the callback.
            Bundle bundle = context.getContentResolver().call(uri, "auth", component, extras);
            if (bundle == null) {
                System.out.println(TAG + ":auth: result is null");
            } else {
                int retCode = bundle.getInt("result_code", -1);
                System.out.println(TAG + ":auth: retCode:" + retCode);
            }
        } catch (RuntimeException e) {
            // Failures that surface as RuntimeException are logged and swallowed; checked
            // exceptions cannot arise from this call.
            Log.e(TAG, "RuntimeException", e);
        }
    }

    /**
     * Calls the stability manager by reflection: gets the instance through a static
     * getInstance(Context), then calls request(Bundle) with the function name under the "function"
     * key. The answer is read from the reply under a key equal to that function name. A missing
     * class or method, a null reply or an absent key all yield "".
     */
    public static String getSystemUniqueId(Context context) {
        String deviceId = "";
        try {
            Class<?> stabilityClass = Class.forName(OPLUS_STABILITY_MANAGER);
            // 获取 getInstance
            Method methodGetInstance = stabilityClass.getMethod(STRING_GET_INSTANCE, Context.class);
            // 反射调用的前期准备 设置可访问
            methodGetInstance.setAccessible(true);
            // The null receiver works because getInstance is invoked as a static method; if it is
            // not static, invoke throws and the catch returns "".
            Object stabilityManager = methodGetInstance.invoke(null, context);

            // 准备 request
            Method methodRequest = stabilityClass.getMethod(STRING_REQUEST, Bundle.class);
            // 反射调用的前期准备 设置可访问
            methodRequest.setAccessible(true);
            // 反射调用方法 获取返回结果
            Bundle bundleOut = new Bundle();
            // The request bundle carries only the function name, so this one request method serves
            // both the id and the error-info lookups.
            bundleOut.putString(STRING_FUNCTION, "getSystemUniqueId");
            Bundle bundle = (Bundle) methodRequest.invoke(stabilityManager, bundleOut);
            // 解析返回结果
            if (bundle == null) {
                Log.d(TAG, "result is null");
            } else {
                // The result code is only logged; the id is read whatever the code is.
                int retCode = bundle.getInt(STRING_RESULT, -1);
                System.out.println(TAG + ":retCode = " + retCode);
                deviceId = bundle.getString("getSystemUniqueId", "");
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return deviceId;
    }

    /**
     * Same reflective request as the id lookup with a different function name. The returned string
     * is the JSON record the fetch parses; "" means no record or a failed call.
     */
    public static String getLastErrorInfo(Context context) {
        String outString = "";
        try {
            Class<?> stabilityClass = Class.forName(OPLUS_STABILITY_MANAGER);
            // 获取 getInstance
            Method methodGetInstance = stabilityClass.getMethod(STRING_GET_INSTANCE, Context.class);
            // 反射调用的前期准备 设置可访问
            methodGetInstance.setAccessible(true);
            Object stabilityManager = methodGetInstance.invoke(null, context);

            // 准备 request
            Method methodRequest = stabilityClass.getMethod(STRING_REQUEST, Bundle.class);
            // 反射调用的前期准备 设置可访问
            methodRequest.setAccessible(true);
            // 反射调用方法 获取返回结果
            Bundle bundleOut = new Bundle();
            bundleOut.putString(STRING_FUNCTION, "getLastErrorInfo");
            Bundle bundle = (Bundle) methodRequest.invoke(stabilityManager, bundleOut);
            // 解析返回结果
            if (bundle == null) {
                System.out.println(TAG + ":result is null  ");
            } else {
                int retCode = bundle.getInt(STRING_RESULT, -1);
                System.out.println(TAG + ":retCode = " + retCode);
                // Defaults to "" when the key is absent, which makes the fetch stop before
                // parsing.
                outString = bundle.getString("getLastErrorInfo", "");
            }

        } catch (Exception e) {
            System.out.println(TAG + "getLastErrorInfo  " + e);
        }
        return outString;
    }
}
