/*
 * Two static helpers for the monitor's upload path: one turns a header map into the Header list
 * the HTTP client takes, and one drains a response stream into bytes.
 */
package com.bytedance.apm.impl;

import com.bytedance.retrofit2.client.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the monitor's network calls.
 */
final class DefaultTTNetImpl {
    private DefaultTTNetImpl() {
    }

    /** A null map gives no headers. */
    static List<Header> convertHeaderMap(Map<String, String> headers) {
        List<Header> list = new ArrayList<Header>();
        if (headers != null) {
            // Headers keep the map's iteration order, and an empty map gives an empty list.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                list.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    /** Reads the stream to its end and closes it. */
    static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time until read returns -1; an empty stream gives an empty array,
            // and the finally closes the stream even when a read throws.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
