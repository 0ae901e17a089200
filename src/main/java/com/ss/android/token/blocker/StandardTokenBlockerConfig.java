/*
 * Immutable settings for the token blocker: an overall switch, per-link switches, a block mode,
 * timeouts, a max count, and three path lists (two whitelist levels and a blacklist). Each list is
 * a PathDelta of add and remove entries. Every entry is normalized, then split into an exact-path
 * set and a wildcard-pattern trie built by the segment matcher. The constructor replaces
 * non-positive timeouts and counts with defaults, so those three getters only return positive
 * values. disabled() hands out one shared instance with every switch off and every list empty.
 */
package com.ss.android.token.blocker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StandardTokenBlockerConfig {

    public static final int BLOCK_MODE_UNKNOWN = 0;
    public static final int BLOCK_MODE_WHITELIST = 1;
    public static final int BLOCK_MODE_BLACKLIST = 2;
    public static final long DEFAULT_REFRESH_WAIT_TIMEOUT_MS = 10_000L;
    public static final long DEFAULT_TTNET_BLOCK_TIMEOUT_MS = 10_000L;
    public static final int DEFAULT_TTNET_BLOCK_MAX_COUNT = 100;

    /**
     * Shared instance behind disabled(): all three switches are false, the mode is unknown, the
     * numeric fields use the defaults, and each list is empty.
     */
    private static final StandardTokenBlockerConfig DISABLED = new StandardTokenBlockerConfig(
            false,
            false,
            false,
            BLOCK_MODE_UNKNOWN,
            DEFAULT_REFRESH_WAIT_TIMEOUT_MS,
            DEFAULT_TTNET_BLOCK_TIMEOUT_MS,
            DEFAULT_TTNET_BLOCK_MAX_COUNT,
            PathDelta.empty(),
            PathDelta.empty(),
            PathDelta.empty()
    );

    private final boolean enable;
    private final boolean enableInterceptorBlock;
    private final boolean enableAddHeaderCallBlock;
    private final int blockMode;
    private final long refreshWaitTimeoutMs;
    private final long ttnetBlockTimeoutMs;
    private final int ttnetBlockMaxCount;
    private final PathDelta whiteListL1;
    private final PathDelta whiteListL2;
    private final PathDelta blackList;

    public StandardTokenBlockerConfig(
            boolean enable,
            boolean enableInterceptorBlock,
            boolean enableAddHeaderCallBlock,
            int blockMode,
            long refreshWaitTimeoutMs,
            @NonNull PathDelta whiteListL1,
            @NonNull PathDelta whiteListL2,
            @NonNull PathDelta blackList) {
        // Fills the TTNet timeout and max count with their defaults.
        this(
                enable,
                enableInterceptorBlock,
                enableAddHeaderCallBlock,
                blockMode,
                refreshWaitTimeoutMs,
                DEFAULT_TTNET_BLOCK_TIMEOUT_MS,
                DEFAULT_TTNET_BLOCK_MAX_COUNT,
                whiteListL1,
                whiteListL2,
                blackList
        );
    }

    public StandardTokenBlockerConfig(
            boolean enable,
            boolean enableInterceptorBlock,
            boolean enableAddHeaderCallBlock,
            int blockMode,
            long refreshWaitTimeoutMs,
            long ttnetBlockTimeoutMs,
            int ttnetBlockMaxCount,
            @NonNull PathDelta whiteListL1,
            @NonNull PathDelta whiteListL2,
            @NonNull PathDelta blackList) {
        this.enable = enable;
        this.enableInterceptorBlock = enableInterceptorBlock;
        this.enableAddHeaderCallBlock = enableAddHeaderCallBlock;
        this.blockMode = blockMode;
        // Zero or negative means unset, so refreshWaitTimeoutMs of 0 or -5 is stored as 10000; the
        // next two fields follow the same rule.
        this.refreshWaitTimeoutMs = refreshWaitTimeoutMs > 0
                ? refreshWaitTimeoutMs
                : DEFAULT_REFRESH_WAIT_TIMEOUT_MS;
        this.ttnetBlockTimeoutMs = ttnetBlockTimeoutMs > 0
                ? ttnetBlockTimeoutMs
                : DEFAULT_TTNET_BLOCK_TIMEOUT_MS;
        this.ttnetBlockMaxCount = ttnetBlockMaxCount > 0
                ? ttnetBlockMaxCount
                : DEFAULT_TTNET_BLOCK_MAX_COUNT;
        this.whiteListL1 = whiteListL1;
        this.whiteListL2 = whiteListL2;
        this.blackList = blackList;
    }

    @NonNull
    public static StandardTokenBlockerConfig disabled() {
        return DISABLED;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isEnableInterceptorBlock() {
        return enableInterceptorBlock;
    }

    public boolean isEnableAddHeaderCallBlock() {
        return enableAddHeaderCallBlock;
    }

    public int getBlockMode() {
        return blockMode;
    }

    public long getRefreshWaitTimeoutMs() {
        return refreshWaitTimeoutMs;
    }

    public long getTtnetBlockTimeoutMs() {
        return ttnetBlockTimeoutMs;
    }

    public int getTtnetBlockMaxCount() {
        return ttnetBlockMaxCount;
    }

    @NonNull
    public PathDelta getWhiteListL1() {
        return whiteListL1;
    }

    @NonNull
    public PathDelta getWhiteListL2() {
        return whiteListL2;
    }

    @NonNull
    public PathDelta getBlackList() {
        return blackList;
    }

    /**
     * One list's add and remove entries, each side held as a read-only set of exact normalized
     * paths plus a trie matcher for wildcard patterns.
     */
    public static class PathDelta {

        /**
         * Cap per side on wildcard patterns. Because patterns are sorted first, the ones after the
         * 512th in alphabetical order are dropped.
         */
        public static final int MAX_PATTERN_COUNT = 512;

        private final Set<String> addPaths;
        private final Set<String> removePaths;
        private final StandardTokenBlockerSegmentPatternMatcher addPatternMatcher;
        private final StandardTokenBlockerSegmentPatternMatcher removePatternMatcher;

        /**
         * A null or empty set on either side gives an empty exact set and the shared empty matcher
         * for that side.
         */
        public PathDelta(@Nullable Set<String> addPaths, @Nullable Set<String> removePaths) {
            SplitResult addSplit = splitPaths(addPaths);
            SplitResult removeSplit = splitPaths(removePaths);
            this.addPaths = Collections.unmodifiableSet(addSplit.exactPaths);
            this.removePaths = Collections.unmodifiableSet(removeSplit.exactPaths);
            // Skips building a trie when no pattern survived the split; fromPaths would return the
            // same empty() instance for an empty list anyway.
            this.addPatternMatcher = addSplit.patterns.isEmpty()
                    ? StandardTokenBlockerSegmentPatternMatcher.empty()
                    : StandardTokenBlockerSegmentPatternMatcher.fromPaths(addSplit.patterns);
            this.removePatternMatcher = removeSplit.patterns.isEmpty()
                    ? StandardTokenBlockerSegmentPatternMatcher.empty()
                    : StandardTokenBlockerSegmentPatternMatcher.fromPaths(removeSplit.patterns);
        }

        @NonNull
        public static PathDelta empty() {
            return new PathDelta(Collections.emptySet(), Collections.emptySet());
        }

        @NonNull
        public Set<String> getAddPaths() {
            return addPaths;
        }

        @NonNull
        public StandardTokenBlockerSegmentPatternMatcher getAddPatternMatcher() {
            return addPatternMatcher;
        }

        @NonNull
        public Set<String> getRemovePaths() {
            return removePaths;
        }

        @NonNull
        public StandardTokenBlockerSegmentPatternMatcher getRemovePatternMatcher() {
            return removePatternMatcher;
        }

        // Separates plain paths from wildcard patterns; patterns are sorted and capped at MAX_PATTERN_COUNT.
        @NonNull
        private static SplitResult splitPaths(@Nullable Set<String> rawPaths) {
            if (rawPaths == null || rawPaths.isEmpty()) {
                return SplitResult.empty();
            }
            Set<String> exactPaths = new HashSet<>();
            // The TreeSet sorts patterns alphabetically, so the set kept under the cap does not
            // depend on the iteration order of the input set.
            Set<String> patternSet = new TreeSet<>();
            for (String rawPath : rawPaths) {
                String normalizedPath = StandardTokenBlockerPathNormalizer.normalize(rawPath);
                if (normalizedPath == null) {
                    continue;
                }
                if (normalizedPath.indexOf('*') < 0) {
                    exactPaths.add(normalizedPath);
                } else if (StandardTokenBlockerSegmentPatternMatcher.isValidPattern(normalizedPath)) {
                    patternSet.add(normalizedPath);
                }
            }
            // Capacity never exceeds the cap, because extra sorted patterns are cut off in the
            // loop below.
            List<String> patterns = new ArrayList<>(Math.min(patternSet.size(), MAX_PATTERN_COUNT));
            for (String pattern : patternSet) {
                if (patterns.size() >= MAX_PATTERN_COUNT) {
                    break;
                }
                patterns.add(pattern);
            }
            // Patterns are already normalized here; normalizing them again in fromPaths gives the
            // same strings, so that step changes nothing.
            return new SplitResult(exactPaths, patterns);
        }
    }

    /**
     * Carries the two halves of a split. The empty() variant uses immutable empty collections,
     * which the PathDelta constructor then wraps again as read-only views.
     */
    private static final class SplitResult {
        private final Set<String> exactPaths;
        private final List<String> patterns;

        private SplitResult(@NonNull Set<String> exactPaths, @NonNull List<String> patterns) {
            this.exactPaths = exactPaths;
            this.patterns = patterns;
        }

        @NonNull
        private static SplitResult empty() {
            return new SplitResult(Collections.emptySet(), Collections.emptyList());
        }
    }
}
