// Stand-in for the maker's retrofit fork: a request body. As a multipart part it may name a file and carry headers of its own.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;

    default String fileName() {
        return null;
    }

    default Map<String, String> partHeaders() {
        return null;
    }

    /** The body's MD5 when the caller knows it, else null. */
    default String md5Stub() {
        return null;
    }
}
