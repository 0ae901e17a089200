/*
 * Decides whether a request's host and path should receive a shared token, based on a parsed
 * share_token_config. fromConfig lower-cases the host_list into a baseline set and compiles the
 * black list, then the white list, into RuleIndex buckets. Both lists draw on one RegexBudget, so
 * glob and regex paths beyond the limit are dropped. shouldShareToken then checks the baseline: a
 * baseline host is allowed unless a black rule hits, and any other host needs a white rule hit.
 * Once built, a matcher holds only unmodifiable collections.
 */
package com.bytedance.sdk.account.settings.common;

import android.text.TextUtils;

import com.bytedance.sdk.account.log.AccountLog;
import com.ss.android.token.TokenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * share_token_config 命中判断器。
 *
 * <p>host 命中 host_list（{@link TokenUtils#isHostInDomainList}）时按黑名单排除，
 * 否则仅在白名单命中时放行。</p>
 *
 * <p>所有规则在 {@link #fromConfig(ShareTokenConfigParser.ShareTokenConfig)} 时一次性编译为 {@link RuleIndex}；
 * glob / regex 规则共享同一份 regex 预算，预算耗尽后超额规则被丢弃。</p>
 */
public final class TokenShareMatcher {

    private static final String TAG = "TokenShareMatcher";

    /**
     * Lower-cased host_list entries; how a host is matched against them is left to
     * TokenUtils.isHostInDomainList.
     */
    private final Set<String> baselineHosts;
    /**
     * Null when the list had no usable rules; shouldShareToken treats a null index as matching
     * nothing.
     */
    private final RuleIndex whiteIndex;
    private final RuleIndex blackIndex;

    private TokenShareMatcher(Set<String> baselineHosts, RuleIndex whiteIndex, RuleIndex blackIndex) {
        this.baselineHosts = baselineHosts;
        this.whiteIndex = whiteIndex;
        this.blackIndex = blackIndex;
    }

    /**
     * 由配置构建 Matcher；单条规则编译失败时仅丢弃该规则。
     */
    public static TokenShareMatcher fromConfig(ShareTokenConfigParser.ShareTokenConfig config) {
        Set<String> baseline = new HashSet<>();
        if (config.hostList != null) {
            for (String h : config.hostList) {
                if (!TextUtils.isEmpty(h)) {
                    // Parser output is already lower-case; Locale.US keeps this second pass
                    // independent of the device locale.
                    baseline.add(h.toLowerCase(Locale.US));
                }
            }
        }
        // Null options fall back to the default budget of 16.
        int maxRegex = config.options != null ? config.options.maxRegex : ShareTokenConfigParser.DEFAULT_MAX_REGEX;
        RegexBudget budget = new RegexBudget(maxRegex);
        // The black list is built first from the same budget, so it gets regex slots first. For
        // example, with maxRegex 2 and two regex black rules, every white glob or regex rule is
        // dropped.
        RuleIndex blackIndex = RuleIndex.build(config.blackList, budget);
        RuleIndex whiteIndex = RuleIndex.build(config.whiteList, budget);
        return new TokenShareMatcher(Collections.unmodifiableSet(baseline), whiteIndex, blackIndex);
    }

    /**
     * 判断单条 URL（host + path）是否应下发 token。host 为空时返回 false。
     * <ul>
     *   <li>host 命中 host_list → 无黑名单时放行，黑名单命中则不放行；</li>
     *   <li>其余情况仅在白名单命中时放行。</li>
     * </ul>
     */
    public boolean shouldShareToken(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The path is not lower-cased, so path rules match case-sensitively.
        String normalizedHost = host.toLowerCase(Locale.US);
        // A null path is treated as "". Prefix, suffix and exact values are never empty, so they
        // cannot match it.
        String normalizedPath = path == null ? "" : path;

        // The empty check skips the external lookup when host_list was not configured.
        boolean baselineMatched = !baselineHosts.isEmpty()
                && TokenUtils.isHostInDomainList(normalizedHost, baselineHosts);

        if (baselineMatched) {
            // Baseline hosts ignore the white list. For example, with host_list ["a.com"] and a
            // black rule host "a.com" plus path prefix "/x", "/x/y" is denied and "/y" is allowed,
            // provided isHostInDomainList accepts "a.com".
            return blackIndex == null || !blackIndex.matches(normalizedHost, normalizedPath);
        }
        // Hosts outside the baseline ignore the black list and need an explicit white hit.
        return whiteIndex != null && whiteIndex.matches(normalizedHost, normalizedPath);
    }

    /**
     * 编译后的规则集合，按 host+path / host / domainSuffix+path / domainSuffix / pathOnly 分桶。
     * 构建时发现的坏规则整条丢弃。
     */
    private static final class RuleIndex {

        final List<Rule> hostAndPathRules;
        final List<Rule> hostOnlyRules;
        final List<Rule> domainSuffixAndPathRules;
        final List<Rule> domainSuffixOnlyRules;
        final List<Rule> globalPathRules;

        private RuleIndex(List<Rule> hostAndPathRules, List<Rule> hostOnlyRules,
                          List<Rule> domainSuffixAndPathRules, List<Rule> domainSuffixOnlyRules,
                          List<Rule> globalPathRules) {
            this.hostAndPathRules = hostAndPathRules;
            this.hostOnlyRules = hostOnlyRules;
            this.domainSuffixAndPathRules = domainSuffixAndPathRules;
            this.domainSuffixOnlyRules = domainSuffixOnlyRules;
            this.globalPathRules = globalPathRules;
        }

        static RuleIndex build(List<ShareTokenConfigParser.RuleConfig> list, RegexBudget budget) {
            // Returns null for an empty input or when every rule is dropped, so shouldShareToken
            // can skip matching through its null checks.
            if (list == null || list.isEmpty()) {
                return null;
            }
            List<Rule> hostAndPath = new ArrayList<>();
            List<Rule> hostOnly = new ArrayList<>();
            List<Rule> domainAndPath = new ArrayList<>();
            List<Rule> domainOnly = new ArrayList<>();
            List<Rule> pathOnly = new ArrayList<>();
            for (ShareTokenConfigParser.RuleConfig rc : list) {
                if (rc == null) {
                    continue;
                }
                String host = rc.host;
                String domain = rc.domainSuffix;
                PathMatcher matcher = null;
                if (rc.path != null) {
                    matcher = buildPathMatcher(rc.path, budget);
                    if (matcher == null) {
                        // path 预算耗尽或编译失败：规则整体丢弃，避免退化为更宽的规则
                        continue;
                    }
                }
                if (host == null && domain == null && matcher == null) {
                    continue;
                }
                Rule rule = new Rule(host, domain, matcher);
                // Each rule lands in exactly one bucket, chosen by its most specific fields. A
                // rule with both host and domainSuffix goes to a host bucket, so matches never
                // reads its suffix.
                if (host != null && matcher != null) {
                    hostAndPath.add(rule);
                } else if (host != null) {
                    hostOnly.add(rule);
                } else if (domain != null && matcher != null) {
                    domainAndPath.add(rule);
                } else if (domain != null) {
                    domainOnly.add(rule);
                } else if (matcher != null) {
                    pathOnly.add(rule);
                }
            }
            if (hostAndPath.isEmpty() && hostOnly.isEmpty() && domainAndPath.isEmpty()
                    && domainOnly.isEmpty() && pathOnly.isEmpty()) {
                return null;
            }
            return new RuleIndex(Collections.unmodifiableList(hostAndPath),
                    Collections.unmodifiableList(hostOnly),
                    Collections.unmodifiableList(domainAndPath),
                    Collections.unmodifiableList(domainOnly),
                    Collections.unmodifiableList(pathOnly));
        }

        private static PathMatcher buildPathMatcher(ShareTokenConfigParser.PathConfig pc, RegexBudget budget) {
            ShareTokenConfigParser.PathConfig.Type type = pc.type;
            String value = pc.value;
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            PathMatcher.Type compiled;
            switch (type) {
                case PREFIX:
                    compiled = PathMatcher.Type.PREFIX;
                    break;
                case SUFFIX:
                    compiled = PathMatcher.Type.SUFFIX;
                    break;
                case EXACT:
                    compiled = PathMatcher.Type.EXACT;
                    break;
                case GLOB:
                    compiled = PathMatcher.Type.GLOB;
                    break;
                case REGEX:
                    compiled = PathMatcher.Type.REGEX;
                    break;
                default:
                    compiled = PathMatcher.Type.PREFIX;
                    break;
            }
            Pattern pattern = null;
            // Only GLOB and REGEX draw on the budget, and a slot is taken before compiling, so a
            // pattern that fails to compile still uses up one slot.
            if (compiled == PathMatcher.Type.REGEX || compiled == PathMatcher.Type.GLOB) {
                if (!budget.tryConsume()) {
                    AccountLog.w(TAG, "regex budget exceeded, skip rule: " + value);
                    return null;
                }
                try {
                    // Raw regex values are not anchored here; PathMatcher uses matches(), which
                    // already requires the whole path to match.
                    String regex = compiled == PathMatcher.Type.GLOB ? globToRegex(value) : value;
                    pattern = Pattern.compile(regex);
                } catch (Throwable t) {
                    AccountLog.e(TAG, "compile pattern failed: " + value, t);
                    return null;
                }
            }
            return new PathMatcher(compiled, value, pattern);
        }

        /**
         * glob → java.util.regex 轻量转换：{@code *} → {@code .*}，{@code ?} → {@code .}，其它正则元字符反斜杠转义。
         * 外层补上 {@code ^ ... $} 锚点，保证全字符串匹配语义。
         */
        private static String globToRegex(String glob) {
            // Each glob character expands to at most two regex characters, so twice the length
            // plus the anchors is a close first capacity.
            StringBuilder sb = new StringBuilder(glob.length() * 2);
            sb.append('^');
            for (int i = 0; i < glob.length(); i++) {
                char c = glob.charAt(i);
                switch (c) {
                    case '*':
                        sb.append(".*");
                        break;
                    case '?':
                        sb.append('.');
                        break;
                    case '.':
                    case '+':
                    case '(':
                    case ')':
                    case '[':
                    case ']':
                    case '{':
                    case '}':
                    case '^':
                    case '$':
                    case '\\':
                    case '|':
                    case '@':
                    case '%':
                        sb.append('\\').append(c);
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
            sb.append('$');
            return sb.toString();
        }

        /**
         * 按桶顺序评估命中；任一规则命中即返回 true，全局 pathOnly 规则最后扫描。
         */
        boolean matches(String host, String path) {
            // Any hit returns true, so the result is the OR of all buckets. Bucket order only
            // affects how soon a hit is found, not the outcome.
            for (Rule rule : hostAndPathRules) {
                // The host is compared with plain equals; both sides are lower-case, so case
                // differences cannot cause a miss.
                if (rule.host != null && host.equals(rule.host)
                        && rule.pathMatcher != null && rule.pathMatcher.matches(path)) {
                    return true;
                }
            }
            for (Rule rule : hostOnlyRules) {
                if (rule.host != null && host.equals(rule.host)) {
                    return true;
                }
            }
            for (Rule rule : domainSuffixAndPathRules) {
                // For example, suffix ".example.com" with prefix "/api" matches host
                // "m.example.com" with path "/api/v1".
                if (rule.domainSuffix != null && hostEndsWithSuffix(host, rule.domainSuffix)
                        && rule.pathMatcher != null && rule.pathMatcher.matches(path)) {
                    return true;
                }
            }
            for (Rule rule : domainSuffixOnlyRules) {
                if (rule.domainSuffix != null && hostEndsWithSuffix(host, rule.domainSuffix)) {
                    return true;
                }
            }
            for (Rule rule : globalPathRules) {
                if (rule.pathMatcher != null && rule.pathMatcher.matches(path)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 域名后缀匹配：后缀在解析期已补齐前导点，host 与之相等或以之结尾即命中。
         */
        private static boolean hostEndsWithSuffix(String host, String suffix) {
            // The suffix always starts with a dot, so equality only holds for a host that itself
            // starts with one. "a.example.com" matches ".example.com", while "example.com" and
            // "badexample.com" do not.
            if (host.equals(suffix)) {
                return true;
            }
            return host.endsWith(suffix);
        }
    }

    private static final class Rule {
        final String host;
        final String domainSuffix;
        final PathMatcher pathMatcher;

        Rule(String host, String domainSuffix, PathMatcher pathMatcher) {
            this.host = host;
            this.domainSuffix = domainSuffix;
            this.pathMatcher = pathMatcher;
        }
    }

    private static final class PathMatcher {
        enum Type {PREFIX, SUFFIX, EXACT, GLOB, REGEX}

        final Type type;
        final String value;
        final Pattern pattern;

        PathMatcher(Type type, String value, Pattern pattern) {
            this.type = type;
            this.value = value;
            this.pattern = pattern;
        }

        boolean matches(String path) {
            switch (type) {
                case PREFIX:
                    // PREFIX, SUFFIX and EXACT compare the raw path with case kept, so "/API" does
                    // not match a "/api" prefix.
                    return path.startsWith(value);
                case SUFFIX:
                    return path.endsWith(value);
                case EXACT:
                    return path.equals(value);
                case GLOB:
                case REGEX:
                    // matches() needs the whole path to fit, so the regex "api" fails on "/api/x";
                    // ".*api.*" would be needed.
                    return pattern != null && pattern.matcher(path).matches();
                default:
                    return false;
            }
        }
    }

    /**
     * regex 预算记账器：只减不增，耗尽即拒绝。仅在构建期使用。
     */
    private static final class RegexBudget {
        private int remaining;

        RegexBudget(int limit) {
            // Clamped again so a negative limit behaves like zero, even if a caller skips the
            // parser's clamp.
            this.remaining = Math.max(0, limit);
        }

        boolean tryConsume() {
            // Each glob or regex rule calls this once at build time; after the limit is reached,
            // every later call returns false.
            if (remaining <= 0) {
                return false;
            }
            remaining--;
            return true;
        }
    }
}
