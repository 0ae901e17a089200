/*
 * Watches objects through weak references tied to one reference queue, and records which of them
 * are still alive at each leak check in a fixed pool of reusable items. addToWatchList() registers
 * objects under a random key. checkLeaks() marks every still-reachable referent with its class
 * name and its first and latest sighting times. dumpLeakObject() refreshes those end times and
 * writes the items as JSON to leak_object.txt, and the static load() later reads that file and
 * folds it into a report's filters and custom sections. Counting and listing first drain the
 * queue, dropping entries whose referents became weakly reachable.
 */
package com.bytedance.crash.leak;

import android.text.TextUtils;

import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用ReferenceQueue实现的LeakTracker，可以检测对象的leak情况
 */
public class ReferenceQueueLeakTracker {

    private static final String TAG = "ReferQueueLeakTracker";
    /**
     * Pool size: the first half is handed out in order, and after that the oldest item is
     * recycled.
     */
    private static final int OBJECT_ITEM_POOL_CAPACITY = 100;

    /**
     * Number of pool slots handed out in order; once it reaches half the capacity,
     * obtainObjectItem() switches to rotation.
     */
    private int count = 0;

    /**
     * Serves both as the pool and as the record store: items keep their state here and are found
     * by hash through linear scans.
     */
    private final LinkedList<ObjectItem> mObjectItemList = new LinkedList<>();
    /**
     * Keyed by random UUID; entries leave only through removeWeaklyReachableObjects() or clear().
     */
    private final Map<String, KeyedWeakReference> watchedObjects = new ConcurrentHashMap<>();
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public ReferenceQueueLeakTracker() {
        initObjectItemPool();
    }

    private void initObjectItemPool() {
        for (int i = 0; i< OBJECT_ITEM_POOL_CAPACITY; i++) {
            mObjectItemList.add(new ObjectItem());
        }
    }

    /**
     * While count is below 50, returns slots 0 to 49 in turn. After that it polls the head (the
     * oldest item), resets it to hash -1 and appends it to the tail. A new sighting therefore
     * overwrites the least recently obtained record, and the list size stays the same.
     */
    private synchronized ObjectItem obtainObjectItem() {
        if (count < (OBJECT_ITEM_POOL_CAPACITY / 2)) {
            count++;
            return mObjectItemList.get(count - 1);
        }
        ObjectItem item = mObjectItemList.poll();
        item.reset();
        mObjectItemList.add(item);
        return item;
    }

    private void recycleObjectItem(ObjectItem item) {
        if (item == null) {
            return;
        }
        item.reset();
        // Re-adds the item only while the list is below capacity, so an item its caller already
        // removed goes back, reset, at the tail.
        if (mObjectItemList.size() < OBJECT_ITEM_POOL_CAPACITY) {
            mObjectItemList.add(item);
        }
    }

