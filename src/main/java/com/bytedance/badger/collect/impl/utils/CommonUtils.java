/*
 * Gathers Android helpers for permission checks, query strings, reading the secure Android ID and
 * one-shot HTTP calls. The http method can send its request over a given Network, which routes it
 * through a chosen transport, and turns the reply into a TTResponse, using parseResponseHeaders to
 * flatten the reply headers. The Android ID read goes through getSettingsSecureString, which lets
 * a hook object intercept Settings.Secure.getString before the real call runs.
 */
package com.bytedance.badger.collect.impl.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Network;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.RangersHttpException;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Upper bound, in bytes, on the Content-Length a 200 reply may declare before http drops its
     * body.
     */
    private static final int LENGTH_MAX = 10240;

    /**
     * Keeps one value per header: for a key with several values each put overwrites the one
     * before, so {X=[a,b]} yields X=b. The status line, which HttpURLConnection reports under a
     * null key, is skipped by the empty-key check, and null or empty input gives an empty map.
     */
    public static Map<String, String> parseResponseHeaders(Map<String, List<String>> headers) {
        Map<String, String> parsedHeaders = new HashMap<>();
        if(headers != null && !headers.isEmpty()) {
            for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
                for(int i = 0; i < entry.getValue().size(); i++) {
                    if(!TextUtils.isEmpty(entry.getKey())) {
                        parsedHeaders.put(entry.getKey(), entry.getValue().get(i));
                    }
                }
            }
        }
        return parsedHeaders;
    }

    /**
     * Returns true only when the permission is granted; a null context or any exception from
     * checkSelfPermission gives false.
     */
    public static boolean hasPermission(Context context, final String permission) {
        if (context == null) {
            return false;
        }

        try {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order and without
     * encoding, so {a=1, b=2} iterated in that order gives a=1&b=2; null or empty input gives an
     * empty string.
     */
    public static String map2QueryString(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(e.getKey()).append("=").append(e.getValue());
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public static String getSecureAndroidId(Context context) {
        try {
            String androidID = getSettingsSecureString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidID;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends one request and returns a TTResponse unless a RangersHttpException escapes. A 200
     * reply whose declared length is under LENGTH_MAX is parsed as JSON, gains httpCode and
     * Set-Cookie fields and becomes the data. Other status codes keep the response message as
     * data, and a 200 reply at or above the limit leaves result null, so TTResponse.failed() is
     * returned.
     */
    public static TTResponse http(Network network, String method, String url, Map<String, String> headers, byte[] body) throws Exception {
        // KLog.isDebug() is a constant false in KLog, so this header logging does not run as the
        // code stands.
        if (KLog.isDebug()) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())
                            && !TextUtils.isEmpty(entry.getValue())) {
                        KLog.d("[wifi_to_cellular_network] ", "http headers key:" + entry.getKey() + " value:" + entry.getValue());
                    }
                }
            }
        }
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        BufferedReader bis = null;
        TTResponse result = null;
        try {
            URL url1 = new URL(url);
            // With a Network, the socket goes out over that network whatever the process default
            // is; without one, the default route is used.
            if (network != null) {
                connection = (HttpURLConnection) network.openConnection(url1);
                KLog.d("[wifi_to_cellular_network] ", "强切# 原生http接口链接创建成功 " + connection);
            } else {
                connection = (HttpURLConnection) url1.openConnection();
            }
            if(Objects.equals(method, "GET")) {
                connection.setDoOutput(false);
            } else if(Objects.equals(method, "POST")) {
                connection.setDoOutput(true);
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if(headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // 强切时，添加gzip压缩
            connection.setRequestProperty("Accept-Encoding", "gzip");

            // A null or empty body skips the write, so the output stream is opened only when there
            // are bytes to send.
            if(body != null && body.length > 0) {
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(body);
                dos.flush();
                dos.close();
            }
            int responseCode = connection.getResponseCode();
            if(responseCode == 200) {
                // getContentLength returns -1 when the server sends no Content-Length, for example
                // with chunked transfer, and -1 passes this check, so such bodies are read in
                // full.
                if(connection.getContentLength() < LENGTH_MAX) {
                    InputStream is = connection.getInputStream();
                    // 解析返回的GZIP
                    if("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        bis = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
                    } else {
                        bis = new BufferedReader(new InputStreamReader(is));
                    }
                    // available() only sizes the builder's initial capacity; the loop below reads
                    // until the end of the stream.
                    StringBuilder builder = new StringBuilder(is.available());

                    String line;
                    while((line = bis.readLine()) != null) {
                        // readLine drops line breaks, so each line is re-joined with a newline,
                        // which JSON parsing treats as whitespace.
                        builder.append(line).append("\n");
                    }
                    String responseData = builder.toString();
                    // A body that is not a JSON object throws JSONException here, and the catch
                    // below turns it into TTResponse.failed(e).
                    JSONObject responseJson = new JSONObject(responseData);
                    responseJson.put("httpCode", 200);
                    responseJson.put("Set-Cookie", connection.getHeaderField("Set-Cookie"));
                    Map<String, String> headersResult = parseResponseHeaders(connection.getHeaderFields());
                    String data = responseJson.toString();
                    result = new TTResponse(url, responseCode, headersResult, data);
                } else {
                    KLog.e("[wifi_to_cellular_network] ", "强切# http error~~~~");
                }
            } else {
                Map<String, String> headersResult = parseResponseHeaders(connection.getHeaderFields());
                result = new TTResponse(url, responseCode, headersResult, connection.getResponseMessage());
            }
        } catch(Throwable e) {
            KLog.e("[wifi_to_cellular_network] ", e);
            // RangersHttpException goes back to the caller; other exceptions become a failed
            // response.
            if(e instanceof RangersHttpException) {
                throw (RangersHttpException)e;
            }

            result = TTResponse.failed((Exception)e);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
            if(dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }

            if(bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }

        return result == null ? TTResponse.failed():result;
    }

    private static HttpURLConnection createConnectionCompat(Network network, URL url) throws Exception {
        final Class<?> clazz = Class.forName("android.net.Network");
        Method openConnection = clazz.getMethod("openConnection", URL.class);
        return (HttpURLConnection) openConnection.invoke(network, url);
    }

    /**
     * Asks the hook first, passing the call's signature and arguments. If it intercepts, its
     * return value is used and postInvoke is told the real call did not run (null value, false).
     * Otherwise Settings.Secure.getString runs and postInvoke receives its value with true.
     */
    private static String getSettingsSecureString(ContentResolver contentResolver, String key) {
        HeliosApiHook hook = new HeliosApiHook();
        Class<Settings.Secure> receiver = Settings.Secure.class;
        Object[] args = new Object[] {contentResolver, key};
        ExtraInfo extra = new ExtraInfo(false, "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
        Result result = hook.preInvoke(102004, "android/provider/Settings$Secure", "getString", receiver, args, "java.lang.String", extra);
        if(result.isIntercept()) {
            hook.postInvoke(102004, "android/provider/Settings$Secure", "getString", Settings.Secure.class, args, null, extra, false);
            return (String) result.getReturnValue();
        }
        String returnValue = Settings.Secure.getString(contentResolver, key);
        hook.postInvoke(102004, "android/provider/Settings$Secure", "getString", Settings.Secure.class, args, returnValue, extra, true);
        return returnValue;
    }
}
