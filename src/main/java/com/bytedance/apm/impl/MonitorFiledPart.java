/*
 * Adapts a TypedFile into an upload part that carries extra headers. Mime type, length, body and
 * file name all pass straight to the wrapped file; only partHeaders comes from the tags.
 */
package com.bytedance.apm.impl;

import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A monitor file as an upload part: the file's content under its name, the tags as the part's
 * headers.
 */
final class MonitorFiledPart implements TypedOutput {
    /**
     * Kept by reference, not copied.
     */
    private final Map<String, String> tags;
    private final TypedFile file;

    MonitorFiledPart(Map<String, String> tags, TypedFile file) {
        this.tags = tags;
        this.file = file;
    }

    @Override
    public String mimeType() {
        return file.mimeType();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        file.writeTo(out);
    }

    @Override
    public String fileName() {
        return file.fileName();
    }

    @Override
    public Map<String, String> partHeaders() {
        return tags;
    }
}
