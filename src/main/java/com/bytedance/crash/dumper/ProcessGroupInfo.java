/*
 * Summarises the process group around a crashed process as fields of a crash report. dump asks the
 * native bridge to write a file in the given folder; pushTo later reads that same file back as a
 * JSON array and passes it to ProcessInfo.createProcessGroupInfo, which groups each listed process
 * relative to the process whose pid is in logInfo. pushTo then writes sibling, child and unrelated
 * counts and bucketed memory sizes into crashInfo. The two calls share only the folder and file
 * name, so pushTo finds data only after dump has run against the same folder.
 */
package com.bytedance.crash.dumper;

import android.text.TextUtils;

import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.JSONUtils;
import com.bytedance.crash.util.NumRanges;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessGroupInfo {
    private static final String FINE_NAME = "process_group.txt";
    public static void dump(File path) {
        final File pgrpFile = new File(path, FINE_NAME);
        NativeBridge.anrDumpProcessGroupInfo(pgrpFile.getAbsolutePath());
    }

    public static void pushTo(JSONObject logInfo, JSONObject crashInfo, File path) {
        final File pgrpFile = new File(path, FINE_NAME);
        // A missing or empty file, or content that fails to parse, leaves pgrpArray null;
        // createProcessGroupInfo then returns null and pushTo writes nothing.
        final String pgrpFileContent = FileSystemUtils.readUtf8File(pgrpFile);

        JSONArray pgrpArray = null;
        try {
            if (!TextUtils.isEmpty(pgrpFileContent)) {
                pgrpArray = new JSONArray(pgrpFileContent);
            }
        } catch (Exception ignored) {
        }

        // A missing "pid" in logInfo reads as 0, which also makes createProcessGroupInfo return
        // null.
        final ProcessInfo info = ProcessInfo.createProcessGroupInfo(pgrpArray, logInfo.optInt("pid"));
        if (info == null) {
            return;
        }
        final int sliblingCount = info.mSliblingList.size();
        JSONUtils.put(crashInfo, "npth_pgrp_sibling_count", sliblingCount);
        JSONUtils.put(crashInfo, "npth_pgrp_child_count", info.mChildList.size());
        if (sliblingCount > 0) {
            int sliblingChildCount = 0;
            long sliblingMemorySize = 0;

            NumRanges ranges = new NumRanges("MB");
            // Memory values are divided by 1024 before lookup in these MB buckets, with integer
            // division: rss 40000 plus swap 10000 gives 50000 / 1024 = 48.
            ranges.set(new Long[]{0L, 16L, 32L, 64L, 128L, 256L, 512L, 768L, 1024L, 2048L, 4096L, 8192L});
            for (ProcessInfo it : info.mSliblingList) {
                sliblingChildCount += it.mChildList.size();
                sliblingMemorySize += it.getMemorySize();

                // The key uses the short name from getName, so two siblings with the same suffix
                // overwrite each other's entry.
                JSONUtils.put(crashInfo, "npth_pgrp_sibling_" + it.getName() + "_memory_size", ranges.get(it.getMemorySize() / 1024));
            }

            JSONUtils.put(crashInfo, "npth_pgrp_sibling_child_count", sliblingChildCount);
            JSONUtils.put(crashInfo, "npth_pgrp_sibling_memory_size", ranges.get(sliblingMemorySize / 1024));
        }

        JSONUtils.put(crashInfo, "npth_pgrp_unrelated_count", info.mUnrelatedList.size());
    }

    static class ProcessInfo {
        final String mName;
        final int mPid;
        final int mParentPid;
        final long mVmRss;
        final long mVmSwap;

        final List<ProcessInfo> mChildList = new ArrayList<ProcessInfo>();
        final List<ProcessInfo> mSliblingList = new ArrayList<ProcessInfo>();
        final List<ProcessInfo> mUnrelatedList = new ArrayList<ProcessInfo>();


        ProcessInfo(String name, int pid, int ppid, long vmrss, long vmswap) {
            mName = name;
            mPid = pid;
            mParentPid = ppid;
            mVmRss = vmrss;
            mVmSwap = vmswap;
        }

        String getName() {
            // Keeps only the text after the last colon, so "app:push" gives "push"; a name with no
            // colon or ending in a colon is returned whole.
            final int index = mName.lastIndexOf(':');
            if (index < 0 || index == mName.length() - 1) {
                return mName;
            }

            return mName.substring(index + 1);
        }

        long getMemorySize() {
            return mVmRss + mVmSwap;
        }

        static ProcessInfo createProcessGroupInfo(JSONArray array, int selfPid) {
            // With no entries, or a self pid of 0, there is no process to group around.
            if (array == null || array.length() == 0 || selfPid == 0) {
                return null;
            }


            final Map<Integer, ProcessInfo> infoMap = new HashMap<Integer, ProcessInfo>();
            for (int i = 0;i < array.length();i++) {
                final JSONObject item = array.optJSONObject(i);
                final String name = item.optString("name");
                final int pid = item.optInt("pid");
                final int ppid = item.optInt("ppid");
                final long vmrss = item.optLong("rss");
                final long vmswap = item.optLong("swap");

                final ProcessInfo info = new ProcessInfo(name, pid, ppid, vmrss, vmswap);
                // Entries are keyed by pid, so a later entry with a repeated pid replaces the
                // earlier one.
                infoMap.put(pid, info);
            }

            if (infoMap.isEmpty()) {
                return null;
            }

            final ProcessInfo selfProcessInfo = infoMap.get(selfPid);
            if (selfProcessInfo == null) {
                return null;
            }

            final Set<Map.Entry<Integer, ProcessInfo>> entrySet = infoMap.entrySet();
            // Each process walks up its parent chain until it meets a process that shares self's
            // parent. Meeting self at depth 0 is self and adds nothing. Meeting self deeper marks
            // a descendant. For example, self 100 with ppid 1 and a process 200 with ppid 100
            // reach self at depth 1, so 200 becomes a child. Meeting another process at depth 0
            // marks a sibling, and meeting one deeper adds the process to that sibling's own child
            // list.
            for (Map.Entry<Integer, ProcessInfo> entry : entrySet) {
                final ProcessInfo processInfo = entry.getValue();
                ProcessInfo search = processInfo;
                int deepth = 0;

                while (search != null) {
                    if (search.mParentPid == selfProcessInfo.mParentPid) {
                        if (search.mPid == selfPid) {
                            if (deepth != 0) {
                                // 自己的子进程
                                selfProcessInfo.mChildList.add(processInfo);
                            }
                            break;
                        }

                        if (deepth == 0) {
                            // 兄弟
                            selfProcessInfo.mSliblingList.add(processInfo);
                        } else {
                            // 其他进程的子进程
                            search.mChildList.add(processInfo);
                        }

                        break;
                    }

                    deepth++;
                    search = infoMap.get(search.mParentPid);
                }

                // A chain that leaves the map without meeting a process that shares self's parent
                // marks the process as unrelated.
                if (search == null && processInfo != null) {
                    // 奇怪的进程
                    selfProcessInfo.mUnrelatedList.add(processInfo);
                }
            }

            return selfProcessInfo;
        }
    }
}
