// Stands in for the APM SDK's multipart upload request builder.
package com.bytedance.services.apm.api;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface IMultipartUploader {
    void addFormField(String name, String value);

    void addFilePart(String name, File file, String fileName, Map<String, String> tags) throws IOException;

    void addFilePart(String fileName, String content, String charSet, Map<String, String> tags) throws IOException;

    HttpResponse finish() throws IOException;
}
