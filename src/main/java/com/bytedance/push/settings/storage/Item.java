/*
 * Converts a stored value to and from a content URI. toUri appends storage key, key, value and
 * type under a base URI, and create reads them back by position, so both depend on that fixed
 * order.
 */
package com.bytedance.push.settings.storage;

import android.net.Uri;

import java.util.List;

/**
 * One value of a storage as the provider's URIs carry it: storage key, key, value and type, one
 * path segment each.
 */
class Item {
    final String storageKey;
    final String key;
    final String value;
    final String type;

    Item(String storageKey, String key, String value, String type) {
        this.storageKey = storageKey;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    /** The item a URI names, or null when it has not exactly four path segments. */
    static Item create(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() != 4) {
            return null;
        }
        // appendPath encodes each part and getPathSegments decodes it, so a value containing a
        // slash comes back as one whole segment.
        return new Item(segments.get(0), segments.get(1), segments.get(2), segments.get(3));
    }

    Uri toUri(Uri baseUri) {
        return baseUri.buildUpon()
                .appendPath(storageKey)
                .appendPath(key)
                .appendPath(value)
                .appendPath(type)
                .build();
    }
}
