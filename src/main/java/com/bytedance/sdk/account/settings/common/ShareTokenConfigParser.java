/*
 * Turns the share_token_config JSON object into immutable typed values. parse reads the flags and
 * version, then hands each part to a helper: string lists, rule arrays, single rules with their
 * path, and options. Each helper drops bad or empty entries on its own instead of failing. Missing
 * parts get fallbacks: an empty list, the default monitor paths, or default options. Nothing is
 * compiled here; TokenShareMatcher consumes the result.
 */
package com.bytedance.sdk.account.settings.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * share_token_config 的 JSON → 强类型配置解析器。
 * <p>仅负责解析与字段归一（trim + 小写 + 前导点补齐），不编译正则、不构造匹配索引。</p>
 */
public final class ShareTokenConfigParser {

    /**
     * 默认 regex 预算上限。
     */
    public static final int DEFAULT_MAX_REGEX = 16;

    private static final String KEY_ENABLE = "enable";
    private static final String KEY_SHADOW = "shadow";
    private static final String KEY_CONFIG_VERSION = "config_version";
    private static final String KEY_HOST_LIST = "host_list";
    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_BLACK_LIST = "black_list";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_MONITOR_EXCLUDE_PATH = "monitor_exclude_path";

    /**
     * {@code monitor_exclude_path} 缺失 / 解析为空时采用的默认值。
     */
    public static final List<String> DEFAULT_MONITOR_EXCLUDE_PATH = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    // The fallback list is returned by reference from parseStringList, so every
                    // config without usable monitor paths shares this one unmodifiable instance.
                    add("app_log");
                    add("monitor/collect/batch");
                    add("tracker-manage/report");
                }
            });

    private static final String KEY_OPTIONS_BLACKLIST_PRIORITY = "blacklist_priority";
    private static final String KEY_OPTIONS_SPECIFICITY_PRIORITY = "specificity_priority";
    private static final String KEY_OPTIONS_MAX_REGEX = "max_regex";

    private ShareTokenConfigParser() {
    }

    /**
     * 解析 share_token_config JSON。
     * 单条规则不合法仅被跳过，整体解析失败由调用方捕获。
     */
    public static ShareTokenConfig parse(JSONObject root) {
        // Absent keys mean false, so a config with only rules neither enables nor shadows
        // anything.
        boolean enable = root.optBoolean(KEY_ENABLE, false);
        boolean shadow = root.optBoolean(KEY_SHADOW, false);
        // The null fallback makes configVersion null when the key is missing.
        String configVersion = root.optString(KEY_CONFIG_VERSION, null);
        List<String> hostList = parseHostList(root.optJSONArray(KEY_HOST_LIST));
        List<RuleConfig> whiteList = parseRuleArray(root.optJSONArray(KEY_WHITE_LIST));
        List<RuleConfig> blackList = parseRuleArray(root.optJSONArray(KEY_BLACK_LIST));
        OptionsConfig options = parseOptions(root.optJSONObject(KEY_OPTIONS));
        // For example, a missing key, an empty array, or ["", "  "] all give the three default
        // paths, while [" App_Log "] gives ["app_log"].
        List<String> monitorExcludePath = parseStringList(
                root.optJSONArray(KEY_MONITOR_EXCLUDE_PATH),
                DEFAULT_MONITOR_EXCLUDE_PATH);
        return new ShareTokenConfig(enable, shadow, configVersion, hostList, whiteList, blackList,
                options, monitorExcludePath);
    }

    // ======= 内部解析 =======

    private static List<String> parseHostList(JSONArray arr) {
        // host_list falls back to an empty list, never null, so callers can iterate it directly.
        return parseStringList(arr, Collections.<String>emptyList());
    }

    /**
     * 把 JSON 数组折叠为字符串列表（trim + lower-case，跳过空项）；
     * 输入为 null / 空数组 / 解析后为空时返回 {@code fallback}。
     */
    private static List<String> parseStringList(JSONArray arr, List<String> fallback) {
        if (arr == null || arr.length() == 0) {
            return fallback;
        }
        List<String> output = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            // Non-empty entries are trimmed and lower-cased with the default locale; "  Foo.COM "
            // becomes "foo.com", and "   " is dropped once it trims to empty.
            String raw = arr.optString(i, null);
            if (TextUtils.isEmpty(raw)) {
                continue;
            }
            String normalized = raw.trim().toLowerCase();
            if (!TextUtils.isEmpty(normalized)) {
                output.add(normalized);
            }
        }
        // Returning the fallback here, and not an empty list, means an array of only blank strings
        // behaves like a missing key.
        if (output.isEmpty()) {
            return fallback;
        }
        return Collections.unmodifiableList(output);
    }

    private static List<RuleConfig> parseRuleArray(JSONArray arr) {
        // Never returns null; non-object entries and rules parseRule rejects are skipped one at a
        // time.
        if (arr == null || arr.length() == 0) {
            return Collections.emptyList();
        }
        List<RuleConfig> output = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            RuleConfig rule = parseRule(obj);
            if (rule != null) {
                output.add(rule);
            }
        }
        if (output.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(output);
    }

    private static RuleConfig parseRule(JSONObject obj) {
        String host = null;
        if (obj.has("host")) {
            // The host is trimmed and lower-cased so it can be compared by plain equals against
            // the lower-cased request host.
            String raw = obj.optString("host", null);
            if (!TextUtils.isEmpty(raw)) {
                host = raw.trim().toLowerCase();
            }
        }
        String domainSuffix = null;
        if (obj.has("domain_suffix")) {
            String raw = obj.optString("domain_suffix", null);
            if (!TextUtils.isEmpty(raw)) {
                String trimmed = raw.trim().toLowerCase();
                if (!TextUtils.isEmpty(trimmed)) {
                    // The suffix always gets a leading dot: "Example.com" becomes ".example.com",
                    // and ".example.com" stays as is. This makes suffix matching stop at a label
                    // boundary.
                    domainSuffix = trimmed.startsWith(".") ? trimmed : "." + trimmed;
                }
            }
        }
        PathConfig path = null;
        JSONObject pathObj = obj.optJSONObject("path");
        if (pathObj != null) {
            path = parsePath(pathObj);
        }
        // A rule needs at least one of host, suffix or a usable path; for example
        // {"path":{"value":" "}} yields null and is skipped.
        if (host == null && domainSuffix == null && path == null) {
            return null;
        }
        return new RuleConfig(host, domainSuffix, path);
    }

    private static PathConfig parsePath(JSONObject obj) {
        // Type is read without regard to case and defaults to PREFIX when missing or unknown, so
        // "Glob" gives GLOB and "contains" gives PREFIX. The value is only trimmed, so path
        // matching keeps its case.
        String typeStr = obj.optString("type", "");
        String value = obj.optString("value", null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String trimmedValue = value.trim();
        if (TextUtils.isEmpty(trimmedValue)) {
            return null;
        }
        PathConfig.Type type;
        if ("prefix".equalsIgnoreCase(typeStr)) {
            type = PathConfig.Type.PREFIX;
        } else if ("suffix".equalsIgnoreCase(typeStr)) {
            type = PathConfig.Type.SUFFIX;
        } else if ("exact".equalsIgnoreCase(typeStr)) {
            type = PathConfig.Type.EXACT;
        } else if ("glob".equalsIgnoreCase(typeStr)) {
            type = PathConfig.Type.GLOB;
        } else if ("regex".equalsIgnoreCase(typeStr)) {
            type = PathConfig.Type.REGEX;
        } else {
            type = PathConfig.Type.PREFIX;
        }
        return new PathConfig(type, trimmedValue);
    }

    private static OptionsConfig parseOptions(JSONObject obj) {
        if (obj == null) {
            // With no options object, both priority flags default to true and the regex budget is
            // DEFAULT_MAX_REGEX.
            return new OptionsConfig(true, true, DEFAULT_MAX_REGEX);
        }
        boolean blackPriority = obj.optBoolean(KEY_OPTIONS_BLACKLIST_PRIORITY, true);
        boolean specificity = obj.optBoolean(KEY_OPTIONS_SPECIFICITY_PRIORITY, true);
        int maxRegex = obj.optInt(KEY_OPTIONS_MAX_REGEX, DEFAULT_MAX_REGEX);
        // A negative max_regex is clamped to 0, which lets no glob or regex rule compile.
        if (maxRegex < 0) {
            maxRegex = 0;
        }
        return new OptionsConfig(blackPriority, specificity, maxRegex);
    }

    // ======= 不可变数据模型 =======

    public static final class ShareTokenConfig {
        public final boolean enable;
        public final boolean shadow;
        public final String configVersion;
        /**
         * Holds trimmed, lower-cased, non-empty hosts; it is an empty list when nothing usable was
         * sent.
         */
        public final List<String> hostList;
        /**
         * After parse, whiteList and blackList are never null; each entry has at least one of
         * host, domainSuffix or path.
         */
        public final List<RuleConfig> whiteList;
        public final List<RuleConfig> blackList;
        public final OptionsConfig options;
        /**
         * 监控排除路径集合。settings 缺失 / 解析为空时已被回退为
         * {@link ShareTokenConfigParser#DEFAULT_MONITOR_EXCLUDE_PATH}（三项），调用方拿到的是非空列表。
         */
        public final List<String> monitorExcludePath;

        public ShareTokenConfig(boolean enable, boolean shadow, String configVersion,
                                List<String> hostList,
                                List<RuleConfig> whiteList, List<RuleConfig> blackList,
                                OptionsConfig options, List<String> monitorExcludePath) {
            this.enable = enable;
            this.shadow = shadow;
            this.configVersion = configVersion;
            this.hostList = hostList;
            this.whiteList = whiteList;
            this.blackList = blackList;
            this.options = options;
            this.monitorExcludePath = monitorExcludePath;
        }
    }

    public static final class RuleConfig {
        /**
         * When built by parseRule, domainSuffix starts with a dot, and host or domainSuffix is
         * lower-case.
         */
        public final String host;
        public final String domainSuffix;
        public final PathConfig path;

        public RuleConfig(String host, String domainSuffix, PathConfig path) {
            this.host = host;
            this.domainSuffix = domainSuffix;
            this.path = path;
        }
    }

    public static final class PathConfig {
        public final Type type;
        /**
         * When built by parsePath, value is trimmed and non-empty, with its original case kept.
         */
        public final String value;

        public enum Type {PREFIX, SUFFIX, EXACT, GLOB, REGEX}

        public PathConfig(Type type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public static final class OptionsConfig {
        public final boolean blacklistPriority;
        public final boolean specificityPriority;
        /**
         * Zero or more after parseOptions; it caps how many glob and regex paths TokenShareMatcher
         * compiles.
         */
        public final int maxRegex;

        public OptionsConfig(boolean blacklistPriority, boolean specificityPriority, int maxRegex) {
            this.blacklistPriority = blacklistPriority;
            this.specificityPriority = specificityPriority;
            this.maxRegex = maxRegex;
        }
    }
}
