/*
 * Sorts memory-map entries of an ANR dump into coarse buckets and writes their sizes into a report
 * header. The base class gets a classifier that maps each (type, data) pair to a bucket name, or
 * to an empty string for pairs it does not name, and the per-bucket metrics are then read from
 * mClassifiedMetrics. pushToCrashBody turns those buckets into a JSON array. pushToFilter turns
 * them, plus selected single entries, into range labels under the header's filters object.
 */
package com.bytedance.crash.anr;

import com.bytedance.crash.dumper.MapsInfo;
import com.bytedance.crash.util.JSONUtils;
import com.bytedance.crash.util.NumRanges;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnrMapsInfo extends MapsInfo {

    /**
     * Package-private; pairs the maps file with the ANR-specific classifier below.
     */
    AnrMapsInfo(File file) {
        super(file, new MapsClassifierForAnr());
    }

    /**
     * Most types yield a bucket only for their "total" row. DEV, DALVIK_SPACE and JS_HEAP are
     * instead classified per named entry.
     */
    static class MapsClassifierForAnr implements MapsClassifier {

        @Override
        public String classify(String type, String data) {
            // Stays empty for any type or data not matched below, including unknown types, which
            // fall to the empty default.
            String mainName = "";
            switch (type) {
                case "SYSTEM_NATIVE_LIB":
                case "SYSTEM_DATA":
                case "SYSTEM_JAVA_LIB": {
                    if (data.equals("total")) {
                        mainName = "SYSTEM";
                    }
                    break;
                }
                case "DEV": {
                    // Device mappings are classified one by one; their total is skipped
                    if (data.equals("kgsl")) {
                        mainName = "KGSL";
                    } else if (!data.equals("total")) {
                        mainName = "OTHER";
                    }
                    break;
                }
                case "DALVIK_OTHER":
                case "ANON":
                case "OTHER": {
                    if (data.equals("total")) {
                        mainName = "OTHER";
                    }
                    break;
                }
                // Splits the Java heap by space: for example "large_object" yields JAVA_LARGE,
                // while a space name not listed, including "total", leaves the result empty.
                case "DALVIK_SPACE": {
                    switch (data) {
                        case "large_object": {
                            mainName = "JAVA_LARGE";
                            break;
                        }
                        case "non_moving_space":
                        case "zygote_space": {
                            mainName = "OTHER";
                            break;
                        }
                        case "main_space": {
                            mainName = "JAVA_HEAP";
                            break;
                        }
                        case "jit_metadata":
                        case "jit_cache": {
                            mainName = "ART_JIT";
                            break;
                        }
                        case "linear_alloc": {
                            mainName = "ART_LINEAR";
                            break;
                        }
                    }
                    break;
                }
                case "APP_JAVA_LIB": {
                    if (data.equals("total")) {
                        mainName = "APP_DEX";
                    }
                    break;
                }
                case "APP_NATIVE_LIB":
                case "APP_DATA":
                case "APP_PLUGINS": {
                    if (data.equals("total")) {
                        mainName = "APP";
                    }
                    break;
                }
                case "NATIVE_HEAP": {
                    if (data.equals("total")) {
                        mainName = "NATIVE_HEAP";
                    }
                    break;
                }
                case "JS_HEAP": {
                    // Matched by prefix, so any entry whose name begins with quickjs or v8 is
                    // grouped whatever follows; a "total" row here yields nothing.
                    if (data.startsWith("quickjs")) {
                        mainName = "QUICKJS";
                    } else if (data.startsWith("v8")) {
                        mainName = "V8";
                    }
                    break;
                }
                case "STACK": {
                    if (data.equals("total")) {
                        mainName = "STACK";
                    }
                    break;
                }
                case "NAMELESS": {
                    if (data.equals("total")) {
                        mainName = "NAMELESS";
                    }
                    break;
                }
                default:
            }
            return mainName;
        }
    }

    @Override
    public void pushToCrashBody(JSONObject header) {

        JSONArray maps_size = new JSONArray();

        // Builds one JSON object per bucket, in the map's own iteration order.
        for (Map.Entry<String, Metrics> entry : mClassifiedMetrics.entrySet()) {
            String name = entry.getKey();
            Metrics metrics = entry.getValue();
            JSONObject mapsSize = new JSONObject();
            try {
                mapsSize.put("type", name);
                // Size values are multiplied by 1024 and stored as strings; for example an ess of
                // 300 becomes "307200".
                mapsSize.put("pss", String.valueOf(metrics.getEss() * 1024L));
                mapsSize.put("rss", String.valueOf(metrics.getRss() * 1024L));
                // ref divided by rss as floats; the guard makes a zero rss give "0.0" instead of
                // NaN or Infinity.
                mapsSize.put("ref_rate",
                        metrics.getRss() > 0 ? String.valueOf((float) metrics.getRef() / (float) metrics.getRss()) : "0.0");
                mapsSize.put("vma", String.valueOf(metrics.getCnt()));
                mapsSize.put("vss", String.valueOf(metrics.getVss() * 1024L));
                mapsSize.put("swap", String.valueOf(metrics.getSwap() * 1024L));
            } catch (JSONException e) {
                //ignore
            }
            // Appended even if a put failed, so a partly filled object can still appear in the
            // array.
            maps_size.put(mapsSize);
        }
        JSONUtils.put(header, "tagged_maps_size", maps_size);
    }

    @Override
    public void pushToFilter(JSONObject header) {

        NumRanges numRanges;
        JSONObject filters = JSONUtils.get(header, "filters");
        // optLong yields 0 when the header has no rss, which skips the reason tags below.
        long rss = header.optLong("rss");
        // Integer division: an rss of 204800 gives 200, which is not above 200, so the tags are
        // added only from 205824 upward.
        if (rss / 1024 > 200) {
            JSONUtils.append(filters, "mem_ess_reason", getMaxTag(1));
            JSONUtils.append(filters, "mem_rss_reason", getMaxTag(3));
            JSONUtils.append(filters, "mem_pss_reason", getMaxTag(4));
        }
        // One NumRanges object is reused throughout; each set call comes before the group of
        // lookups meant to use those boundaries, so moving a lookup across a set call changes its
        // ranges.
        numRanges = new NumRanges("MB");
        numRanges.set(new Long[]{0L, 16L, 32L, 64L, 128L, 256L, 512L, 768L, 1024L, 2048L, 4096L, 8192L});

        Metrics metrics;
        Map<String, Metrics> mapsSizeMap = mClassifiedMetrics;
        for (Map.Entry<String, Metrics> entry : mapsSizeMap.entrySet()) {
            String name = entry.getKey();
            metrics = entry.getValue();
            // Bucket ess is divided by 1024 before lookup; for example 70000 gives 68, which is
            // then placed among the boundaries above.
            JSONUtils.put(filters, "ess_classified_" + name.toLowerCase(Locale.ROOT), numRanges.get(metrics.getEss() / 1024L));
        }
        numRanges.set(new Long[]{0L, 8L, 16L, 24L, 32L, 48L, 64L, 128L});

        // Single named entries, found by type and data, are given finer small-size boundaries.
        setEssRangesToFiler(filters, numRanges, "ess_sys_font", "SYSTEM_DATA", "fonts");
        setEssRangesToFiler(filters, numRanges, "ess_non_moving", "DALVIK_SPACE", "non_moving_space");
        numRanges.set(new Long[]{0L, 32L, 64L, 128L, 256L, 512L, 768L, 1024L});

        setEssRangesToFiler(filters, numRanges, "ess_base_odex", "APP_JAVA_LIB", "base.odex");
        setEssRangesToFiler(filters, numRanges, "ess_base_vdex", "APP_JAVA_LIB", "base.vdex");
        setEssRangesToFiler(filters, numRanges, "ess_base_apk", "APP_JAVA_LIB", "base.apk");
        setEssRangesToFiler(filters, numRanges, "ess_base_art", "APP_JAVA_LIB", "base.art");
        numRanges.set(new Long[]{0L, 2L, 4L, 8L, 12L, 16L, 32L, 64L, 128L, 256L, 512L});

        // These lookups name only a major type, not a single entry, and use the boundaries set
        // just above.
        setEssTopMajorToFiler(filters, numRanges, "ess_max_sys_lib", "SYSTEM_NATIVE_LIB");
        setEssTopMajorToFiler(filters, numRanges, "ess_max_app_lib", "APP_NATIVE_LIB");
        setEssTopMajorToFiler(filters, numRanges, "ess_max_app_data", "APP_DATA");
        setEssTopMajorToFiler(filters, numRanges, "ess_max_app_plugins", "APP_PLUGINS");
    }

}
