package com.ss.android.token.blocker;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StandardTokenBlockerPathNormalizer {

    private StandardTokenBlockerPathNormalizer() {
    }

    // Returns the path with a leading and trailing slash, or null for empty or root paths.
    @Nullable
    public static String normalize(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        String path = extractPath(raw);
        // This first root check sees the path before stripping; inputs that reduce to "/" only
        // later are caught below.
        if (TextUtils.isEmpty(path) || "/".equals(path)) {
            return null;
        }

        path = stripQueryAndFragment(path);
        path = collapseSlashes(path);

        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // Catches paths that become "/" only after stripping or collapsing, such as "/?q=1" or
        // "//".
        if (TextUtils.isEmpty(path) || "/".equals(path)) {
            return null;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    @Nullable
    public static String normalizeRequestPathForMatching(@Nullable String raw) {
        String path = normalize(raw);
        if (path != null && !path.endsWith("/")) {
            return path + "/";
        }
        return path;
    }

    @Nullable
    private static String extractPath(@NonNull String raw) {
        String value = raw.trim();
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // Only "://" marks a URL; scheme-less input such as "host/path" is kept whole and treated
        // as a path.
        int schemeIndex = value.indexOf("://");
        if (schemeIndex >= 0) {
            int pathIndex = value.indexOf('/', schemeIndex + 3);
            if (pathIndex < 0) {
                return null;
            }
            return value.substring(pathIndex);
        }
        return value;
    }

    @NonNull
    private static String stripQueryAndFragment(@NonNull String path) {
        int end = path.length();
        int questionIndex = path.indexOf('?');
        if (questionIndex >= 0) {
            // The path is cut at whichever of '?' or '#' comes first, so "/a#f?q" becomes "/a".
            end = Math.min(end, questionIndex);
        }
        int fragmentIndex = path.indexOf('#');
        if (fragmentIndex >= 0) {
            end = Math.min(end, fragmentIndex);
        }
        return path.substring(0, end);
    }

    @NonNull
    private static String collapseSlashes(@NonNull String path) {
        StringBuilder builder = new StringBuilder(path.length());
        boolean previousSlash = false;
        for (int i = 0; i < path.length(); i++) {
            char current = path.charAt(i);
            if (current == '/') {
                if (!previousSlash) {
                    builder.append(current);
                }
                previousSlash = true;
            } else {
                builder.append(current);
                previousSlash = false;
            }
        }
        return builder.toString();
    }
}
