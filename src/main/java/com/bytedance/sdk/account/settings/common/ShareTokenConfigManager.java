/*
 * Keeps a parsed, immutable view of the share_token_config entry from the account settings and
 * answers feature queries from it. Every public query goes through getSnapshot, which first runs
 * checkAndUpdateSettings. That method reads the current raw JSON and compares it by reference with
 * the last one seen. Only on a change does it run ShareTokenConfigParser.parse and
 * TokenShareMatcher.fromConfig and publish a new snapshot. The last raw object is static shared
 * state, and the snapshot sits in an AtomicReference, so a reader gets either one whole snapshot
 * or null.
 */
package com.bytedance.sdk.account.settings.common;

import com.bytedance.sdk.account.impl.BDAccountDelegateInner;
import com.bytedance.sdk.account.log.AccountLog;
import com.ss.android.TTAccountConfig;
import com.ss.android.account.TTAccountInit;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 管理 {@code share_token_config} 的解析、缓存与对外查询。
 *
 * <p>所有公开查询方法内部都会先调用 {@link #checkAndUpdateSettings()}，它通过对比
 * {@code share_token_config} 的原始引用决定是否重新解析，其它 key 的更新不会触发重建。</p>
 *
 * <p>解析结果以不可变快照的形式保存在 {@link AtomicReference} 中，查询方法读到的总是一份完整快照。</p>
 */
public final class ShareTokenConfigManager {

    private static final String TAG = "ShareTokenCfgMgr";

    /**
     * 账号 settings 中的 key。
     */
    private static final String KEY_SHARE_TOKEN_CONFIG = "share_token_config";

    /**
     * 实际生效的不可变快照。写入为整对象替换，读取走 {@link AtomicReference#get()}。
     */
    private static final AtomicReference<ShareTokenConfigSnapshot> sSnapshotRef = new AtomicReference<>();

    /**
     * 上一次解析时的原始 share_token_config JSON；与当前 settings 中的引用相等即视为无变化、跳过重建。
     */
    private static JSONObject sCachedRawConfig;

    private ShareTokenConfigManager() {
    }

    // ======= 查询入口 =======

    /**
     * @return 当前 share_token_config 解析快照；尚未加载或未配置时返回 null。
     *         方法内部会先确保与最新 settings 一致。
     */
    public static ShareTokenConfigSnapshot getSnapshot() {
        // Syncing on every read means a settings change is picked up by the next query, with no
        // separate refresh call.
        checkAndUpdateSettings();
        return sSnapshotRef.get();
    }

    /**
     * enable 与 matcher 同时有效时返回 true。
     */
    public static boolean isShareTokenConfigEnabled() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        // A null snapshot (config absent or parse failure) reads as disabled.
        return snapshot != null && snapshot.isEffective();
    }

    /**
     * shadow == true 且 matcher 已编译时返回 true。
     */
    public static boolean isShareTokenConfigShadowEnabled() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        return snapshot != null && snapshot.canShadow();
    }

    /**
     * 仅表达“matcher 已编译”，是独立于 enable / shadow 的状态。
     */
    public static boolean hasEffectiveMatcher() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        // This can be true while enable and shadow are both false, because the matcher is built
        // whatever those flags say.
        return snapshot != null && snapshot.matcher != null;
    }

    /**
     * 获取当前生效的版本标签。
     */
    public static String getShareTokenConfigVersion() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        // Null both when there is no snapshot and when the JSON has no config_version key.
        return snapshot != null ? snapshot.configVersion : null;
    }

    /**
     * 获取当前的 Matcher；未配置或解析失败时返回 null。
     */
    public static TokenShareMatcher getMatcher() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        return snapshot != null ? snapshot.matcher : null;
    }

    /**
     * 当前生效的 monitor_exclude_path 列表。
     * <p>settings 未下发或解析错误时回退为
     * {@link ShareTokenConfigParser#DEFAULT_MONITOR_EXCLUDE_PATH}，保证行为始终有定义。</p>
     */
    public static List<String> getMonitorExcludePath() {
        ShareTokenConfigSnapshot snapshot = getSnapshot();
        // With no snapshot, the caller gets the shared three-entry default list instead of null.
        return snapshot != null ? snapshot.monitorExcludePath : ShareTokenConfigParser.DEFAULT_MONITOR_EXCLUDE_PATH;
    }

    // ======= 内部更新 =======

    private static JSONObject getRawConfig() {
        // Before account init there is no config object; the raw config is then null, and the
        // first query clears any snapshot.
        TTAccountConfig tea = TTAccountInit.getConfigMayNull();
        if (tea == null) {
            return null;
        }
        JSONObject settings = BDAccountDelegateInner.getSettingsInstance(tea
                .getApplicationContext()).getAccountSettingsConfig();
        if (settings == null) {
            return null;
        }
        // Yields null when the key is missing or its value is not a JSON object.
        return settings.optJSONObject(KEY_SHARE_TOKEN_CONFIG);
    }

    private static void checkAndUpdateSettings() {
        JSONObject rawConfig = getRawConfig();
        // This is an identity check, not equals: the same object as last time skips reparsing,
        // while a new object with equal content is parsed again. Null on both sides also returns
        // early.
        if (rawConfig == sCachedRawConfig) {
            return;
        }

        // The cache is updated before parsing, so a config that throws is not retried until
        // settings hand out a different object; until then the snapshot stays null.
        sCachedRawConfig = rawConfig;
        if (rawConfig == null) {
            sSnapshotRef.set(null);
            AccountLog.d(TAG, "share_token_config is null, clear snapshot");
            return;
        }

        try {
            ShareTokenConfigParser.ShareTokenConfig parsed = ShareTokenConfigParser.parse(rawConfig);
            TokenShareMatcher matcher;
            // Matcher failures are caught here so enable, shadow, version and exclude paths are
            // still published; isEffective and canShadow then return false because the matcher is
            // null.
            try {
                matcher = TokenShareMatcher.fromConfig(parsed);
            } catch (Throwable t) {
                AccountLog.e(TAG, "build TokenShareMatcher failed", t);
                matcher = null;
            }

            ShareTokenConfigSnapshot snapshot = new ShareTokenConfigSnapshot(parsed.enable, parsed.shadow,
                    parsed.configVersion, matcher, parsed.monitorExcludePath);
            sSnapshotRef.set(snapshot);
            AccountLog.d(TAG, "share_token_config updated, enable=" + snapshot.enable
                    + ", shadow=" + snapshot.shadow
                    + ", version=" + snapshot.configVersion
                    + ", hasMatcher=" + (snapshot.matcher != null));
        } catch (Throwable t) {
            AccountLog.e(TAG, "parse share_token_config failed", t);
            // A parse failure leaves no snapshot, so getMonitorExcludePath falls back to the
            // defaults.
            sSnapshotRef.set(null);
        }
    }

    /**
     * share_token_config 解析 + Matcher 编译的一份不可变快照。
     */
    public static final class ShareTokenConfigSnapshot {

        /**
         * 配置层是否明确打开强开启。
         */
        public final boolean enable;

        /**
         * 配置层是否明确打开影子。
         */
        public final boolean shadow;

        /**
         * 版本标识；可能为 null。
         */
        public final String configVersion;

        /**
         * 编译后的命中判断器；解析错误或空配置下可能为 null。
         */
        public final TokenShareMatcher matcher;

        /**
         * 监控排除路径名单；settings 未下发或为空数组时为
         * {@link ShareTokenConfigParser#DEFAULT_MONITOR_EXCLUDE_PATH}。
         */
        public final List<String> monitorExcludePath;

        ShareTokenConfigSnapshot(boolean enable, boolean shadow, String configVersion,
                                 TokenShareMatcher matcher, List<String> monitorExcludePath) {
            this.enable = enable;
            this.shadow = shadow;
            this.configVersion = configVersion;
            this.matcher = matcher;
            this.monitorExcludePath = monitorExcludePath;
        }

        public boolean isEffective() {
            // fromConfig returns a matcher unless it throws, so this is false only when enable is
            // false or matcher building failed.
            return enable && matcher != null;
        }

        public boolean canShadow() {
            return shadow && matcher != null;
        }
    }
}
