/*
 * MultiProcessShared, cached per application context, decides once whether it runs in the main
 * process. In the main process, reads go straight to the preferences file and Editor.apply calls
 * write; in other processes, reads are provider queries and apply sends one update per change,
 * which the provider turns into the same write. Every value crosses as a string and is parsed back
 * by its type. Each change is keyed "key/type", and the editor, the URIs and the notifications all
 * use that naming.
 */
package com.ss.android.token;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The token preferences shared by every process of the app. The main process reads and writes the
 * preferences file; other processes go through this provider, addressed as
 * content://authority/key/type. Each change is announced on its key's URI, so other processes can
 * observe it.
 */
public class AuthTokenMultiProcessSharedProvider extends ContentProvider {
    /**
     * The type is both the last path segment and the suffix of a change key; write picks the
     * editor put from it, and an unknown type is stored as a string.
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INTEGER = "integer";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_BOOLEAN = "boolean";
    /**
     * A pseudo-type: write removes the key whatever value comes with it.
     */
    private static final String TYPE_REMOVE = "remove";
    private static final String COLUMN_VALUE = "value";

    /**
     * Volatile so the double-checked locking in getMultiprocessShared publishes a fully built
     * instance to other threads.
     */
    private static volatile MultiProcessShared sShared;

    /** The authority the manifest gives the provider class; the package name and class name without it. */
    public static String getProviderAuthority(Context context, String className) {
        try {
            return context.getPackageManager().getProviderInfo(new ComponentName(context, className), 0).authority;
        } catch (Exception e) {
            // Fallback when the lookup fails: for package a.b and class x.y.Z, the authority is
            // a.b.Z.
            return context.getPackageName() + "." + className.substring(className.lastIndexOf('.') + 1);
        }
    }

