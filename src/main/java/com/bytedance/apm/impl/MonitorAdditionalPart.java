/*
 * Wraps a string as one multipart upload part. The text is encoded once in the constructor, so
 * length() and writeTo agree on the same bytes.
 */
package com.bytedance.apm.impl;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Text sent as a file part: the content (UTF-8) under the given file name, the tags as the part's
 * headers.
 */
final class MonitorAdditionalPart implements TypedOutput {
    private final String fileName;
    private final byte[] content;
    private final Map<String, String> tags;

    MonitorAdditionalPart(String fileName, String content, Map<String, String> tags) {
        this.fileName = fileName;
        // length counts bytes, not chars: the content "é" is one char but two UTF-8 bytes, so
        // length() returns 2.
        this.content = content.getBytes(StandardCharsets.UTF_8);
        // The tags map is kept as given, not copied, so later changes to it show in partHeaders.
        this.tags = tags;
    }

    @Override
    public String mimeType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public long length() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    @Override
    public String fileName() {
        return fileName;
    }

    @Override
    public Map<String, String> partHeaders() {
        return tags;
    }
}