    public void dumpLeakObject(File dir) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Holds the tracker lock so checkLeaks() cannot change items while end times are
            // updated and serialized.
            synchronized (this) {
                for (KeyedWeakReference entry : watchedObjects.values()) {
                    // Only live referents refresh their end time; an item whose object has died
                    // keeps the time of the last check that saw it.
                    Object referent = entry.getAndLeakObject();
                    if (referent == null) {
                        continue;
                    }

                    System.out.println("NPTH::checkLeaks:+" + referent);
                    ObjectItem item = null;
                    for (ObjectItem it : mObjectItemList) {
                        if (referent.hashCode() == it.hash) {
                            item = it;
                            break;
                        }
                    }

                    if (item != null) {
                        item.leakEndTime = System.currentTimeMillis();
                    }
                }

                JSONArray leakObjects = new JSONArray();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (ObjectItem item : mObjectItemList) {
                    // Skips slots never used (hash 0) and reset ones (hash -1).
                    if (item.hash <= 0) {
                        continue;
                    }

                    JSONObject objectJson = new JSONObject();
                    objectJson.put("hash", item.hash);
                    objectJson.put("leak_start_time", item.leakStartTime);
                    if (item.leakStartTime > 0) {
                        objectJson.put("leak_start_time_str", dateFormat.format(new Date(item.leakStartTime)));
                    }
                    objectJson.put("leak_end_ime", item.leakEndTime);
                    if (item.leakEndTime > 0) {
                        objectJson.put("leak_end_time_str", dateFormat.format(new Date(item.leakEndTime)));
                    }
                    objectJson.put("start_watch_time", item.watchTime);
                    objectJson.put("gc_count", item.gcCount);
                    objectJson.put("leak_object_name", item.objectName);
                    // Time from first to latest sighting; for example, first seen at 5000 ms and
                    // last seen at 8000 ms gives 3000.
                    objectJson.put("leak_duration", item.leakEndTime - item.leakStartTime);
                    leakObjects.put(objectJson);
                }

                if (leakObjects.length() > 0) {
                    jsonObject.put("leak_objects", leakObjects);
                }
            }
            // Writes the file only when at least one item was serialized and the directory exists;
            // any failure above is swallowed.
            if (dir != null && dir.exists() && jsonObject.has("leak_objects")) {
                File file = new File(dir, "leak_object.txt");
                FileUtils.writeFile(file, jsonObject.toString(), false);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Reads a file written by dumpLeakObject() from dir and merges it into jsonObject. A missing
     * or empty file leaves jsonObject untouched, while content that cannot be parsed still gets a
     * filters object added.
     */
    public static void load(JSONObject jsonObject, File dir) {
        try {
            File leakObjectFile = new File(dir, "leak_object.txt");
            String content = FileSystemUtils.readUtf8File(leakObjectFile);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONArray leakObjects;
            try {
                JSONObject leakObject = new JSONObject(content);
                leakObjects = leakObject.optJSONArray("leak_objects");
            } catch (Throwable ignore) {
                leakObjects = null;
            }
            JSONObject filters = jsonObject.optJSONObject("filters");
            if (filters == null) {
                filters = new JSONObject();
                jsonObject.put("filters", filters);
            }
            if (leakObjects != null && leakObjects.length() > 0) {
                // Set whenever the file lists any object, even if every entry is then skipped
                // below.
                filters.put("has_leak_objects", "1");
                JSONObject customLeakObjects = new JSONObject();
                StringBuilder leakObjectList = new StringBuilder();
                for (int i = 0; i < leakObjects.length(); i++) {
                    JSONObject leakObject = leakObjects.optJSONObject(i);
                    if (leakObject == null) {
                        continue;
                    }
                    String leakObjectName = leakObject.optString("leak_object_name", "");
                    if (TextUtils.isEmpty(leakObjectName)) {
                        continue;
                    }
                    long leakDuration = leakObject.optLong("leak_duration", 0);
                    //ignore this leak objects when leak duration < 1s
                    if (leakDuration < 1000) {
                        continue;
                    }
                    // Aggregates by class name. For example, two entries for one class lasting
                    // 1500 and 2500 ms, plus one lasting 800 ms, give count 2 and
                    // total_leak_duration 4000.
                    JSONObject customLeakObject = customLeakObjects.optJSONObject(leakObjectName);
                    if (customLeakObject == null) {
                        customLeakObject = new JSONObject();
                        customLeakObject.put("count", 0);
                        customLeakObject.put("total_leak_duration", 0L);
                        // Each distinct name is appended once, followed by a comma, e.g. "A,B,".
                        leakObjectList.append(leakObjectName).append(",");
                    }
                    customLeakObject.put("count", customLeakObject.optLong("count", 0) + 1);
                    customLeakObject.put("total_leak_duration", customLeakObject.optLong("total_leak_duration", 0) + Math.max(0, leakDuration));
                    customLeakObjects.put(leakObjectName, customLeakObject);
                }
                JSONObject customJson = jsonObject.optJSONObject("custom");
                // Nothing is written unless the report already has a custom object; the aggregates
                // go in as a JSON string.
                if (customLeakObjects.length() > 0 && customJson != null) {
                    customJson.put("leak_objects", customLeakObjects.toString());
                    filters.put("leak_object_list", leakObjectList.toString());
                }
            }
        } catch (Throwable ignored) {}
    }

    public void addToWatchList(Object object, String details) {
        if (object == null) {
            return;
        }
        System.out.println("NPTH:addToWatchList: " + object);
        // Uses a fresh UUID per call, so watching the same object twice creates two independent
        // entries.
        String key = UUID.randomUUID().toString();
        long watchStartTime = System.currentTimeMillis();
        // Registering with queue lets removeWeaklyReachableObjects() find and drop this entry once
        // the referent becomes weakly reachable.
        KeyedWeakReference reference = new KeyedWeakReference(
            object, key, details, watchStartTime, queue);
        watchedObjects.put(key, reference);
    }

    public List<KeyedWeakReference> getRetainedReferences() {
        // Drains the queue first so collected objects are not reported; since isRetained() returns
        // true, every remaining entry is included.
        removeWeaklyReachableObjects();
        List<KeyedWeakReference> references = new ArrayList<>();
        for (KeyedWeakReference ref : watchedObjects.values()) {
            if (ref.isRetained()) {
                references.add(ref);
            }
        }
        return references;
    }

    /**
     * Retrieves the count of tracked objects.
     */
    public int getTrackedObjectCount() {
        removeWeaklyReachableObjects();
        return watchedObjects.size();
    }

    /**
     * Retrieves the count of retained objects.
     */
    public int getRetainedObjectCount() {
        removeWeaklyReachableObjects();

        int count = 0;
        for (KeyedWeakReference ref : watchedObjects.values()) {
            if (ref.isRetained()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Shares the tracker lock with obtainObjectItem() and dumpLeakObject(); every referent still
     * reachable at the time of the call is recorded as leaked.
     */
    public synchronized void checkLeaks() {
        for (KeyedWeakReference entry : watchedObjects.values()) {
            Object referent = entry.getAndLeakObject();
            if (referent == null) {
                continue;
            }

            System.out.println("NPTH::checkLeaks:+" + referent);
            long currentTime = System.currentTimeMillis();
            int id = referent.hashCode();
            ObjectItem item = null;
            // Records are matched by hashCode, so two live objects with equal hashes share one
            // item.
            for (ObjectItem it : mObjectItemList) {
                if (referent.hashCode() == it.hash) {
                    item = it;
                    break;
                }
            }

            // On first sighting, leakStartTime is this check's time, not the watch start, which is
            // stored separately in watchTime.
            if (item == null) {
                item = obtainObjectItem();
                item.watchTime = entry.getWatchTimeMillis();
                item.leakStartTime = currentTime;
                item.gcCount = 0;
            }
            item.hash = id;
            item.objectName = referent.getClass().getName();
            // Later checks only move leakEndTime forward: watched at 0 and seen at 5000 and 8000
            // gives start 5000 and end 8000.
            item.leakEndTime = currentTime;
        }
    }

    public List<ObjectItem> getObjectItemList() {
        // Returns a copy, so callers iterate without touching the pool.
        return new ArrayList<>(mObjectItemList);
    }

    public ObjectItem getObjectItem(int id) {
        for (ObjectItem item : mObjectItemList) {
            if (item.hash == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * recycleObjectItem() appends the reset item back, so the pool keeps its size and this slot is
     * the last to be reused by rotation.
     */
    public void removeObjectItem(int id) {
        ObjectItem item = null;
        for (ObjectItem it : mObjectItemList) {
            if (it.hash == id) {
                item = it;
                break;
            }
        }

        if (item != null) {
            mObjectItemList.remove(item);
            recycleObjectItem(item);
        }
    }

    private void removeWeaklyReachableObjects() {
        // WeakReferences are enqueued as soon as the object to which they point to becomes weakly reachable.
        // This is before finalization or garbage collection has actually happened.
        KeyedWeakReference ref;
        // Removes each polled reference from the map by its key; ObjectItem records are left as
        // they are.
        while ((ref = (KeyedWeakReference) queue.poll()) != null) {
            watchedObjects.remove(ref.getKey());
        }
    }

    /**
     * Drops every watched entry, resets each item and then empties the pool list.
     */
    protected void clear() {
        watchedObjects.clear();
        for (ObjectItem item : mObjectItemList) {
            recycleObjectItem(item);
        }
        mObjectItemList.clear();
    }

    /**
     * One leak record: the object's hash, its class name, the watch time, and the first and latest
     * times it was seen alive.
     */
    private static class ObjectItem {
        int hash;
        long watchTime;
        long leakStartTime;
        long leakEndTime;
        int gcCount;
        String objectName;

        void reset() {
            // A hash of -1 marks the slot as free, and dumpLeakObject() skips it.
            hash = -1;
            leakStartTime = 0;
            leakEndTime = 0;
            watchTime = 0;
            gcCount = 0;
            objectName = "";
        }

        @Override
        public String toString() {
            return "ObjectItem{"
                    + "name=" + objectName
                    + "hash=" + hash
                    + ", leakStartTime=" + leakStartTime
                    + ", leakEndTime=" + leakEndTime
                    + "}";
        }
    }
}
