/*
 * Gives each thread its own list of two reusable RecordItem objects and returns the first one
 * whose in-use flag is clear.
 */
package com.bytedance.apm6.frequency;

import java.util.ArrayList;

class RecordItemCache {
    private static ThreadLocal<ArrayList<RecordItem>> listCache = new ThreadLocal<ArrayList<RecordItem>>() {
        @Override
        protected ArrayList<RecordItem> initialValue() {
            ArrayList<RecordItem> list = new ArrayList<>();
            list.add(new RecordItem());
            list.add(new RecordItem());
            return list;
        }
    };

    public static RecordItem getCacheItem() {
        ArrayList<RecordItem> list = listCache.get();

        if (!list.get(0).isUsing()) {
            return list.get(0);
        } else if (!list.get(1).isUsing()) {
            return list.get(1);
        } else {
            // Both slots for this thread are in use, so callers get null and must handle it.
            return null;
        }
    }
}
