/*
 * Tracks a memory-dump upload's progress and reports each state change as a
 * "memorywidget_heartbeat" event through one shared instance. Setters store upload context (entry
 * point, URL, retry count, part id, compressed size), and each setState or report call stamps that
 * context, a running sequence number and the elapsed time since the previous report onto the
 * event. The event is logged and then handed to the configured reporter.
 */
package com.bytedance.memory.tea;

import com.bytedance.memory.api.MemoryApi;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.dump.DumpFileProvider;
import com.bytedance.memory.model.ITeaReport;

import java.util.HashMap;

public class ReportMgr {
    public static final String OOM_DUMP = "oomDump";
    public static final String REACH_TOP = "reachTop";
    public static final String UPLOAD_CHECK = "uploadCheck";
    /**
     * Created when the class loads, so the uuid comes from DumpFileProvider at that moment unless
     * setUuid later replaces it.
     */
    private static ReportMgr instance = new ReportMgr();

    private volatile boolean heartBeatRunning = false;

    private volatile String mState = UPLOAD_CHECK;
    private volatile String mUploadEnterFrom = UPLOAD_CHECK;
    private volatile String mUploadUrl = null;
    private volatile int mUploadCount = 0;
    private volatile long mFileSize = 0;

    private static HashMap<String, Long> stateCostRecord = new HashMap<>();

    public volatile String mPartUploadId = null;

    /**
     * Set at construction, so the first report's cost counts from creation and each later one from
     * the previous report.
     */
    long lastStateTime = System.currentTimeMillis();

    private static volatile String uniqueString;
    /**
     * Starts at 1 and rises once per report, so the first event carries 1 and the second 2.
     */
    private int mNumber = 1;

    private ReportMgr() {
        uniqueString = DumpFileProvider.getInstance().getUuidString();
    }

    private ReportMgr(ReportMgr mgr) {}

    public void setUuid(String uuid) {
        uniqueString = uuid;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("cant clone ReportMgr");
    }

    public static ReportMgr getInstance() {
        return instance;
    }

    public void setUploadEnterFrom(String enterFrom) {
        mUploadEnterFrom = enterFrom;
    }

    public void setPartUploadId(String partUploadId) {
        mPartUploadId = partUploadId;
    }

    public void setUploadInfo(String uploadUrl, int uploadCount) {
        mUploadUrl = uploadUrl;
        mUploadCount = uploadCount;
    }

    public void setUploadFileSize(long size) {
        mFileSize = size;
    }

    public void setState(String state) {
        mState = state;
        addCommonParamAndReport(new HashMap<String, Object>());
    }

    private void addCommonParamAndReport(HashMap<String, Object> data) {
        data.put("uuid", uniqueString);
        data.put("enter_from", mUploadEnterFrom);
        data.put("state", mState);
        data.put("number", mNumber++);
        // Upload URL and count are sent together, only once a URL has been set.
        if (mUploadUrl != null) {
            data.put("uploadUrl", mUploadUrl);
            data.put("uploadCount", mUploadCount);
        }
        if (mPartUploadId != null) {
            data.put("partUploadId", mPartUploadId);
        }
        // The default of 0 keeps the size out of events until a positive size is set.
        if (mFileSize > 0) {
            data.put("after_hprof_compress_size", mFileSize);
        }

        long now = System.currentTimeMillis();
        // For example, with lastStateTime 1000 and now 1500, cost is 500 and the next report
        // measures from 1500.
        data.put("cost", now - lastStateTime);
        lastStateTime = now;
        safeReport("memorywidget_heartbeat", data);
    }

    public void report(String state, HashMap<String, Object> data) {
        mState = state;
        // The shallow copy keeps the common fields out of the caller's map.
        addCommonParamAndReport(new HashMap<>(data));
    }

    private void safeReport(String event, HashMap<String, Object> data) {

        MemoryLog.i((String) data.get("state"));
        ITeaReport monitorReport = MemoryApi.getInstance().getMemoryWidgetConfig().getTeaReport();
        // With no reporter configured the event is only logged.
        if (monitorReport != null) {
            monitorReport.report(event, data);
        }
    }
}
