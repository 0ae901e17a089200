/*
 * Uploads a memory dump file to a collect backend in numbered parts that can resume across runs,
 * and falls back to one whole-file upload when init answers file_too_small. upload() first reads a
 * JSON state file kept beside the dump. If that state is still valid, it asks the confirm endpoint
 * what remains; otherwise it calls init for an upload id and part layout and saves them. Each part
 * is cut into a shared temp file, posted with retries and recorded in the state file once
 * accepted. A final confirm loop re-sends parts the server still lists as missing, and progress
 * labels are passed to ReportMgr along the way.
 */
package com.bytedance.memory.upload;

import android.text.TextUtils;

import com.bytedance.apm.ApmContext;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.tea.ReportMgr;
import com.bytedance.services.apm.api.HttpResponse;
import com.bytedance.services.apm.api.IMultipartUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MomDumpPartUploader {

    /**
     * The state file sits in the dump's directory and is named after the dump plus this suffix, so
     * each dump file has its own resume record.
     */
    private static final String STATE_FILE_SUFFIX = ".momdump.partupload.state.json";
    /**
     * 7 days, or 604,800,000 ms; older state fails isStateValidForCurrentFile and a fresh init is
     * done.
     */
    private static final long STATE_TTL_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The desired part size is clamped to 5–50 MiB, and the default equals the minimum.
     */
    private static final long MIN_PART_SIZE = 5 * 1024 * 1024L;
    private static final long MAX_PART_SIZE = 50 * 1024 * 1024L;
    private static final long DEFAULT_PART_SIZE = 5 * 1024 * 1024L;

    /**
     * Attempts per part; failed attempts sleep 1 s, 2 s and 3 s, so a part that fails every time
     * costs about 6 s of waiting.
     */
    private static final int MAX_PART_RETRY = 3;
    /**
     * Number of confirm rounds in confirmWithRetry; each round may re-send the parts the server
     * reports missing.
     */
    private static final int MAX_CONFIRM_RETRY = 5;

    /**
     * Values of the top-level real_message field in server replies that the flow branches on; any
     * other value is treated as failure.
     */
    private static final String REAL_MESSAGE_SUCCESS = "success";
    private static final String REAL_MESSAGE_FILE_TOO_SMALL = "file_too_small";
    private static final String REAL_MESSAGE_TCC_DROP = "tcc_drop";
    private static final String REAL_MESSAGE_UPLOAD_EXPIRED = "upload_expired";

    /** Scheme of the part-upload requests; a test sets "http" to reach its local backend. */
    static volatile String sUploadScheme = "https";

    /**
     * Used unchanged only by uploadSingleFile; init, part and confirm requests go to mBaseUrl
     * instead.
     */
    private final String mDumpCollectUrl;
    private final File mFile;
    private final JSONObject mHeader;
    private final JSONObject mData;
    private final Map<String, String> mCommonHeaders;
    private final String mBaseUrl;
    /**
     * Sent to init only as a hint; the part_size in init's reply is what the parts are cut by, and
     * this value is used only when the reply omits it.
     */
    private final long mDesiredPartSize;
    private final File mTempPartFile;
    /**
     * Null until a valid state is resumed or init succeeds; markPartUploaded adds to it and
     * rewrites the state file, so parts sent while it is null are not recorded locally.
     */
    private PersistedState mPersistedState;

    MomDumpPartUploader(String dumpCollectUrl, File file, JSONObject header, JSONObject data, Map<String, String> commonHeaders) throws Exception {
        this(dumpCollectUrl, file, header, data, commonHeaders, DEFAULT_PART_SIZE);
    }

    /**
     * The part size is clamped before use, e.g. 1 MiB becomes 5 MiB and 80 MiB becomes 50 MiB.
     */
    MomDumpPartUploader(String dumpCollectUrl, File file, JSONObject header, JSONObject data, Map<String, String> commonHeaders, long desiredPartSize) throws Exception {
        mDumpCollectUrl = dumpCollectUrl;
        mFile = file;
        mHeader = header;
        mData = data;
        mDesiredPartSize = clampPartSize(desiredPartSize);
        mCommonHeaders = commonHeaders;
        // Init, part and confirm requests use sUploadScheme (https) to the host and port of the
        // collect URL, whatever its scheme or path. A malformed URL makes the constructor throw.
        mBaseUrl = sUploadScheme + "://" + new URL(dumpCollectUrl).getAuthority();
        // One temp file is reused for every part: each attempt overwrites it and deletes it
        // afterwards.
        mTempPartFile = new File(mFile.getParentFile(), mFile.getName() + ".partupload.tmp");
    }

    /**
     * Outcome of upload(); tosUrl may be empty or null on any outcome other than SUCCESS, and
     * realMessage carries either the server's real_message or a local reason such as init_failed.
     */
    final static class Result {
        final State state;
        final String tosUrl;
        final String realMessage;
        final boolean singleUploadSuccess;

        Result(State state, String tosUrl, String realMessage, boolean singleUploadSuccess) {
            this.state = state;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
            this.singleUploadSuccess = singleUploadSuccess;
        }

        /**
         * A dropped upload (TCC_DROP) counts as success with no URL, and FILE_TOO_SMALL counts
         * only when the whole-file fallback was accepted.
         */
        boolean isSuccess() {
            if (state == State.SUCCESS || state == State.TCC_DROP) {
                return true;
            }
            if (state == State.FILE_TOO_SMALL && singleUploadSuccess) {
                return true;
            }
            return false;
        }
    }

    /**
     * FILE_TOO_SMALL is only returned when the single-file upload succeeded; a failed fallback is
     * reported as FAILED.
     */
    enum State {
        SUCCESS,
        TCC_DROP,
        FILE_TOO_SMALL,
        FAILED
    }

    /**
     * Part layout from init or from resumed state: part 1 is firstPartSize bytes and every later
     * part starts partSize bytes after the previous one.
     */
    private static final class InitInfo {
        final String uploadId;
        final long partSize;
        final long firstPartSize;
        final int partCount;
        final String tosUrl;
        final String realMessage;

        InitInfo(String uploadId, long partSize, long firstPartSize, int partCount, String tosUrl, String realMessage) {
            this.uploadId = uploadId;
            this.partSize = partSize;
            this.firstPartSize = firstPartSize;
            this.partCount = partCount;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
        }
    }

    /**
     * A confirm reply; missingParts may hold out-of-range or zero entries and is normalised before
     * use.
     */
    private static final class ConfirmInfo {
        final boolean complete;
        final List<Integer> missingParts;
        final String tosUrl;
        final String realMessage;

        ConfirmInfo(boolean complete, List<Integer> missingParts, String tosUrl, String realMessage) {
            this.complete = complete;
            this.missingParts = missingParts;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
        }
    }

    /**
     * Mirror of the JSON state file; fileSize and initTimestamp exist only to decide whether the
     * record still fits the current dump.
     */
    private static final class PersistedState {
        String uploadId;
        long partSize;
        long firstPartSize;
        int partCount;
        long fileSize;
        long initTimestamp;
        String tosUrl;
        final List<Integer> uploadedParts = new ArrayList<>();

        /**
         * Uploaded parts are written sorted, with null and non-positive numbers dropped, and
         * tos_url is omitted when empty.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("upload_id", uploadId);
            json.put("part_size", partSize);
            json.put("first_part_size", firstPartSize);
            json.put("part_count", partCount);
            json.put("file_size", fileSize);
            json.put("init_timestamp", initTimestamp);
            if (!TextUtils.isEmpty(tosUrl)) {
                json.put("tos_url", tosUrl);
            }
            JSONArray uploadedPartsJson = new JSONArray();
            if (uploadedParts != null && !uploadedParts.isEmpty()) {
                List<Integer> sorted = new ArrayList<>(uploadedParts);
                Collections.sort(sorted);
                for (Integer partNumber : sorted) {
                    if (partNumber != null && partNumber > 0) {
                        uploadedPartsJson.put(partNumber);
                    }
                }
            }
            json.put("uploaded_parts", uploadedPartsJson);
            return json;
        }

        /**
         * Missing fields read as 0 or null, which isStateValidForCurrentFile then rejects;
         * duplicate and non-positive part numbers are skipped.
         */
        static PersistedState fromJson(JSONObject json) {
            PersistedState state = new PersistedState();
            state.uploadId = json.optString("upload_id", null);
            state.partSize = json.optLong("part_size", 0L);
            state.firstPartSize = json.optLong("first_part_size", 0L);
            state.partCount = json.optInt("part_count", 0);
            state.fileSize = json.optLong("file_size", 0L);
            state.initTimestamp = json.optLong("init_timestamp", 0L);
            state.tosUrl = json.optString("tos_url", null);
            JSONArray uploadedPartsJson = json.optJSONArray("uploaded_parts");
            if (uploadedPartsJson != null) {
                for (int i = 0; i < uploadedPartsJson.length(); i++) {
                    int partNumber = uploadedPartsJson.optInt(i, -1);
                    if (partNumber > 0 && !state.uploadedParts.contains(partNumber)) {
                        state.uploadedParts.add(partNumber);
                    }
                }
            }
            return state;
        }

        /**
         * Ignores non-positive and already-recorded numbers, so the list stays free of duplicates.
         */
        void addUploadedPart(int partNumber) {
            if (partNumber <= 0) {
                return;
            }
            if (!uploadedParts.contains(partNumber)) {
                uploadedParts.add(partNumber);
            }
        }
    }

    /**
     * Never throws: every failure, including thrown errors, becomes a FAILED Result, and the temp
     * part file is removed on every exit.
     */
    Result upload() {
        try {
            // A missing or empty dump is rejected before any state file is read or request made.
            if (mFile == null || !mFile.exists() || mFile.length() <= 0) {
                return new Result(State.FAILED, "", "invalid_file", false);
            }

            PersistedState persistedState = readPersistedState();
            boolean stateValid = isStateValidForCurrentFile(persistedState);
            InitInfo initInfo = null;
            List<Integer> missingParts = null;
            if (stateValid) {
                ReportMgr.getInstance().setPartUploadId(persistedState.uploadId);
                ReportMgr.getInstance().setState("partsToUpload_hasinfo");
                mPersistedState = persistedState;
                // 根据状态文件，直接通知confirm接口，进行完成/重试上传的任务，
                initInfo = new InitInfo(
                        persistedState.uploadId,
                        persistedState.partSize,
                        persistedState.firstPartSize,
                        persistedState.partCount,
                        persistedState.tosUrl,
                        REAL_MESSAGE_SUCCESS
                );
                // Resumes by asking the server for the stored upload id's status instead of
                // calling init again.
                ConfirmInfo confirmInfo = doConfirm(persistedState.uploadId);
                if (confirmInfo != null && REAL_MESSAGE_SUCCESS.equals(confirmInfo.realMessage)) {
                    if (confirmInfo.complete) {
                        deleteStateFile();
                        // A complete upload may come back without tos_url, so the URL saved at
                        // init is used as a fallback.
                        String tosUrl = !TextUtils.isEmpty(confirmInfo.tosUrl) ? confirmInfo.tosUrl : persistedState.tosUrl;
                        return new Result(State.SUCCESS, tosUrl, confirmInfo.realMessage, false);
                    }
                    // The server's missing list is preferred; when it is absent or empty, the
                    // locally recorded parts decide what to send.
                    if (confirmInfo.missingParts != null && !confirmInfo.missingParts.isEmpty()) {
                        missingParts = normalizePartNumbers(confirmInfo.missingParts, persistedState.partCount);
                    } else {
                        missingParts = computeMissingPartsFromLocal(persistedState);
                    }
                } else if (confirmInfo != null && REAL_MESSAGE_UPLOAD_EXPIRED.equals(confirmInfo.realMessage)) {
                    // The server has dropped this upload, so the local record is discarded and
                    // initInfo is cleared to force a new init below.
                    deleteStateFile();
                    mPersistedState = null;
                    initInfo = null;
                } else {
                    // A failed confirm or an unexpected real_message still resumes, using only the
                    // local record of uploaded parts.
                    missingParts = computeMissingPartsFromLocal(persistedState);
                }
            }
            // Reached with no usable state, with an invalid state file, or after the server
            // reported the stored upload as expired.
            if (initInfo == null) {
                initInfo = doInit();
                if (initInfo == null) {
                    ReportMgr.getInstance().setState("partsToUpload_doInit_null");
                    return new Result(State.FAILED, "", "init_failed", false);
                }
                ReportMgr.getInstance().setPartUploadId(initInfo.uploadId);
                ReportMgr.getInstance().setState("partsToUpload_doInit");

                if (REAL_MESSAGE_TCC_DROP.equals(initInfo.realMessage)) {
                    deleteStateFile();
                    return new Result(State.TCC_DROP, "", initInfo.realMessage, false);
                }

                // The server declines part upload for this file, so the whole dump goes to the
                // collect URL in one request.
                if (REAL_MESSAGE_FILE_TOO_SMALL.equals(initInfo.realMessage)) {
                    deleteStateFile();
                    boolean singleUploadSuccess = uploadSingleFile();
                    State finalState = singleUploadSuccess ? State.FILE_TOO_SMALL : State.FAILED;
                    return new Result(finalState, null, initInfo.realMessage, singleUploadSuccess);
                }

                // Any other real_message ends the attempt and clears state, so the next call
                // starts with a fresh init.
                if (!REAL_MESSAGE_SUCCESS.equals(initInfo.realMessage)) {
                    deleteStateFile();
                    return new Result(State.FAILED, "", initInfo.realMessage, false);
                }

                // The state is saved before any part is sent, so an interrupted run can resume
                // with the same upload id.
                PersistedState newState = new PersistedState();
                newState.uploadId = initInfo.uploadId;
                newState.partSize = initInfo.partSize;
                newState.firstPartSize = initInfo.firstPartSize;
                newState.partCount = initInfo.partCount;
                newState.fileSize = mFile.length();
                newState.initTimestamp = System.currentTimeMillis();
                newState.tosUrl = initInfo.tosUrl;
                mPersistedState = newState;
                writePersistedState(newState);
                // Null makes uploadParts send every part from 1 to partCount.
                missingParts = null;
            }

            // 上传待传分片
            boolean uploadAllSuccess = uploadParts(initInfo, missingParts);
            // One part failing all its attempts stops the run; the state file is kept so the next
            // call can resume.
            if (!uploadAllSuccess) {
                return new Result(State.FAILED, "", "upload_parts_failed", false);
            }
            ReportMgr.getInstance().setState("partsToUpload_confirmInfo");

            //mom_dump_collect_part/confirm 最多重试 MAX_CONFIRM_RETRY 次，上传完成、过期或失败时停止
            ConfirmInfo confirmInfo = confirmWithRetry(initInfo);
            // Unlike the resume path, success here requires the confirm reply itself to carry a
            // non-empty tos_url.
            if (confirmInfo != null && confirmInfo.complete && REAL_MESSAGE_SUCCESS.equals(confirmInfo.realMessage) && !TextUtils.isEmpty(confirmInfo.tosUrl)) {
                deleteStateFile();
                return new Result(State.SUCCESS, confirmInfo.tosUrl, confirmInfo.realMessage, false);
            }

            // Failure reports pass on the last confirm's real_message and URL when there was a
            // reply.
            String errorMessage = confirmInfo == null ? "confirm_failed" : confirmInfo.realMessage;
            String tosUrl = confirmInfo != null ? confirmInfo.tosUrl : null;
            return new Result(State.FAILED, tosUrl, errorMessage, false);
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader upload error");
            return new Result(State.FAILED, "", throwable.getMessage(), false);
        } finally {
            // Removes a temp part left behind when an exception escaped between writing and
            // deleting it.
            if (mTempPartFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                mTempPartFile.delete();
            }
        }
    }

    /**
     * Sends the whole dump as one multipart request with header and data as form fields, and
     * clears the part upload id in the report first.
     */
    public boolean uploadSingleFile() {
        try {
            List<File> singleFileList = new ArrayList<>(1);
            singleFileList.add(mFile);

            Map<String, String> singleUploadParams = new HashMap<>(2);
            singleUploadParams.put("header", mHeader.toString());
            singleUploadParams.put("data", mData.toString());
            ReportMgr.getInstance().setPartUploadId(null);
            ReportMgr.getInstance().setState("upload_dump_singleupload");

            HttpResponse response = ApmContext.uploadFiles(mDumpCollectUrl, singleFileList, singleUploadParams);

            if (response != null && response.getStatusCode() == 200) {
                String message = response.getResponseBytes() != null ? new String(response.getResponseBytes()) : null;
                MemoryLog.i("uploadSingleFile message:" + message + " code:" + response.getStatusCode());
                // Only a 200 reply with an empty or absent body counts as accepted; any body text
                // is treated as failure.
                return TextUtils.isEmpty(message);
            }
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader single upload error");
        }
        return false;
    }

    private boolean uploadParts(InitInfo initInfo, List<Integer> missingParts) {
        // An incomplete layout fails the upload without sending anything.
        if (initInfo.partCount <= 0 || initInfo.firstPartSize <= 0 || initInfo.partSize <= 0 || TextUtils.isEmpty(initInfo.uploadId)) {
            return false;
        }
        List<Integer> targetParts;
        // An empty list is treated like null, so every part is sent; e.g. partCount 3 with an
        // empty list sends parts 1, 2 and 3.
        if (missingParts != null && !missingParts.isEmpty()) {
            targetParts = normalizePartNumbers(missingParts, initInfo.partCount);
            // Every given number was out of range, so nothing is sent and the step counts as done.
            if (targetParts.isEmpty()) {
                return true;
            }
        } else {
            targetParts = new ArrayList<>(initInfo.partCount);
            for (int i = 1; i <= initInfo.partCount; i++) {
                targetParts.add(i);
            }
        }

        for (Integer partNumber : targetParts) {
            if (partNumber == null || partNumber <= 0) {
                continue;
            }
            if (!uploadSinglePartWithRetry(initInfo, partNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true once a part is accepted and recorded; upload_expired stops at once, since
     * retrying that upload id cannot succeed.
     */
    private boolean uploadSinglePartWithRetry(InitInfo initInfo, int partNumber) {
        boolean partUploaded = false;
        for (int i = 0; i < MAX_PART_RETRY; i++) {
            String realMessage = uploadSinglePart(initInfo.uploadId, partNumber, initInfo.firstPartSize, initInfo.partSize);
            if (REAL_MESSAGE_SUCCESS.equals(realMessage)) {
                markPartUploaded(partNumber);
                partUploaded = true;
                break;
            } else if (REAL_MESSAGE_UPLOAD_EXPIRED.equals(realMessage)) {
                return false;
            }
            // Linear backoff that also runs after the final failed attempt.
            sleepQuietly((i + 1) * 1000L);
        }
        return partUploaded;
    }

    /**
     * Returns null on transport or parse failure; a reply without a data object still yields
     * InitInfo carrying only realMessage, which upload() branches on.
     */
    private InitInfo doInit() {
        String url = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/init";
        try {
            JSONObject body = new JSONObject();
            body.put("header", mHeader);
            body.put("data", mData);
            body.put("file_size", mFile.length());
            body.put("part_size", mDesiredPartSize);

            HttpResponse response = ApmContext.doPost(url, body.toString().getBytes("UTF-8"), mCommonHeaders);
            if (response == null || response.getStatusCode() != 200 || response.getResponseBytes() == null) {
                return null;
            }
            String responseText = new String(response.getResponseBytes(), "UTF-8");
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }
            JSONObject root = new JSONObject(responseText);
            String realMessage = root.optString("real_message", "");
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return new InitInfo(null, 0L, 0L, 0, null, realMessage);
            }
            // A missing first_part_size or part_count reads as 0, which makes uploadParts fail
            // rather than cut a wrong range.
            return new InitInfo(
                    data.optString("upload_id", null),
                    data.optLong("part_size", mDesiredPartSize),
                    data.optLong("first_part_size", 0L),
                    data.optInt("part_count", 0),
                    data.optString("tos_url", null),
                    realMessage
            );
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader init error");
            return null;
        }
    }

    /**
     * Returns the server's real_message, or an empty string on a non-200 reply, an empty body or
     * any exception; the caller treats the empty string as a retryable failure.
     */
    private String uploadSinglePart(String uploadId, int partNumber, long firstPartSize, long partSize) {
        String url = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/upload";
        try {
            IMultipartUploader uploader = ApmContext.buildMultipartUploader(url, "UTF-8", false, mCommonHeaders);
            uploader.addFormField("upload_id", uploadId);
            uploader.addFormField("part_number", String.valueOf(partNumber));
            // The part bytes are written to the temp file before it is attached; a bad range
            // throws and this attempt returns an empty string.
            preparePartFile(partNumber, firstPartSize, partSize);
            uploader.addFilePart("file", mTempPartFile, "application/octet-stream", Collections.<String, String>emptyMap());
            HashMap<String, Object> logInfo = new HashMap<>();
            logInfo.put("partNumber", partNumber);
            ReportMgr.getInstance().report("upload_dump_parteupload", logInfo);
            MemoryLog.i("log upload_dump_parteupload_" + partNumber);
            HttpResponse response = uploader.finish();

            if (response != null && response.getStatusCode() == 200 && response.getResponseBytes() != null) {
                String responseText = new String(response.getResponseBytes(), "UTF-8");
                if (!TextUtils.isEmpty(responseText)) {
                    return new JSONObject(responseText).optString("real_message", "");
                }
            }
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader uploadSinglePart error, part=%d", partNumber);
            ReportMgr.getInstance().setState("upload_dump_parteupload_fail");
        } finally {
            // Deleted after every attempt so no stale part is sent by the next call.
            if (mTempPartFile.exists()) {
                mTempPartFile.delete();
            }
        }
        return "";
    }

    /**
     * Runs at most MAX_CONFIRM_RETRY rounds: it stops on a missing reply, expiry or any
     * non-success message, returns as soon as the server reports completion, and otherwise
     * re-sends listed missing parts.
     */
    private ConfirmInfo confirmWithRetry(InitInfo initInfo) {
        String uploadId = initInfo.uploadId;
        if (TextUtils.isEmpty(uploadId)) {
            return null;
        }
        ConfirmInfo lastConfirm = null;
        for (int i = 0; i < MAX_CONFIRM_RETRY; i++) {
            lastConfirm = doConfirm(uploadId);
            // A failed confirm request ends the loop at once, and upload() reports confirm_failed.
            if (lastConfirm == null) {
                return null;
            }
            if (REAL_MESSAGE_UPLOAD_EXPIRED.equals(lastConfirm.realMessage)) {
                ReportMgr.getInstance().setState("upload_dump_parteupload_fail_expired");
                break;
            }

            if (!REAL_MESSAGE_SUCCESS.equals(lastConfirm.realMessage)) {
                ReportMgr.getInstance().setState("upload_dump_parteupload_fail");
                break;
            }

            if (lastConfirm.complete) {
                return lastConfirm;
            }

            // With no missing list the next round confirms again immediately, without any pause.
            if (lastConfirm.missingParts == null || lastConfirm.missingParts.isEmpty()) {
                continue;
            }
            List<Integer> normalizedMissingParts = normalizePartNumbers(lastConfirm.missingParts, initInfo.partCount);
            if (normalizedMissingParts.isEmpty()) {
                continue;
            }
            boolean retrySuccess = true;
            for (Integer partNumber : normalizedMissingParts) {
                if (partNumber == null || partNumber <= 0) {
                    continue;
                }
                if (!uploadSinglePartWithRetry(initInfo, partNumber)) {
                    retrySuccess = false;
                    break;
                }
            }
            if (!retrySuccess) {
                // The result is marked incomplete with reupload_part_failed, keeping the server's
                // missing list and URL.
                return new ConfirmInfo(false, lastConfirm.missingParts, lastConfirm.tosUrl, "reupload_part_failed");
            }
        }

        // All rounds used without completion, or stopped by expiry or another message; upload()
        // reports it as FAILED.
        return lastConfirm;
    }

    /**
     * Null on transport or parse failure; a reply without data gives an incomplete ConfirmInfo
     * with only realMessage.
     */
    private ConfirmInfo doConfirm(String uploadId) {
        String url = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/confirm";
        try {
            JSONObject body = new JSONObject();
            body.put("upload_id", uploadId);

            HttpResponse response = ApmContext.doPost(url, body.toString().getBytes("UTF-8"), mCommonHeaders);
            if (response == null || response.getStatusCode() != 200 || response.getResponseBytes() == null) {
                return null;
            }

            String responseText = new String(response.getResponseBytes(), "UTF-8");
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }

            JSONObject root = new JSONObject(responseText);
            String realMessage = root.optString("real_message", "");
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return new ConfirmInfo(false, null, null, realMessage);
            }

            boolean complete = data.optBoolean("complete", false);
            String tosUrl = data.optString("tos_url", null);

            List<Integer> missingParts = new ArrayList<>();
            JSONArray missingPartsJsonArray = data.optJSONArray("missing_parts");
            if (missingPartsJsonArray != null) {
                for (int i = 0; i < missingPartsJsonArray.length(); i++) {
                    // Non-numeric entries read as 0 and are dropped later by normalizePartNumbers.
                    missingParts.add(missingPartsJsonArray.optInt(i));
                }
            }
            return new ConfirmInfo(complete, missingParts, tosUrl, realMessage);
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader confirm error");
            return null;
        }
    }

    /**
     * Example: firstPartSize 3 MiB and partSize 5 MiB put part 3 at offset 3 + (3 − 2) × 5 = 8 MiB
     * with length 5 MiB.
     */
    private void preparePartFile(int partNumber, long firstPartSize, long partSize) throws IOException {
        // 第一个分片大小为 firstPartSize，其余分片按 partSize 依次排列
        long offset;
        long actualPartSize;
        if (partNumber == 1) {
            offset = 0L;
            actualPartSize = firstPartSize;
        } else {
            offset = firstPartSize + ((long) partNumber - 2L) * partSize;
            actualPartSize = partSize;
        }
        // A part starting at or past the end of the dump is rejected before the temp file is
        // touched.
        if (offset < 0 || actualPartSize <= 0 || offset >= mFile.length()) {
            throw new IOException("invalid part range: part=" + partNumber);
        }

        RandomAccessFile randomAccessFile = null;
        FileOutputStream outputStream = null;
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
            randomAccessFile.seek(offset);
            outputStream = new FileOutputStream(mTempPartFile, false);
            byte[] buffer = new byte[8192];
            long remaining = actualPartSize;
            while (remaining > 0) {
                // The last part may be shorter than partSize; reading stops at end of file, so the
                // temp file then holds only the remaining bytes.
                int readCount = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (readCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readCount);
                remaining -= readCount;
            }
            outputStream.flush();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Null when the dump has no parent directory, in which case no state is read or written and
     * uploads cannot resume.
     */
    private File getStateFile() {
        File parent = mFile != null ? mFile.getParentFile() : null;
        if (parent == null) {
            return null;
        }
        return new File(parent, mFile.getName() + STATE_FILE_SUFFIX);
    }

    /**
     * Any missing, empty or unparsable state file yields null, which upload() treats as having no
     * state.
     */
    private PersistedState readPersistedState() {
        File stateFile = getStateFile();
        if (stateFile == null || !stateFile.exists() || !stateFile.isFile()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(stateFile);
            StringBuilder contentBuilder = new StringBuilder();
            byte[] buffer = new byte[4096];
            int readCount;
            while ((readCount = inputStream.read(buffer)) != -1) {
                contentBuilder.append(new String(buffer, 0, readCount, "UTF-8"));
            }
            String content = contentBuilder.toString();
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return PersistedState.fromJson(new JSONObject(content));
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader read state error");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Overwrites the whole file with the current record; write errors are only logged, so resume
     * data may lag the parts actually sent.
     */
    private void writePersistedState(PersistedState state) {
        if (state == null) {
            return;
        }
        File stateFile = getStateFile();
        if (stateFile == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            byte[] content = state.toJson().toString().getBytes("UTF-8");
            outputStream = new FileOutputStream(stateFile, false);
            outputStream.write(content);
            outputStream.flush();
        } catch (Throwable throwable) {
            MemoryLog.d(throwable, "MomDumpPartUploader write state error");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void deleteStateFile() {
        File stateFile = getStateFile();
        if (stateFile != null && stateFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }
    }

    /**
     * State is reused only if every layout field is positive, the dump's length still equals the
     * recorded size, and init was within STATE_TTL_MS.
     */
    private boolean isStateValidForCurrentFile(PersistedState state) {
        if (state == null) {
            return false;
        }
        if (TextUtils.isEmpty(state.uploadId) || state.partCount <= 0 || state.partSize <= 0 || state.firstPartSize <= 0
                || state.fileSize <= 0 || state.initTimestamp <= 0) {
            return false;
        }
        if (mFile == null || !mFile.exists() || state.fileSize != mFile.length()) {
            return false;
        }
        return System.currentTimeMillis() - state.initTimestamp <= STATE_TTL_MS;
    }

    /**
     * Example: partCount 4 with uploaded parts [1, 3] gives [2, 4].
     */
    private List<Integer> computeMissingPartsFromLocal(PersistedState state) {
        List<Integer> missingParts = new ArrayList<>();
        if (state == null || state.partCount <= 0) {
            return missingParts;
        }
        for (int i = 1; i <= state.partCount; i++) {
            if (state.uploadedParts == null || !state.uploadedParts.contains(i)) {
                missingParts.add(i);
            }
        }
        return missingParts;
    }

    /**
     * Keeps numbers from 1 to partCount once each, sorted; e.g. [3, 0, 3, 9, 1] with partCount 5
     * gives [1, 3].
     */
    private List<Integer> normalizePartNumbers(List<Integer> missingParts, int partCount) {
        List<Integer> normalized = new ArrayList<>();
        if (missingParts == null || partCount <= 0) {
            return normalized;
        }
        for (Integer part : missingParts) {
            if (part == null) {
                continue;
            }
            int partNumber = part;
            if (partNumber <= 0 || partNumber > partCount || normalized.contains(partNumber)) {
                continue;
            }
            normalized.add(partNumber);
        }
        Collections.sort(normalized);
        return normalized;
    }

    /**
     * Each accepted part is saved at once, so a crash loses at most the part being sent.
     */
    private void markPartUploaded(int partNumber) {
        if (mPersistedState == null || partNumber <= 0) {
            return;
        }
        mPersistedState.addUploadedPart(partNumber);
        writePersistedState(mPersistedState);
    }

    /**
     * Restores the interrupt flag, which makes later Thread.sleep calls throw at once, so
     * remaining retries run without waiting.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static long clampPartSize(long partSize) {
        if (partSize < MIN_PART_SIZE) {
            return MIN_PART_SIZE;
        }
        if (partSize > MAX_PART_SIZE) {
            return MAX_PART_SIZE;
        }
        return partSize;
    }
}