    public static MultiProcessShared getMultiprocessShared(Context context) {
        // A different application context replaces the cached instance instead of reusing it.
        if (sShared == null || sShared.context != context.getApplicationContext()) {
            synchronized (AuthTokenMultiProcessSharedProvider.class) {
                if (sShared == null || sShared.context != context.getApplicationContext()) {
                    sShared = new MultiProcessShared(context.getApplicationContext());
                }
            }
        }
        return sShared;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(TokenConstants.TOKEN_SHARED_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // A URI needs both a key and a type segment; with fewer, the query returns null.
        if (segments.size() < 2) {
            return null;
        }
        SharedPreferences sp = prefs(getContext());
        // Only the key segment is used: the stored value comes back as a string of its own stored
        // type, whatever type was asked for. For example, a stored long 42 queried as /k/integer
        // gives "42". A missing key gives an empty cursor.
        String key = segments.get(0);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE}, 1);
        if (sp.contains(key)) {
            cursor.addRow(new Object[]{String.valueOf(sp.getAll().get(key))});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return 0;
        }
        Map<String, Object> change = new LinkedHashMap<>();
        // Rebuilds the key/type change key from the first two segments; missing values or a
        // missing value column give null, which write treats as removal. The method returns 1
        // whether or not the key existed.
        change.put(segments.get(0) + "/" + segments.get(1), values == null ? null : values.get(COLUMN_VALUE));
        write(getContext(), change);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Removal goes through update with type remove; insert and delete change nothing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Writes "key/type" → value changes to the preferences file, then announces each key. */
    private static void write(Context context, Map<String, Object> changes) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            String key = change.getKey().substring(0, change.getKey().lastIndexOf('/'));
            String type = change.getKey().substring(change.getKey().lastIndexOf('/') + 1);
            // Values are turned into strings and parsed back, so a value that does not parse as
            // its type throws NumberFormatException before commit, and none of the batch is
            // written.
            String value = change.getValue() == null ? null : String.valueOf(change.getValue());
            // A null value removes the key whatever its type, so putString(k, null) acts like
            // remove(k).
            if (TYPE_REMOVE.equals(type) || value == null) {
                editor.remove(key);
            } else if (TYPE_INTEGER.equals(type)) {
                editor.putInt(key, Integer.parseInt(value));
            } else if (TYPE_LONG.equals(type)) {
                editor.putLong(key, Long.parseLong(value));
            } else if (TYPE_BOOLEAN.equals(type)) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                editor.putString(key, value);
            }
        }
        // commit writes synchronously, so the value is on disk before any observer is notified
        // below.
        editor.commit();
        String authority = getProviderAuthority(context, AuthTokenMultiProcessSharedProvider.class.getName());
        for (String change : changes.keySet()) {
            context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/" + change), null);
        }
    }

    /**
     * mainProcess is computed once, so an instance keeps the same read and write path for its
     * whole life.
     */
    public static class MultiProcessShared {
        private final Context context;
        private final boolean mainProcess;

        MultiProcessShared(Context context) {
            this.context = context;
            this.mainProcess = TokenUtils.isMainProcess(context);
        }

        /**
         * The type segment is sent, but the provider ignores it. A null cursor reads as missing,
         * and try-with-resources skips closing a null resource.
         */
        private String read(String key, String type) {
            if (mainProcess) {
                Object value = prefs(context).getAll().get(key);
                return value == null ? null : String.valueOf(value);
            }
            Uri uri = Uri.parse("content://" + getProviderAuthority(context, AuthTokenMultiProcessSharedProvider.class.getName()) + "/" + key + "/" + type);
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        public String getString(String key, String defValue) {
            String value = read(key, TYPE_STRING);
            return value == null ? defValue : value;
        }

        /**
         * Parses whatever string was stored, so a key holding "true" throws NumberFormatException
         * here, while a stored long within int range parses fine.
         */
        public int getInt(String key, int defValue) {
            String value = read(key, TYPE_INTEGER);
            return value == null ? defValue : Integer.parseInt(value);
        }

        public long getLong(String key, long defValue) {
            String value = read(key, TYPE_LONG);
            return value == null ? defValue : Long.parseLong(value);
        }

        /**
         * parseBoolean never throws: anything but "true", in any letter case, reads as false.
         */
        public boolean getBoolean(String key, boolean defValue) {
            String value = read(key, TYPE_BOOLEAN);
            return value == null ? defValue : Boolean.parseBoolean(value);
        }

        public Editor edit() {
            return new Editor(this);
        }
    }

    /**
     * Changes are kept in first-put order under key/type. So putString("k", "1") then putInt("k",
     * 2) gives two entries applied in that order, and the int wins. Putting the same key and type
     * twice keeps the later value in the earlier position.
     */
    public static class Editor {
        private final MultiProcessShared shared;
        private final Map<String, Object> changes = new LinkedHashMap<>();

        Editor(MultiProcessShared shared) {
            this.shared = shared;
        }

        private Editor put(String key, String type, Object value) {
            changes.put(key + "/" + type, value);
            return this;
        }

        public Editor putString(String key, String value) {
            return put(key, TYPE_STRING, value);
        }

        public Editor putInt(String key, int value) {
            return put(key, TYPE_INTEGER, value);
        }

        public Editor putLong(String key, long value) {
            return put(key, TYPE_LONG, value);
        }

        public Editor putBoolean(String key, boolean value) {
            return put(key, TYPE_BOOLEAN, value);
        }

        public Editor remove(String key) {
            return put(key, TYPE_REMOVE, null);
        }

        /**
         * In the main process the whole batch is one synchronous commit. In other processes each
         * change is its own update, commit and notification, so readers can see part of a batch.
         * Changes stay in the editor, so a second apply writes them again.
         */
        public void apply() {
            if (shared.mainProcess) {
                write(shared.context, changes);
            } else {
                String authority = getProviderAuthority(shared.context, AuthTokenMultiProcessSharedProvider.class.getName());
                for (Map.Entry<String, Object> change : changes.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_VALUE, change.getValue() == null ? null : String.valueOf(change.getValue()));
                    shared.context.getContentResolver().update(Uri.parse("content://" + authority + "/" + change.getKey()), values, null, null);
                }
            }
        }
    }
}
