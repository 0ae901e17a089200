// Stand-in for the ImageX upload SDK's uploader: reads the one file through its reader and PUTs it
// to https://<upload domain>/<store key> (http for a local host) with the session token, then
// notifies 6 with the store key on a 2xx answer, else 2.
package com.ss.bduploader;

import java.io.ByteArrayOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BDImageXUploader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private String uploadDomain = "";
    private BDMediaDataReader reader;
    private String[] fileNames = new String[0];
    private String[] contentTypes = new String[0];
    private String[] storeKeys = new String[0];
    private String sessionToken = "";
    private BDImageXUploaderListener listener;
    private volatile Call call;
    private volatile boolean cancelled;

    public void setUploadDomain(String domain) { uploadDomain = domain; }

    public void setMediaDataReader(BDMediaDataReader reader, int fileCount) { this.reader = reader; }

    public void setFileName(int count, String[] names) { fileNames = names; }

    public void setSpecifiedContentType(int count, String[] types) { contentTypes = types; }

    public void setFileStoreKeys(int count, String[] keys) { storeKeys = keys; }

    public void setObjectType(String type) { }

    public void setTopAccessKey(String key) { }

    public void setTopSecretKey(String key) { }

    public void setTopSessionToken(String token) { sessionToken = token; }

    public void setServiceID(String serviceId) { }

    public void setListener(BDImageXUploaderListener listener) { this.listener = listener; }

    public void start() {
        new Thread(this::upload, "imagex-upload").start();
    }

    private void upload() {
        BDImageXInfo info = new BDImageXInfo();
        try {
            if (reader.open(0) < 0) throw new IllegalStateException("reader refused to open");
            long size = reader.getValue(0, 0);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (bytes.size() < size) {
                int read = reader.read(0, bytes.size(), buffer, buffer.length);
                if (read <= 0) break;
                bytes.write(buffer, 0, read);
            }
            String domain = uploadDomain.contains("://") ? uploadDomain
                : (uploadDomain.startsWith("localhost") || uploadDomain.startsWith("127.0.0.1") ? "http://" : "https://") + uploadDomain;
            String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/octet-stream";
            Request request = new Request.Builder()
                .url(domain.replaceAll("/+$", "") + "/" + storeKeys[0])
                .header("X-Amz-Security-Token", sessionToken)
                .put(RequestBody.create(bytes.toByteArray(), MediaType.parse(contentType)))
                .build();
            call = CLIENT.newCall(request);
            if (cancelled) return;
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    info.mImageTosKey = storeKeys[0];
                    listener.onNotify(6, 0, info);
                } else {
                    info.mErrorCode = response.code();
                    listener.onNotify(2, response.code(), info);
                }
            }
        } catch (Exception e) {
            if (!cancelled) listener.onNotify(2, -1, null);
        } finally {
            reader.close(0);
        }
    }

    public void cancelUpload() {
        cancelled = true;
        Call running = call;
        if (running != null) running.cancel();
    }

    public void close() { }
}
