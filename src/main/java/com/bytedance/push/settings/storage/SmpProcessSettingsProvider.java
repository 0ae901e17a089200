/*
 * Exposes key/value settings held in per-key Storage objects to other processes through a content
 * provider. attachInfo and onCreate record the authority and mark this process as the provider's
 * host, and init then builds a matcher for four-segment paths and the base URI. Callers build URIs
 * with getObserverUri or getContentUri from an Item. query reads one typed value into a one-cell
 * cursor, insert writes ContentValues through the storage editor and then notifies observers of
 * the changed keys, and call hands named operations to ProcessorPool. The authority, matcher and
 * base URI are static state shared by all of these, and query and insert return null until init
 * has succeeded.
 */
package com.bytedance.push.settings.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.push.settings.SettingsManager;
import com.bytedance.push.settings.logger.SettingsLoggerHelper;
import com.bytedance.push.settings.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmpProcessSettingsProvider extends ContentProvider {
    public static final String STRING_TYPE = "string";
    public static final String LONG_TYPE = "long";
    public static final String BOOLEAN_TYPE = "boolean";
    public static final String FLOAT_TYPE = "float";
    public static final String INT_TYPE = "integer";
    public static final String DEFAULT_VAL = "val";
    public static Uri sBaseUri = null;
    /**
     * Comes from the ProviderInfo in attachInfo, or is looked up by init when that did not supply
     * one.
     */
    public static String sShareAuthority = null;
    static final String TYPE = "type";
    static final String KEY = "key";
    /**
     * Match code returned for any URI under the authority with exactly four path segments.
     */
    private static final int MATCH_DATA = 0x10000;
    private static UriMatcher sMatcher = null;
    /**
     * Volatile so a flag set during onCreate is seen by other threads calling isInProviderProcess.
     */
    private static volatile boolean sInProviderProcess = false;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // This runs before super.attachInfo, which triggers onCreate, so init can reuse the
        // manifest authority instead of querying the package manager.
        if (info != null) {
            sShareAuthority = info.authority;
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        boolean sucess = true;
        sInProviderProcess = true;
        // init runs only while the matcher is unset; if it throws, onCreate reports false.
        if (sMatcher == null) {
            try {
                init(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                sucess = false;
            }
        }
        return sucess;
    }

    /**
     * True when this provider was created in the current process, or when the current process is
     * the main one.
     */
    public static boolean isInProviderProcess(Context context) {
        return sInProviderProcess || SettingsUtils.isMainProcess(context);
    }

    /**
     * The authority is taken from attachInfo, else from the manifest entry for this class, else
     * built from the package name; it stays empty only when the context is null, and then this
     * throws.
     */
    private static void init(Context context) throws IllegalStateException {
        if (TextUtils.isEmpty(sShareAuthority)) {
            sShareAuthority = getProviderAuthority(context, SmpProcessSettingsProvider.class.getName());
        }
        if (TextUtils.isEmpty(sShareAuthority)) {
            throw new IllegalStateException("Must Set MultiProcessSharedProvider Authority");
        }
        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // insert reads the storage key from the first of these four segments.
        sMatcher.addURI(sShareAuthority, "*/*/*/*", MATCH_DATA);

        sBaseUri = Uri.parse("content://" + sShareAuthority);
    }

    /**
     * query and insert check this first and return null, so calls made before a successful init do
     * nothing.
     */
    private static boolean isInitWithFailure() {
        return TextUtils.isEmpty(sShareAuthority) || sMatcher == null;
    }

    /**
     * The URI is built with DEFAULT_VAL as its value, exactly as getObserverUri does, so observers
     * registered through getObserverUri for the same storage key, key and type receive the change;
     * notify failures are only logged.
     */
    static Runnable createNotifyRunnable(final Context context, final String storageKey, final String key, final String type) {
        return new Runnable() {
            @Override
            public void run() {
                final Item item = new Item(storageKey, key, DEFAULT_VAL, type);
                final Uri contentUri = getContentUri(context, item);
                if (contentUri == null) return;
                try {
                    context.getContentResolver().notifyChange(contentUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Synchronized on the class with getContentUri, so concurrent first calls do not run init
     * twice; returns null if init fails, and the bare base URI if the context or any string
     * argument is empty.
     */
    public synchronized static Uri getObserverUri(Context context, String storageKey, String key, String type) {
        if (sBaseUri == null) {
            try {
                init(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        if (context == null
                || TextUtils.isEmpty(storageKey)
                || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(type)) {
            return sBaseUri;
        }

        return new Item(storageKey, key, DEFAULT_VAL, type).toUri(sBaseUri);
    }

    /**
     * A null item yields the base URI; a failed init yields null.
     */
    static synchronized Uri getContentUri(final Context context, final Item item) {
        if (sBaseUri == null) {
            try {
                init(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (item == null) {
            return sBaseUri;
        }
        return item.toUri(sBaseUri);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + sShareAuthority + ".item";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isInitWithFailure()) {
            return null;
        }

        // Unlike insert, a URI that does not match is answered with null rather than an exception.
        switch (sMatcher.match(uri)) {
            case MATCH_DATA:
                break;
            default:
                return null;
        }
        Item item = Item.create(uri);

        // item.value supplies the default, parsed per type below; a value such as "abc" for a long
        // key throws NumberFormatException, which is not caught here.
        if (item == null || TextUtils.isEmpty(item.storageKey) || TextUtils.isEmpty(item.key) || TextUtils.isEmpty(item.type)) {
            return null;
        }

        Storage storage = SettingsManager.getStorageFactory().create(getContext(), true, item.storageKey, "smp");
        SettingsLoggerHelper.getInstance().d("query on SmpProcessSettingsProvider for " + item.storageKey + " storage class name is " + storage.getClass().getName());

        Object val = null;
        switch (item.type) {
            case STRING_TYPE:
                val = storage.getString(item.key, item.value);
                break;
            case LONG_TYPE:
                val = storage.getLong(item.key, Long.parseLong(item.value));
                break;
            case BOOLEAN_TYPE:
                // Booleans travel as integers, so a stored true comes back as 1 and false as 0.
                val = storage.getBoolean(item.key, Boolean.parseBoolean(item.value)) ? 1 : 0;
                break;
            case INT_TYPE:
                val = storage.getInt(item.key, Integer.parseInt(item.value));
                break;
            case FLOAT_TYPE:
                val = storage.getFloat(item.key, Float.parseFloat(item.value));
                break;
            default:
                // An unknown type string throws instead of returning null.
                throw new IllegalArgumentException("unknown type");
        }

        // The cursor has one column named after the key and one row holding the value.
        MatrixCursor cursor = new MatrixCursor(new String[]{item.key});
        MatrixCursor.RowBuilder rb = cursor.newRow();
        rb.add(val);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isInitWithFailure()) {
            return null;
        }
        if (sMatcher.match(uri) != MATCH_DATA) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // Notifications are held until the whole batch is applied, so none go out if an exception
        // aborts it.
        List<Runnable> runnables = new ArrayList<Runnable>();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null) {
            return null;
        }
        // Only the storage key comes from the URI; the keys and values to write come from the
        // ContentValues.
        final String storageKey = pathSegments.get(0);
        try {
            final Storage storage = SettingsManager.getStorageFactory().create(getContext(), true, storageKey, "smp");

            SettingsLoggerHelper.getInstance().d("insert on SmpProcessSettingsProvider for " + storageKey + " storage class name is " + storage.getClass().getName());
            final SharedPreferences.Editor editor = storage.edit();

            Set<Map.Entry<String, Object>> valueSet = values.valueSet();
            for (Map.Entry<String, Object> entry : valueSet) {
                Object v = entry.getValue();
                final String key = entry.getKey();
                String type = null;
                // A null value removes the key; type stays null, so a removal sends no
                // notification.
                if (v == null) {
                    editor.remove(key);
                } else if (v instanceof String) {
                    // A value equal to the stored one is skipped: writing "on" over "on" queues no
                    // edit and no notification; each type below repeats this check.
                    if (TextUtils.equals(storage.getString(key), (String) v)) {
                        continue;
                    }
                    editor.putString(key, (String) v);
                    type = STRING_TYPE;
                } else if (v instanceof Boolean) {
                    if (storage.getBoolean(key) == (Boolean) v) {
                        continue;
                    }
                    editor.putBoolean(key, (Boolean) v);
                    type = BOOLEAN_TYPE;
                } else if (v instanceof Long) {
                    if (storage.getLong(key) == (Long) v) {
                        continue;
                    }
                    editor.putLong(key, (Long) v);
                    type = LONG_TYPE;
                } else if (v instanceof Integer) {
                    if (storage.getInt(key) == (Integer) v) {
                        continue;
                    }
                    editor.putInt(key, (Integer) v);
                    type = INT_TYPE;
                } else if (v instanceof Float) {
                    if (storage.getFloat(key) == (Float) v) {
                        continue;
                    }
                    editor.putFloat(key, (Float) v);
                    type = FLOAT_TYPE;
                } else {
                    // Any other value type aborts the whole batch: the exception is caught below,
                    // apply is never reached and nothing is written.
                    throw new IllegalArgumentException("Unsupported type " + uri);
                }
                if (type != null) {
                    runnables.add(createNotifyRunnable(getContext(), storageKey, key, type));
                }
            }
            if (editor == null) {
                return null;
            }
            editor.apply();
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns null on success as well as on failure.
        return null;
    }

    /**
     * Deleting and updating are not supported and report zero affected rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Operations are looked up by method name in ProcessorPool; a name with no processor
        // returns null.
        Processor processor = ProcessorPool.get(method);
        return processor == null ? null : processor.process(getContext(), arg, extras, "smp");
    }

    /**
     * Scans the providers declared in this package for one whose class name matches and returns
     * its authority; if none is found or the lookup throws, the package name plus
     * ".push.settings.smp" is used, and a null context gives null.
     */
    private static String getProviderAuthority(Context context, String providerClass) {
        if (context == null) {
            return null;
        }
        String packName = context.getPackageName();

        try {
            if (!TextUtils.isEmpty(providerClass)) {
                PackageInfo p = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_PROVIDERS);
                if (p.providers != null) {
                    for (ProviderInfo info : p.providers) {
                        if (providerClass.equals(info.name)) {
                            return info.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packName + ".push.settings.smp";
    }
}
