/*
 * Answers other processes' requests on the token data held by TokenDataRepository.INSTANCE,
 * choosing the action from the URI's last path segment. query returns the current token object as
 * the one-row cursor from TokenObject.toCursor, or the last same-user token in a one-column
 * cursor. update stores a token object parsed from the URI query, or saves or clears the last
 * token. Unknown actions get null from query and 0 from update, and insert, delete and getType do
 * nothing.
 */
package com.ss.android.token;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Serves the main process's token object to the other processes: TokenObjectProviderHelper names
 * the action as the path and carries the values in the query.
 */
public class TokenObjectProvider extends ContentProvider {

    /**
     * The authority is resolved by AuthTokenMultiProcessSharedProvider from the context and this
     * class's name, and request URIs are built against it.
     */
    public static String getAuthority(Context context) {
        return AuthTokenMultiProcessSharedProvider.getProviderAuthority(context, TokenObjectProvider.class.getName());
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the repository is reached on each call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String action = uri.getLastPathSegment();
        if ("get_token_object".equals(action)) {
            return TokenDataRepository.INSTANCE.getTokenObject().toCursor();
        }
        if ("get_last_same_user_token".equals(action)) {
            // One row with the single column last_token.
            MatrixCursor cursor = new MatrixCursor(new String[]{"last_token"}, 1);
            cursor.addRow(new Object[]{TokenDataRepository.INSTANCE.getLastSameUserToken()});
            return cursor;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String action = uri.getLastPathSegment();
        if ("set_token_object".equals(action)) {
            // With update flags the query is parsed by TokenObjectUpdater, otherwise as a full
            // TokenObject; either result is passed to the repository tagged "provider".
            if (TokenObjectUpdater.hasUpdateFlags(uri)) {
                TokenDataRepository.INSTANCE.updateTokenObject("provider", TokenObjectUpdater.parseFromUri(uri), null);
            } else {
                TokenDataRepository.INSTANCE.updateTokenObject("provider", TokenObject.parseFromUri(uri), null);
            }
        } else if ("save_last_token".equals(action)) {
            TokenDataRepository.INSTANCE.saveLastToken(null);
        } else if ("clear_last_token".equals(action)) {
            TokenDataRepository.INSTANCE.clearLastToken();
        } else {
            // 0 only for an unknown action; handled actions always report 1, whatever the
            // repository did.
            return 0;
        }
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

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
