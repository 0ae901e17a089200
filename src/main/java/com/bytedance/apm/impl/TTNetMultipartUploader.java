/*
 * Collects named multipart parts and uploads them in one synchronous TTNet request, returning the
 * outcome as an HttpResponse. The add methods only store parts in partMap; finish() creates a
 * Retrofit service for the URL, sends every stored part with the caller's headers, and copies back
 * the status, headers and body. Any failure during the request becomes a JSON error body instead
 * of an exception.
 */
package com.bytedance.apm.impl;

import com.bytedance.apm.util.ListUtils;
import com.bytedance.apm.util.StackUtils;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.services.apm.api.HttpResponse;
import com.bytedance.services.apm.api.IMultipartUploader;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TTNetMultipartUploader implements IMultipartUploader {
    private String requestURL;
    private String charset;
    private Map<String, String> header;
    private boolean gzip;
    /**
     * Parts are keyed by name, so adding a second part under the same name replaces the first; a
     * HashMap keeps no insertion order.
     */
    private Map<String, TypedOutput> partMap = new HashMap<String, TypedOutput>();

    public TTNetMultipartUploader(String requestURL, String charset, boolean gzip, Map<String, String> header) {
        this.requestURL = requestURL;
        this.header = header;
        this.charset = charset;
        this.gzip = gzip;
    }

    @Override
    public void addFormField(String name, String value) {
        partMap.put(name, new TypedString(value));
    }

    @Override
    public void addFilePart(String fieldName, File uploadFile, String fileName, Map<String, String> tags) throws IOException {
        partMap.put(fieldName, new MonitorFiledPart(tags, new TypedFile(null,uploadFile)));
    }

    @Override
    public void addFilePart(String fileName, String content, String charSet, Map<String, String> tags) throws IOException {
        // The key is fileName, so this part and a form field or file part with the same name
        // overwrite each other.
        partMap.put(fileName, new MonitorAdditionalPart(fileName, content, tags));
    }

    @Override
    public HttpResponse finish() throws IOException {
        // partMap is never cleared, so calling finish() again resends the same parts.
        return uploadMultiPartFiles(requestURL, partMap, header);
    }

    private HttpResponse uploadMultiPartFiles(String requestURL, Map<String, TypedOutput> part, Map<String, String> headers) {
        RetrofitMonitorService retrofitMonitorService = RetrofitUtils.createSsService(requestURL, RetrofitMonitorService.class);
        SsResponse ssResponse;
        int status;
        byte[] body;
        Map<String, String> responseHeader = new HashMap<String, String>();
        try {
            // execute() blocks the calling thread until the server answers or the call throws.
            ssResponse = retrofitMonitorService.uploadFiles(requestURL, part, DefaultTTNetImpl.convertHeaderMap(headers)).execute();
            final TypedInput response = (TypedInput) ssResponse.body();
            // The whole response body is read into memory before headers are examined.
            body = DefaultTTNetImpl.toByteArray(response.in());

            List<Header> headerList = ssResponse.headers();
            if (!ListUtils.isEmpty(headerList)) {
                for (Header header : headerList) {
                    // If a header name repeats, the last value wins.
                    responseHeader.put(header.getName(), header.getValue());
                }
            }

            status = ssResponse.code();
        } catch (Throwable throwable) {
            // On failure, report the exception as a JSON body with a synthetic status code
            throwable.printStackTrace();
            JSONObject exceptionBody = new JSONObject();
            // JSONObject.put can throw, so the error body may hold only the fields added before
            // the failure.
            try {
                exceptionBody.put("message", throwable.getMessage());
                exceptionBody.put("exception", throwable.getMessage() + StackUtils.getStack(throwable));
                exceptionBody.put("exception_object", throwable.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getBytes() without an argument uses the platform default charset.
            body = exceptionBody.toString().getBytes();
            status = 100001;
        }
        return new HttpResponse(status, responseHeader, body);
    }


}
