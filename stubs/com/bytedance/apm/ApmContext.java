// Stands in for the APM SDK's context: its HTTP calls (post, file upload) go through okhttp; its
// multipart builder is the network stack's uploader (TTNetMultipartUploader).
package com.bytedance.apm;

import com.bytedance.apm.impl.TTNetMultipartUploader;
import com.bytedance.services.apm.api.HttpResponse;
import com.bytedance.services.apm.api.IMultipartUploader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApmContext {
    private static final OkHttpClient client = new OkHttpClient();

    public static HttpResponse doPost(String url, byte[] body, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        if (headers != null) {
            request.headers(Headers.of(headers));
        }
        return execute(request.build());
    }

    public static HttpResponse uploadFiles(String url, List<File> files, Map<String, String> params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (File file : files) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        return execute(new Request.Builder().url(url).post(body.build()).build());
    }

    /** The multipart uploader goes through the network stack's retrofit (TTNetMultipartUploader). */
    public static IMultipartUploader buildMultipartUploader(String url, String charset, boolean gzip, Map<String, String> headers) {
        return new TTNetMultipartUploader(url, charset, gzip, headers);
    }

    private static HttpResponse execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return new HttpResponse(response.code(), response.body() != null ? response.body().bytes() : null);
        }
    }
}
