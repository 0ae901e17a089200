/*
 * Reads and writes the stored token object through the application's ContentResolver. Each public
 * method builds a content URI from the provider authority plus a fixed path segment, turns any map
 * of fields into query parameters, and then runs an update for writes or a query for reads. The
 * base URI is built on first use and reused afterwards.
 */
package com.ss.android.token;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

public class TokenObjectProviderHelper {

    private static final String TAG = "TokenObjectProviderHelper";

    /**
     * The application context is kept rather than the caller's own context.
     */
    private final Context applicationContext;
    private Uri baseUri;

    public TokenObjectProviderHelper(Context context) {
        applicationContext = context.getApplicationContext();
    }

    private void tryInit() {
        if (baseUri == null) {
            baseUri = Uri.parse(
                "content://" + TokenObjectProvider.getAuthority(applicationContext)
            );
        }
    }

    private Cursor query(Uri uri) {
        return applicationContext.getContentResolver()
            .query(uri, null, null, null, null);
    }

    private void update(Uri uri) {
        // Values travel in the URI's query string, so the ContentValues body is empty.
        applicationContext.getContentResolver()
            .update(uri, new ContentValues(), null, null);
    }

    private Uri getUri(String path) {
        return getUri(path, null);
    }

    private Uri getUri(String path, Map<String, String> params) {
        tryInit();
        Uri.Builder builder = baseUri.buildUpon().appendPath(path);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    public void setTokenObject(TokenObject tokenObject) {
        update(getUri("set_token_object", tokenObject.toMap()));
    }

    public void updateTokenObject(TokenObjectUpdater tokenObjectUpdater) {
        // Uses the same path as setTokenObject; only the map supplying the query parameters
        // differs.
        update(getUri("set_token_object", tokenObjectUpdater.toMap()));
    }

    public void saveLastToken() {
        update(getUri("save_last_token"));
    }

    public void clearLastToken() {
        update(getUri("clear_last_token"));
    }

    public TokenObject getTokenObject() {
        Cursor cursor = query(getUri("get_token_object"));
        TokenObject tokenObject = TokenObject.parseFromCursor(cursor);
        // The hash is recomputed here from the token that was read back.
        tokenObject.setTokenHash(TokenUtils.generateTokenHash(tokenObject.token));
        if (cursor != null) {
            cursor.close();
        }
        return tokenObject;
    }

    public String getLastSameUserToken() {
        Cursor cursor = query(getUri("get_last_same_user_token"));
        if (cursor != null && cursor.moveToFirst()) {
            String lastToken = cursor.getString(cursor.getColumnIndexOrThrow("last_token"));
            cursor.close();
            return lastToken;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A null cursor or an empty result yields an empty string rather than null.
            return "";
        }
    }

}
