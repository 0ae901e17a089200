/*
 * Summarises a process memory-maps dump for crash reports. The constructor calls the native maps
 * scanner on the dump directory, parses maps_json.txt into a JSON object of types, each holding
 * keys mapped to eight-slot metric arrays, and then folds those arrays into per-tag Metrics
 * through a MapsClassifier. pushToFilter later reads both the raw JSON and the classified totals
 * to write VMA-leak, native-OOM and Scudo allocator hints into the report's filters object. When
 * the JSON is missing or unparsable, the queries return empty or default answers instead of
 * failing.
 */
package com.bytedance.crash.dumper;

import android.text.TextUtils;

import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.JSONUtils;
import com.bytedance.crash.util.NumRanges;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsInfo {
    protected final File mDumpDir;
    private final JSONObject mJson;
    /**
     * Tag to summed metrics, filled once by init; an empty tag never gets an entry.
     */
    protected final Map<String, Metrics> mClassifiedMetrics = new HashMap<>();

    final static private String JSON_FILE_NAME = "maps_json.txt";

    public static class Metrics {
        public final static int TYPE_CNT = 0;
        public final static int TYPE_ESS = 1;
        public final static int TYPE_VSS = 2;
        public final static int TYPE_RSS = 3;
        public final static int TYPE_PSS = 4;
        public final static int TYPE_REF = 5;
        public final static int TYPE_ANON = 6;
        public final static int TYPE_SWAP = 7;
        public final static int TYPE_MAX = 8;

        /**
         * One running total per TYPE_* slot; TYPE_MAX is the array length, not a metric.
         */
        long[] mValues = new long[TYPE_MAX];

        public Metrics() {
        }

        /**
         * Adds the array element-wise into the running totals; optLong yields 0 for missing or
         * non-numeric slots, so a short array only adds to the slots it has.
         */
        public void append(JSONArray first) {
            for (int i = 0; i < Metrics.TYPE_MAX; i++) {
                this.mValues[i] += first.optLong(i);
            }
        }

        /**
         * Out-of-range indexes read as 0 rather than throwing, so getMaxTag can be given any type
         * value.
         */
        public long getValue(int index) {
            if (index >= 0 && index < TYPE_MAX) {
                return mValues[index];
            }

            return 0L;
        }

        public long getCnt() {
            return mValues[TYPE_CNT];
        }

        public long getEss() {
            return mValues[TYPE_ESS];
        }

        public long getVss() {
            return mValues[TYPE_VSS];
        }

        public long getRss() {
            return mValues[TYPE_RSS];
        }

        public long getRef() {
            return mValues[TYPE_REF];
        }

        public long getSwap() {
            return mValues[TYPE_SWAP];
        }
    }

    /**
     * Maps a (type, key) pair from the maps JSON to a report tag; an empty result tells init to
     * drop that entry.
     */
    public interface MapsClassifier {
        String classify(String type, String key);
    }

    static class MapsClassifierForCrash implements MapsClassifier {
        @Override
        public String classify(String type, String key) {
            // Most types keep only their "total" entry so sub-keys aren't counted twice.
            // DALVIK_SPACE and JS_HEAP instead sum chosen sub-keys: jit_cache and jit_metadata
            // both land in ART_JIT, and zygote_space joins the DALVIK_OTHER total under one tag.
            switch (type) {
                case "NATIVE_HEAP":
                    return key.equals("total") ? "NATIVE_HEAP" : "";
                case "APP_NATIVE_LIB":
                    return key.equals("total") ? "APP_LIB" : "";
                case "APP_JAVA_LIB":
                    return key.equals("total") ? "ART_DEX" : "";
                case "APP_DATA":
                    return key.equals("total") ? "APP_DATA" : "";
                case "APP_PLUGINS":
                    return key.equals("total") ? "APP_PLUGINS" : "";
                case "DALVIK_SPACE":
                    switch (key) {
                        case "main_space":
                            return "JAVA_HEAP";
                        case "large_object":
                            return "JAVA_LARGE";
                        case "linear_alloc":
                            return "ART_LINEAR";
                        case "jit_cache":
                        case "jit_metadata":
                            return "ART_JIT";
                        case "zygote_space":
                        case "non_moving_space":
                            return "DALVIK_OTHER";
                        default:
                            return "";
                    }
                case "JS_HEAP":
                    if (key.startsWith("quickjs")) {
                        return "QUICKJS";
                    }

                    if (key.startsWith("v8")) {
                        return "V8";
                    }

                    return "";
                case "STACK":
                    return key.equals("total") ? "STACK" : "";
                case "DALVIK_OTHER":
                    return key.equals("total") ? "DALVIK_OTHER" : "";
                case "SYSTEM_NATIVE_LIB":
                case "SYSTEM_DATA":
                case "SYSTEM_JAVA_LIB":
                    return key.equals("total") ? "SYSTEM" : "";
                case "DEV":
                    // Here the split is inverted: kgsl gets its own tag, the total is dropped, and
                    // every other device key is summed into DEV_OTHER.
                    if (key.equals("kgsl")) {
                        return "KGSL";
                    }

                    return key.equals("total") ? "" : "DEV_OTHER";
                case "OTHER":
                    return key.equals("total") ? "OTHER" : "";
                case "ANON":
                    // Returns the key itself, so the tag is literally "total".
                    return key.equals("total") ? key : "";
                case "NAMELESS":
                    return key.equals("total") ? "NAMELESS" : "";
            }

            return "";
        }

    }

    /**
     * mJson must be set before init runs, since init reads the field rather than a parameter.
     */
    protected MapsInfo(File dumpDir, MapsClassifier classifier) {
        final JSONObject json = loadJson(dumpDir);
        mJson = json;
        mDumpDir = dumpDir;
        init(classifier);
    }

    public MapsInfo(File dumpDir) {
        this(dumpDir, new MapsClassifierForCrash());
    }

    /**
     * Returns null when the file text is empty or is not a JSON object; callers treat null as
     * having no data.
     */
    static private JSONObject loadJson(final File dumpDir) {
        // 解析maps
        NativeBridge.mapsParserScanDirectory(dumpDir.getAbsolutePath(), true);

        // Read after the native call, from the same directory that call was given.
        final String jsonText = FileSystemUtils.readUtf8File(new File(dumpDir, JSON_FILE_NAME));
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                return new JSONObject(jsonText);
            } catch (JSONException e) {
            }
        }

        return null;
    }

    private void init(MapsClassifier classifier) {
        final JSONObject json = mJson;
        if (json == null) {
            return;
        }

        // Only object-valued types are walked; the top-level "total" array read by
        // getTotalVmaCount is skipped here, as is any other non-object value.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String type = keys.next();
            final Object v = json.opt(type);
            if (!(v instanceof JSONObject)) {
                continue;
            }

            final JSONObject subj = (JSONObject)v;
            for (Iterator<String> subKeys = subj.keys(); subKeys.hasNext(); ) {
                final String key = subKeys.next();
                final JSONArray valueArray = subj.optJSONArray(key);
                if (valueArray == null) {
                    continue;
                }

                // Several (type, key) pairs can share one tag, and their arrays are summed into
                // the same Metrics.
                final String tag = classifier.classify(type, key);
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }

                Metrics metrics = mClassifiedMetrics.get(tag);
                if (metrics == null) {
                    metrics = new Metrics();
                    mClassifiedMetrics.put(tag, metrics);
                }

                metrics.append(valueArray);
            }
        }
    }

    public void pushToCrashBody(JSONObject jsonObject) {
    }

    /**
     * Puts the range bucket of the ess (in KB) of srcName/dstKeyName into filters.
     *
     * @param filters target json
     * @param baseRanges ranges used to bucket the KB value
     * @param baseKeyName key written into filters
     * @param srcName type in the maps json
     * @param dstKeyName key inside the type
     */
    protected void setEssRangesToFiler(JSONObject filters, NumRanges baseRanges, String baseKeyName, String srcName, String dstKeyName) {
        if (mJson == null) {
            return;
        }

        // A return of -1 means the type or key is absent, so nothing is written. Bytes become KB
        // before bucketing; for example, 3145728 becomes 3072.
        long ess = getJsonValue(srcName, dstKeyName, Metrics.TYPE_ESS);
        if (ess >= 0) {
            long kbEss = ess / 1024;
            JSONUtils.put(filters, baseKeyName, baseRanges.get(kbEss));
        }
    }

    /**
     * Finds the key of srcName (except "total") with the largest ess and writes
     * topKeyName_name (its name) and topKeyName_size (range bucket of its ess in KB).
     */
    protected void setEssTopMajorToFiler(JSONObject filters, NumRanges topKeyRanges, String topKeyName, String srcName) {
        if (mJson == null) {
            return;
        }

        final JSONObject countObj = mJson.optJSONObject(srcName);
        if (countObj == null) {
            return;
        }

        // Starting at 0 means keys whose ess is 0 never win, and if none exceeds 0 nothing is
        // written; on ties the first key seen is kept.
        String topName = null;
        long topValue = 0;

        for (Iterator<String> keys = countObj.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            if (key.equals("total")) {
                continue;
            }

            final JSONArray valueArray = countObj.optJSONArray(key);
            if (valueArray == null) {
                continue;
            }

            long value = valueArray.optLong(Metrics.TYPE_ESS);
            if (value > topValue) {
                topValue = value;
                topName = key;
            }
        }

        if (topName != null) {
            JSONUtils.put(filters, topKeyName + "_name", topName);
            JSONUtils.put(filters, topKeyName + "_size", topKeyRanges.get(topValue / 1024));
        }
    }

    /**
     * -1 marks a missing type or key or a bad index; a present but too-short array still reads 0,
     * not -1.
     */
    private long getJsonValue(String superType, String key, final int index) {
        final JSONObject mJson = this.mJson;
        if (mJson == null || index < 0 || index >= Metrics.TYPE_MAX) {
            return -1;
        }

        final JSONObject countObj = mJson.optJSONObject(superType);
        if (countObj == null) {
            return -1;
        }

        final JSONArray valueArray = countObj.optJSONArray(key);
        if (valueArray == null) {
            return -1;
        }

        return valueArray.optLong(index);
    }

    /**
     * Slot TYPE_CNT of the top-level "total" array, or 0 when the JSON or that array is absent.
     */
    private long getTotalVmaCount() {
        final JSONObject mJson = this.mJson;
        if (mJson == null) {
            return 0;
        }

        final JSONArray valueArray = mJson.optJSONArray("total");
        if (valueArray == null) {
            return 0;
        }

        return valueArray.optLong(Metrics.TYPE_CNT);
    }

    /**
     * Because the comparison is strict and starts from 0, null is returned when no tag has a
     * positive value. Ties go to whichever entry HashMap iteration reaches first, which has no
     * fixed order.
     */
    protected String getMaxTag(int type) {
        long topValue = 0L;
        String topKey = null;
        for (Map.Entry<String, Metrics> me : mClassifiedMetrics.entrySet()) {
            long curValue = me.getValue().getValue(type);
            if (curValue > topValue) {
                topValue = curValue;
                topKey = me.getKey();
            }
        }

        return topKey;
    }

    /**
     * Looks up the "filters" object inside jsonObject and writes every result into it.
     */
    public void pushToFilter(JSONObject jsonObject) {
        final JSONObject filters = JSONUtils.get(jsonObject, "filters");
        // The leak verdict comes from the raw total VMA count, while the reason is the classified
        // tag holding the most VMAs.
        final boolean isVmaLeak = ProcInfo.isVmaCountLeak(getTotalVmaCount());

        if (isVmaLeak) {
            JSONUtils.append(filters, "vma_leak_reason",  getMaxTag(Metrics.TYPE_CNT));
        }
        JSONUtils.append(filters, "vma_leak", isVmaLeak);

        if (isVmaLeak) {
            appendScudoInfo(filters, mDumpDir);
        }

        // Only acts when filters already carries memory_leak set to true; the reason is then the
        // tag with the largest VSS.
        if (filters.optBoolean("memory_leak", false)) {
            JSONUtils.append(filters, "native_oom_reason", getMaxTag(Metrics.TYPE_VSS));
        }
    }


    // Scudo log lines look like "E <index> (<size>):...", the first "E "/"F " line marks the exhausted class
    private static void appendScudoInfo(JSONObject filters, File dumpDir){
        // With no directory there is no log to read, so nothing is written.
        if (dumpDir == null) {
            return;
        }

        final String scudo_log = "scudo_log.txt";
        final File scudoLogFile = new File(dumpDir, scudo_log);
        if(!scudoLogFile.exists()){
            return;
        }

        //读取日志
        int exhaustedLineIndex = -1;
        String targetLine = null;
        String previousLine = null;
        List<String> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(scudoLogFile))) {
            int index = 0;
            // Reading stops at the first line starting with "E " or "F ", so lines holds exactly
            // that line and those before it.
            for (String line; (line = br.readLine()) != null; index++) {
                lines.add(line);
                if (line.startsWith("E ") || line.startsWith("F ")){
                    exhaustedLineIndex = index;
                    break;
                }
            }
        }
        catch(IOException e){
            // A read error discards any match found earlier, so nothing is written.
            exhaustedLineIndex = -1;
        }
        if (exhaustedLineIndex == -1){
            return;
        }

        targetLine = lines.get(exhaustedLineIndex);
        // The line just before the exhausted one, when there is one, supplies the lower bound of
        // the size range.
        if (exhaustedLineIndex > 0){
            previousLine = lines.get(exhaustedLineIndex - 1);
        }

        // Group 2 is the size-class index and group 3 its size; the optional group allows an "E "
        // or "F " prefix. For "E 4 (64): ..." after "3 (48): ...", the result is index "4" and
        // range "48 - 64".
        Pattern pattern1 =Pattern.compile("^([EF ]\\s+)?(\\d+)\\s+\\(\\s*(\\d+)\\s*\\):.*");

        String jsonKey1 = "scudo_exhausted_index";
        String jsonKey2 = "scudo_exhausted_size_range";
        // This lower bound is used when there is no previous line or it doesn't match, which gives
        // a range such as "0 - 64".
        String lastSize = "0";
        String range;

        Matcher m = pattern1.matcher(targetLine);
        // If the exhausted line doesn't fit the pattern, neither key is written, even though a
        // line was found.
        if (!m.matches()){
            return;
        }

        String  exhaustedIndex  = m.group(2);
        String  exhaustedSize  = m.group(3);

        if (previousLine != null){
            Matcher pm = pattern1.matcher(previousLine);
            if (pm.matches()){
                lastSize = pm.group(3);
            }
        }
        range = lastSize + " - " + exhaustedSize;


        // Both values are stored as strings; a JSONException is ignored.
        try {
            filters.put(jsonKey1, exhaustedIndex);
            filters.put(jsonKey2, range);
        } catch (JSONException e) {

        }
    }
}
