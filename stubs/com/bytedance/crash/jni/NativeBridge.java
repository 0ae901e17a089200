// Stand-in for the crash SDK's JNI bridge (com.bytedance.crash.jni.NativeBridge); its native library is
// not in the project, so no native watch runs and no stack collector can be created (handle 0). The
// maps and process-group dumps read this process's /proc files in Java.
package com.bytedance.crash.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {

    public static void startLeakWatch() {
    }

    public static long nativeStackTraceCollectorCreate(int capacity) {
        return 0;
    }

    public static void nativeStackTraceCollectorCapture(long handle) {
    }

    public static void nativeStackTraceCollectorDump(long handle, String path) {
    }

    public static boolean is64BitRuntime() {
        return System.getProperty("os.arch", "").contains("64");
    }

    /**
     * Sums /proc/self/smaps per mapping type and entry into maps_json.txt in dir:
     * {type: {entry: [cnt, ess, vss, rss, pss, ref, anon, swap], "total": [...]}, "total": [...]}, sizes in KB
     * (ess taken as pss; "total" of a type sums its entries).
     */
    public static void mapsParserScanDirectory(String dir, boolean unused) {
        List<String> lines;
        try {
            lines = Files.readAllLines(new File("/proc/self/smaps").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        Map<String, Map<String, long[]>> types = new LinkedHashMap<>();
        long[] entry = null;
        for (String line : lines) {
            String[] parts = line.trim().split("\\s+", 6);
            if (parts.length >= 5 && parts[0].matches("[0-9a-f]+-[0-9a-f]+")) {
                String[] typeAndKey = classifyMapping(parts.length > 5 ? parts[5].trim() : "");
                Map<String, long[]> entries = types.get(typeAndKey[0]);
                if (entries == null) {
                    entries = new LinkedHashMap<>();
                    types.put(typeAndKey[0], entries);
                }
                entry = entries.get(typeAndKey[1]);
                if (entry == null) {
                    entry = new long[8];
                    entries.put(typeAndKey[1], entry);
                }
                entry[0]++;
            } else if (entry != null && parts.length >= 2 && parts[0].endsWith(":")) {
                long kb;
                try {
                    kb = Long.parseLong(parts[1]);
                } catch (NumberFormatException e) {
                    continue;
                }
                switch (parts[0]) {
                    case "Size:": entry[2] += kb; break;
                    case "Rss:": entry[3] += kb; break;
                    case "Pss:": entry[1] += kb; entry[4] += kb; break;
                    case "Referenced:": entry[5] += kb; break;
                    case "Anonymous:": entry[6] += kb; break;
                    case "Swap:": entry[7] += kb; break;
                    default:
                }
            }
        }
        try {
            JSONObject json = new JSONObject();
            long[] total = new long[8];
            for (Map.Entry<String, Map<String, long[]>> type : types.entrySet()) {
                JSONObject entries = new JSONObject();
                long[] typeTotal = new long[8];
                for (Map.Entry<String, long[]> e : type.getValue().entrySet()) {
                    entries.put(e.getKey(), toArray(e.getValue()));
                    for (int i = 0; i < 8; i++) {
                        typeTotal[i] += e.getValue()[i];
                        total[i] += e.getValue()[i];
                    }
                }
                entries.put("total", toArray(typeTotal));
                json.put(type.getKey(), entries);
            }
            json.put("total", toArray(total));
            Files.write(new File(dir, "maps_json.txt").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException ignored) {
        }
    }

    private static JSONArray toArray(long[] values) {
        JSONArray array = new JSONArray();
        for (long value : values) {
            array.put(value);
        }
        return array;
    }

    /** {type, entry} of one mapping path, in the types the crash SDK's maps report uses. */
    private static String[] classifyMapping(String path) {
        if (path.isEmpty()) {
            return new String[]{"NAMELESS", "nameless"};
        }
        if (path.startsWith("[")) {
            String name = path.substring(1, path.length() - 1);
            if (name.equals("heap") || name.startsWith("anon:libc_malloc") || name.startsWith("anon:scudo")) {
                return new String[]{"NATIVE_HEAP", name};
            }
            if (name.startsWith("stack") || name.startsWith("anon:stack_and_tls") || name.startsWith("anon:thread signal stack")) {
                return new String[]{"STACK", name};
            }
            if (name.startsWith("anon:dalvik-")) {
                String space = name.substring("anon:dalvik-".length());
                for (String known : new String[]{"main space", "large object space", "non moving space", "zygote space", "jit-code-cache", "jit-data-cache", "LinearAlloc"}) {
                    if (space.startsWith(known)) {
                        String key = known.equals("large object space") ? "large_object" : known.equals("jit-code-cache") ? "jit_cache"
                                : known.equals("jit-data-cache") ? "jit_metadata" : known.equals("LinearAlloc") ? "linear_alloc" : known.replace(' ', '_');
                        return new String[]{"DALVIK_SPACE", key};
                    }
                }
                return new String[]{"DALVIK_OTHER", space};
            }
            if (name.startsWith("anon:quickjs") || name.startsWith("anon:v8")) {
                return new String[]{"JS_HEAP", name.substring("anon:".length())};
            }
            return new String[]{"ANON", name};
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/dev/")) {
            return new String[]{"DEV", fileName.startsWith("kgsl") ? "kgsl" : fileName};
        }
        boolean app = path.startsWith("/data/");
        boolean javaLib = fileName.endsWith(".apk") || fileName.endsWith(".jar") || fileName.endsWith(".dex") || fileName.endsWith(".odex")
                || fileName.endsWith(".vdex") || fileName.endsWith(".art") || fileName.endsWith(".oat") || fileName.endsWith(".jsa");
        if (fileName.contains(".so")) {
            return new String[]{app ? "APP_NATIVE_LIB" : "SYSTEM_NATIVE_LIB", fileName};
        }
        if (javaLib) {
            return new String[]{app ? "APP_JAVA_LIB" : "SYSTEM_JAVA_LIB", fileName};
        }
        if (app) {
            return new String[]{path.contains("/plugins/") ? "APP_PLUGINS" : "APP_DATA", fileName};
        }
        return new String[]{"SYSTEM_DATA", path.contains("/fonts/") ? "fonts" : fileName};
    }

    /** Writes [{name, pid, ppid, rss, swap}] (KB) of every process of this uid to path, read from /proc. */
    public static void anrDumpProcessGroupInfo(String path) {
        long uid;
        try {
            uid = readStatus(new File("/proc/self"), new String[1])[1];
        } catch (IOException e) {
            return;
        }
        JSONArray processes = new JSONArray();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            try {
                String[] name = new String[1];
                long[] status = readStatus(dir, name);
                int ppid = (int) status[0];
                long processUid = status[1];
                long rss = status[2];
                long swap = status[3];
                if (processUid != uid) {
                    continue;
                }
                String cmdline = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()), StandardCharsets.UTF_8);
                int end = cmdline.indexOf('\0');
                String command = end >= 0 ? cmdline.substring(0, end) : cmdline;
                JSONObject process = new JSONObject();
                process.put("name", command.isEmpty() ? name[0] : command);
                process.put("pid", Integer.parseInt(dir.getName()));
                process.put("ppid", ppid);
                process.put("rss", rss);
                process.put("swap", swap);
                processes.put(process);
            } catch (IOException | JSONException | RuntimeException ignored) {
                // the process ended while being read
            }
        }
        try {
            Files.write(new File(path).toPath(), processes.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** {PPid, real Uid, VmRSS, VmSwap} of /proc/<pid>/status; the Name goes to name[0]. */
    private static long[] readStatus(File dir, String[] name) throws IOException {
        long[] status = {0, -1, 0, 0};
        for (String line : Files.readAllLines(new File(dir, "status").toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            switch (parts[0]) {
                case "Name:": name[0] = parts[1]; break;
                case "PPid:": status[0] = Long.parseLong(parts[1]); break;
                case "Uid:": status[1] = Long.parseLong(parts[1]); break;
                case "VmRSS:": status[2] = Long.parseLong(parts[1]); break;
                case "VmSwap:": status[3] = Long.parseLong(parts[1]); break;
                default:
            }
        }
        return status;
    }
}
