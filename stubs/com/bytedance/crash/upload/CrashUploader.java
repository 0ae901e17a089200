// Stand-in for the crash SDK's uploader (com.bytedance.crash.upload.CrashUploader), absent from the
// tree: posts a report and its attachments as one multipart request through okhttp.
package com.bytedance.crash.upload;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrashUploader {
    private static final OkHttpClient sClient = new OkHttpClient();

    /** True when the collector answered with a 2xx status. */
    public static boolean uploadCrashLogWithAttachment(String crashType, String url, String body, List<File> files) {
        if (url == null) {
            return false;
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("crash_type", crashType)
                .addFormDataPart("json", null, RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        for (File file : files) {
            multipart.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        try (Response response = sClient.newCall(new Request.Builder().url(url).post(multipart.build()).build()).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }
}
