/*
 * Matches paths against wildcard patterns in which "*" stands for exactly one path segment.
 * fromPaths normalizes each pattern, drops invalid or duplicate ones, and inserts its segments
 * into a trie of Nodes. Each Node has exact-segment children and at most one wildcard child, and
 * is marked terminal where a pattern ends. matches normalizes the request path, splits it the same
 * way, and walks the trie recursively, trying the exact branch first and falling back to the
 * wildcard branch. The trie is only read after fromPaths returns, and the shared EMPTY instance
 * covers the no-pattern case.
 */
package com.ss.android.token.blocker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandardTokenBlockerSegmentPatternMatcher {

    private static final String WILDCARD = "*";

    private static final StandardTokenBlockerSegmentPatternMatcher EMPTY =
            new StandardTokenBlockerSegmentPatternMatcher(new Node(), 0);

    private final Node root;
    private final int size;

    private StandardTokenBlockerSegmentPatternMatcher(@NonNull Node root, int size) {
        this.root = root;
        this.size = size;
    }

    @NonNull
    public static StandardTokenBlockerSegmentPatternMatcher empty() {
        return EMPTY;
    }

    @NonNull
    public static StandardTokenBlockerSegmentPatternMatcher fromPaths(@Nullable Collection<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return empty();
        }

        Node root = new Node();
        Set<String> seen = new HashSet<>();
        int count = 0;
        for (String path : paths) {
            String normalized = StandardTokenBlockerPathNormalizer.normalize(path);
            if (!isValidNormalizedPattern(normalized) || !seen.add(normalized)) {
                continue;
            }
            insert(root, toSegments(normalized));
            count++;
        }
        if (count == 0) {
            return empty();
        }
        return new StandardTokenBlockerSegmentPatternMatcher(root, count);
    }

    public int size() {
        return size;
    }

    public boolean matches(@Nullable String path) {
        // Returns without normalizing when there are no patterns, as with EMPTY.
        if (size == 0) {
            return false;
        }
        String normalized = StandardTokenBlockerPathNormalizer.normalize(path);
        if (normalized == null) {
            return false;
        }
        return matches(root, toSegments(normalized), 0);
    }

    public static boolean isValidPattern(@Nullable String raw) {
        String normalized = StandardTokenBlockerPathNormalizer.normalize(raw);
        return isValidNormalizedPattern(normalized);
    }

    private static void insert(@NonNull Node root, @NonNull List<String> segments) {
        Node current = root;
        for (String segment : segments) {
            if (WILDCARD.equals(segment)) {
                if (current.wildcardChild == null) {
                    current.wildcardChild = new Node();
                }
                current = current.wildcardChild;
                continue;
            }
            Node child = current.exactChildren.get(segment);
            if (child == null) {
                child = new Node();
                current.exactChildren.put(segment, child);
            }
            current = child;
        }
        current.terminal = true;
    }

    // Exact children are tried first; a wildcard matches exactly one non-empty segment.
    private static boolean matches(@NonNull Node node, @NonNull List<String> segments, int index) {
        if (index == segments.size()) {
            return node.terminal;
        }

        String segment = segments.get(index);
        Node exactChild = node.exactChildren.get(segment);
        if (exactChild != null && matches(exactChild, segments, index + 1)) {
            return true;
        }
        if (segment.length() <= 0) {
            return false;
        }
        return node.wildcardChild != null && matches(node.wildcardChild, segments, index + 1);
    }

    // A valid pattern has at least one wildcard, and every segment containing '*' is exactly "*".
    private static boolean isValidNormalizedPattern(@Nullable String normalized) {
        if (normalized == null) {
            return false;
        }
        boolean hasWildcard = false;
        for (String segment : toSegments(normalized)) {
            if (segment.indexOf('*') < 0) {
                continue;
            }
            if (!WILDCARD.equals(segment)) {
                return false;
            }
            hasWildcard = true;
        }
        return hasWildcard;
    }

    @NonNull
    private static List<String> toSegments(@NonNull String normalized) {
        List<String> segments = new ArrayList<>();
        // The leading slash is skipped so the first segment is not empty. The trailing slash of
        // normalized input always produces a final "" segment.
        int start = normalized.startsWith("/") ? 1 : 0;
        for (int i = start; i < normalized.length(); i++) {
            if (normalized.charAt(i) == '/') {
                segments.add(normalized.substring(start, i));
                start = i + 1;
            }
        }
        segments.add(normalized.substring(start));
        return segments;
    }

    private static final class Node {
        /**
         * These fields are changed only by insert while fromPaths builds the trie.
         */
        private final Map<String, Node> exactChildren = new HashMap<>();
        private Node wildcardChild;
        private boolean terminal;
    }
}
