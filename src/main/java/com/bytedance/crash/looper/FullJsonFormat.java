/*
 * Persists looper-message state as separate JSON files in one directory and reassembles them for
 * crash reporting. The save methods write the current message (base or update file), the history
 * array with its details, and the pending array, while the block-stack file is only located here
 * for the native dump. loadFiles merges the files into one object under fixed keys.
 * pushAnrDataToCrashBody then reads that object to pick the message most likely blocking the main
 * thread, and writes its timings and matched trace into the history details. pushAnrDataToFilters
 * reads the longestMsg fields that step writes and turns them into string filter values.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullJsonFormat {

    /**
     * Keys under which loadFiles places each file's content in the combined object; the getters
     * read the same keys back.
     */
    private static final String KEY_CURRENT = "current_message";
    private static final String KEY_HISTORY = "history_message";
    private static final String KEY_HISTORY_DETAILS = "history_details";
    private static final String KEY_PENDING = "pending_messages";
    private static final String KEY_BLOCK_STACK = "block_stack";

    /**
     * File names inside the monitor directory; current_update.json is kept apart from current.json
     * and combined with it on load.
     */
    private static final String FILE_NAME_CURRENT = "current.json";
    private static final String FILE_NAME_CURRENT_UPDATE = "current_update.json";
    private static final String FILE_NAME_HISTORY = "history.json";
    private static final String FILE_NAME_PENDING = "pending.json";
    private static final String FILE_NAME_BLOCK_STACK = "block_stack.json";

    /**
     * A missing or unparseable history.json loads as an empty object, which leaves both fetched
     * values null.
     */
    static void loadHistory(JSONObject out, File dir) {
        JSONObject json = loadJsonObject(dir, FILE_NAME_HISTORY);
        JSONArray arr = json.optJSONArray(KEY_HISTORY);
        JSONObject details = json.optJSONObject(KEY_HISTORY_DETAILS);
        JSONUtils.put(out, KEY_HISTORY, arr);
        JSONUtils.put(out, KEY_HISTORY_DETAILS, details);
    }

    static void saveHistory(File dir, JSONObject details, JSONArray arr) {
        JSONObject json = new JSONObject();
        JSONUtils.put(json, KEY_HISTORY, arr);
        JSONUtils.put(json, KEY_HISTORY_DETAILS, details);

        File file = new File(dir, FILE_NAME_HISTORY);
        FileUtils.writeFile(file, json, false);
    }

    private static JSONArray getHistoryMessages(JSONObject json) {
        return json.optJSONArray(KEY_HISTORY);
    }

    /**
     * Inserts a placeholder details object marked no_details into json when it is absent, so
     * callers get a non-null object. pushAnrDataToCrashBody reads that marker as nothing to
     * analyse and returns.
     */
    static JSONObject getHistoryDetails(JSONObject json) {
        JSONObject jsonObject = json.optJSONObject(KEY_HISTORY_DETAILS);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            JSONUtils.put(jsonObject, "longestMsgType", "no_details");
            JSONUtils.put(jsonObject, "longestMsg", "no_details");
            JSONUtils.put(json, KEY_HISTORY_DETAILS, jsonObject);
        }
        return jsonObject;
    }

    /**
     * Combines current.json with current_update.json through JSONUtils.combineJson and stores the
     * first object under KEY_CURRENT; a missing file contributes an empty object.
     */
    static void loadCurrent(JSONObject out, File dir) {
        JSONObject json = loadJsonObject(dir, FILE_NAME_CURRENT);
        JSONObject current = loadJsonObject(dir, FILE_NAME_CURRENT_UPDATE);
        JSONUtils.combineJson(json, current);
        JSONUtils.put(out, KEY_CURRENT, json);
    }

    /**
     * isUpdate selects current_update.json instead of current.json, so the base record and its
     * later update live in separate files.
     */
    static void saveCurrent(File dir, JSONObject json, boolean isUpdate) {
        if (isUpdate) {
            File file = new File(dir, FILE_NAME_CURRENT_UPDATE);
            FileUtils.writeFile(file, json, false);
        } else {
            File file = new File(dir, FILE_NAME_CURRENT);
            FileUtils.writeFile(file, json, false);
        }
    }

    static JSONObject getCurrentMessage(JSONObject json) {
        return json.optJSONObject(KEY_CURRENT);
    }

    static void loadPending(JSONObject out, File dir) {
        JSONArray arr = loadJsonArray(dir, FILE_NAME_PENDING);
        JSONUtils.put(out, KEY_PENDING, arr);
    }

    static void savePending(File dir, JSONArray arr) {
        File file = new File(dir, FILE_NAME_PENDING);
        FileUtils.writeFile(file, arr, false);
    }

    static JSONArray getPendingMessages(JSONObject json) {
        return json.optJSONArray(KEY_PENDING);
    }

    static void loadBlockStack(JSONObject out, File dir) {
        JSONArray arr = loadJsonArray(dir, FILE_NAME_BLOCK_STACK);
        JSONUtils.put(out, KEY_BLOCK_STACK, arr);
    }

    static File getBlockStackFile(File dir) {
        return new File(dir, FILE_NAME_BLOCK_STACK);
    }

    static JSONArray getBlockStack(JSONObject json) {
        return json.optJSONArray(KEY_BLOCK_STACK);
    }

    /**
     * A null read result or any read or parse failure yields an empty object instead of null.
     */
    private static JSONObject loadJsonObject(File dir, String name) {
        File file = new File(dir, name);
        try {
            String str = FileSystemUtils.readUtf8File(file);
            if (str != null) {
                return new JSONObject(str);
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    /**
     * Uses the same fallback as loadJsonObject, returning an empty array.
     */
    private static JSONArray loadJsonArray(File dir, String name) {
        File file = new File(dir, name);
        try {
            String str = FileSystemUtils.readUtf8File(file);
            if (str != null) {
                return new JSONArray(str);
            }
        } catch (Exception ignored) {
        }
        return new JSONArray();
    }

    /**
     * Fills out with current, history, pending and block-stack data; this combined object is the
     * input both push methods read.
     */
    static void loadFiles(JSONObject out, File dir) {
        loadCurrent(out, dir);
        loadHistory(out, dir);
        loadPending(out, dir);
        loadBlockStack(out, dir);
    }

    /**
     * ANR 发生时, 更新 crash body 数据
     *
     * current 消息耗时 < 5s 时, 在历史消息中找最长消息
     * 找到最长历史消息的时候, 使用该消息
     * 未找到的时候, 使用 current 消息
     */
    static void pushAnrDataToCrashBody(JSONObject json, File dir) {
        // Details are read through getHistoryDetails, so absent details are first replaced by the
        // no_details placeholder and the method stops below. Each later early exit stamps a reason
        // marker into longestMsgType and longestMsg instead.
        JSONArray messages = getHistoryMessages(json);
        JSONObject historyDetails = getHistoryDetails(json);
        if (historyDetails.optString("longestMsgType").equals("no_details")) {
            return;
        }
        if (messages == null || messages.length() == 0) {
            JSONUtils.put(historyDetails, "longestMsgType", "no_history");
            JSONUtils.put(historyDetails, "longestMsg", "no_history");
            return;
        }

        // last_wall_time and last_cpu_time are the anchors that history durations are subtracted
        // from; a zero in any of the three timestamps aborts with no_last_times.
        long crashTime = json.optLong("crash_time");
        long wallTime = historyDetails.optLong("last_wall_time");
        long cpuTime = historyDetails.optLong("last_cpu_time");
        if (crashTime == 0 || wallTime == 0 || cpuTime == 0) {
            JSONUtils.put(historyDetails, "longestMsgType", "no_last_times");
            JSONUtils.put(historyDetails, "longestMsg", "no_last_times");
            return;
        }

        // Default outcome, overwritten only if a current or history message is chosen below.
        JSONUtils.put(historyDetails, "longestMsgType", "not_found");
        JSONUtils.put(historyDetails, "longestMsg", "not_found");

        JSONObject current = getCurrentMessage(json);
        JSONArray blockStack = getBlockStack(json);

        long currentMessageCost = 0;
        // The current cost is the time since last_wall_time, capped by the recorded
        // currentMessageCost; e.g. crash 100000, wall 98000 and recorded 3000 give min(2000, 3000)
        // = 2000. If the crash is not after wall time, or no current message exists, the cost
        // stays 0.
        if (crashTime > wallTime && current != null) {
            long duration = current.optLong("currentMessageCost");
            currentMessageCost = crashTime - wallTime;
            if (currentMessageCost >= duration) {
                currentMessageCost = duration;
            }

            // Attaches the trace captured within the current message's own window, which starts at
            // wallTime.
            addBlockStack(blockStack, current, wallTime, true);
        }

        int longestMessageIndex = -1;
        // History is searched only when the current message ran under 5000 ms; otherwise
        // longestMessageIndex stays -1 and the current message is reported.
        if (currentMessageCost < 5000) {
            long longestMessageCost = currentMessageCost;
            // horizon is the distance back from the crash. Walking history newest first, each
            // duration pushes it further, so crashTime - horizon is used as that message's start.
            // The walk stops once horizon reaches 10000 ms at the top of an iteration.
            long horizon = crashTime - wallTime;
            long longestMessageCurtain = 2500;
            for (int i = messages.length() - 1; i >= 0; i--) {
                if (horizon >= 10000) {
                    break;
                }
                JSONObject msg = messages.optJSONObject(i);
                if (msg == null) {
                    continue;
                }
                long duration = msg.optLong("duration");
                horizon += duration;

                // Every visited message gets a block_stack value, including messages that are not
                // chosen.
                addBlockStack(blockStack, msg, crashTime - horizon, false);

                // A message qualifies only if its start lies more than 2500 ms before the crash
                // and its duration beats the best so far, which starts at the current cost. E.g.
                // with current cost 2000, a 1000 ms message never wins, while a 4000 ms message
                // that starts 7000 ms back does.
                if (horizon > longestMessageCurtain) {
                    if (duration > longestMessageCost) {
                        longestMessageCost = duration;
                        longestMessageIndex = i;
                    }
                }
            }
        }

        if (longestMessageIndex >= 0) {
            // Subtracts every duration from the newest message down to the chosen one inclusive,
            // turning the anchors into the chosen message's start wall and CPU times.
            for (int i = messages.length() - 1; i >= longestMessageIndex; i--) {
                JSONObject msg = messages.optJSONObject(i);
                if (msg == null) {
                    continue;
                }
                wallTime -= msg.optLong("duration");
                cpuTime -= msg.optLong("cpuDuration");
            }
            JSONObject msg = messages.optJSONObject(longestMessageIndex);
            if (msg != null) {
                long duration = msg.optLong("duration");
                long cpuDuration = msg.optLong("cpuDuration");
                JSONUtils.put(historyDetails, "longestMsgWallDuration", duration);
                JSONUtils.put(historyDetails, "longestMessageCpuDuration", cpuDuration);
                JSONUtils.put(historyDetails, "longestMsgStartCpuTime", cpuTime);
                JSONUtils.put(historyDetails, "longestMsgEndCpuTime", cpuTime + cpuDuration);
                JSONUtils.put(historyDetails, "longestMsgStartWallTime", wallTime);
                JSONUtils.put(historyDetails, "longestMsgEndWallTime", wallTime + duration);
                JSONUtils.put(historyDetails, "longestMsgType", LooperMessage.getTypeName(msg.optInt("type"), cpuDuration, duration));
                JSONUtils.put(historyDetails, "longestMsg", msg.optString("message"));
                JSONUtils.put(historyDetails, "longestMsgBlockStack", msg.optString("block_stack"));
            }
        } else if (current != null) {
            JSONUtils.put(historyDetails, "longestMsgWallDuration", currentMessageCost);
            JSONUtils.put(historyDetails, "longestMessageCpuDuration", -1);
            JSONUtils.put(historyDetails, "longestMsgStartCpuTime", cpuTime);
            JSONUtils.put(historyDetails, "longestMsgEndCpuTime", -1);
            JSONUtils.put(historyDetails, "longestMsgStartWallTime", wallTime);
            JSONUtils.put(historyDetails, "longestMsgEndWallTime", wallTime + currentMessageCost);
            JSONUtils.put(historyDetails, "longestMsgType", "current");
            JSONUtils.put(historyDetails, "longestMsg", current.optString("message"));
            JSONUtils.put(historyDetails, "longestMsgBlockStack", current.optString("block_stack"));
        }
    }

    /**
     * The window length is currentMessageCost for the current message and duration for history
     * messages; the matched trace, or null, is stored under block_stack on msg itself.
     */
    private static void addBlockStack(JSONArray arr, JSONObject msg, long wallTime, boolean isCurrent) {
        long duration;
        if (isCurrent) {
            duration = msg.optLong("currentMessageCost");
        } else {
            duration = msg.optLong("duration");
        }
        JSONUtils.put(msg, "block_stack", BlockMonitor.transArrayToString(arr, wallTime, duration));
    }

    /**
     * Multiplies the main-thread CPU tick by jiffy and tests the product against the longest
     * message's CPU window, with both bounds rounded down to a multiple of 10. E.g. start 1234 and
     * end 1287 become 1230 and 1280, so a product of 1250 returns true. With the current-message
     * fallback the end is -1, which rounds to 0 and leaves the window empty for any non-negative
     * start.
     */
    private static boolean isTraceEvil(JSONObject json, JSONObject historyDetails) {
        long mainThreadJiffy = json.optLong("main_thread_cpu_tick") * json.optInt("jiffy");
        long cpuStart = historyDetails.optLong("longestMsgStartCpuTime");
        long cpuEnd = historyDetails.optLong("longestMsgEndCpuTime");
        // A zero tick product or a zero start time means there is no data, so the method returns
        // false.
        if (mainThreadJiffy == 0 || cpuStart == 0) {
            return false;
        }
        long start = cpuStart / 10 * 10;
        long end = cpuEnd / 10 * 10;
        if (mainThreadJiffy >= start && mainThreadJiffy < end) {
            //罪魁祸首可能是当前历史消息的卡顿；
            return true;
        }

        return false;
    }

    /**
     * The longestMsg values come from pushAnrDataToCrashBody if it ran; otherwise they come from
     * whatever details exist, possibly the no_details placeholder inserted by getHistoryDetails
     * below.
     */
    static void pushAnrDataToFilters(JSONObject json, JSONObject filter) {
        JSONArray history = getHistoryMessages(json);
        JSONUtils.put(filter, "npth_message_has_history_message", history != null && history.length() > 0 ? "true" : "false");

        JSONArray pending = getPendingMessages(json);
        if (pending != null && pending.length() > 0) {
            JSONObject front = pending.optJSONObject(0);
            if (front != null) {
                // The value is true when the front pending message has an empty or absent target
                // string.
                JSONUtils.put(filter, "npth_message_anr_with_barrier_new", String.valueOf(front.optString("target").isEmpty()));
            }
        }

        JSONObject historyDetails = getHistoryDetails(json);
        JSONUtils.put(filter, "npth_message_longest_msg", historyDetails.optString("longestMsg"));
        JSONUtils.put(filter, "npth_message_longest_msg_type", historyDetails.optString("longestMsgType"));
        JSONUtils.put(filter, "npth_message_trace_is_evil", String.valueOf(isTraceEvil(json, historyDetails)));
        // The value is true only when a non-empty trace was stored for the chosen message.
        JSONUtils.put(filter, "npth_message_has_block_stack", String.valueOf(!historyDetails.optString("longestMsgBlockStack").isEmpty()));
    }


}
