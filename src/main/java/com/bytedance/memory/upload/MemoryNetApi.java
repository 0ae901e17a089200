/*
 * Tries the collect URLs in list order with the same file, header and data, and stops at the first
 * one that accepts the dump. Each attempt is recorded with the report manager. A success sets the
 * upload_success state and deletes the file, and a failure reports its message and moves on. When
 * every URL fails, or the list is empty, the file stays on disk.
 */
package com.bytedance.memory.upload;

import com.bytedance.memory.tea.ReportMgr;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads a heap dump to the first collect URL that takes it; the dump is deleted once uploaded.
 */
public class MemoryNetApi {

    static void doUploadFileInternal(String filePath, String updateVersionCode, int hprofType, long crashTime,
                                     List<String> uploadUrls, boolean mainProcess) throws Exception {
        File file = new File(filePath);
        JSONObject header = new JSONObject();
        header.put("update_version_code", updateVersionCode);
        JSONObject data = new JSONObject();
        data.put("hprof_type", hprofType);
        data.put("crash_time", crashTime);
        ReportMgr.getInstance().setUploadFileSize(file.length());
        for (int i = 0; i < uploadUrls.size(); i++) {
            String url = uploadUrls.get(i);
            // Attempts are numbered from 1, so the second URL is recorded as attempt 2.
            ReportMgr.getInstance().setUploadInfo(url, i + 1);
            // An exception from an attempt leaves the loop and reaches the caller, so the URLs
            // after it are not tried.
            MomDumpPartUploader.Result result =
                    new MomDumpPartUploader(url, file, header, data, new HashMap<String, String>()).upload();
            if (result.isSuccess()) {
                ReportMgr.getInstance().setState("upload_success");
                file.delete();
                return;
            }
            HashMap<String, Object> failure = new HashMap<>();
            failure.put("http_error_message", result.realMessage);
            ReportMgr.getInstance().report("upload_failed", failure);
        }
    }
}
