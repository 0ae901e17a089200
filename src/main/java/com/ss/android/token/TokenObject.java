/*
 * Holds a session token together with its signs, track data, login flag and the later-set
 * encrypted form and hash, and converts it to and from a flat string map so it can cross process
 * boundaries. toMap builds an ordered map keyed by the KEY_ constants, and toCursor wraps that map
 * as a one-row cursor. parseFromCursor and parseFromUri collect a map from a cursor row or a URI
 * query and hand it to fromMap. Every string field turns null into an empty string, so only
 * trackData can be null. The encrypted form and hash are not constructor arguments and must be set
 * through their setters.
 */
package com.ss.android.token;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bytedance.sdk.account.utils.LazySerializable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session token with the signs and track data stored beside it. The encrypted form and the
 * hash are derived from the token and set after construction.
 */
public class TokenObject {
    public static final String KEY_TOKEN_NAME = "token";
    public static final String KEY_TS_SIGN_NAME = "ts_sign";
    public static final String KEY_ATTEST_TS_SIGN_NAME = "attest_ts_sign";
    public static final String KEY_TRACK_DATA = "track_data";
    public static final String KEY_TOKEN_ENCRYPTED = "token_encrypted";
    public static final String KEY_TOKEN_HASH = "token_hash";
    public static final String KEY_TOKEN_TLB_TAG = "token_tlb_tag";
    public static final String KEY_IS_LOGIN = "is_login";

    public final String token;
    public final String tsSign;
    public final String attestTsSign;
    public final LazySerializable<TicketTrackData> trackData;
    public final String tokenTlbTag;
    /**
     * -1 when unknown: the default constructor uses it, and fromMap keeps it when is_login is
     * missing or not a number.
     */
    public final int isLogin;
    /**
     * Volatile, so a value set through the setter after construction is seen by readers on other
     * threads.
     */
    private volatile String tokenEncrypted = "";
    private volatile String tokenHash = "";

    /**
     * An object with all strings empty, no track data and isLogin -1; parseFromCursor returns an
     * equal object for a null or empty cursor.
     */
    public TokenObject() {
        this("", "", "", null, "", -1);
    }

    public TokenObject(String token, String tsSign, String attestTsSign,
                       LazySerializable<TicketTrackData> trackData, String tokenTlbTag, int isLogin) {
        this.token = token == null ? "" : token;
        this.tsSign = tsSign == null ? "" : tsSign;
        this.attestTsSign = attestTsSign == null ? "" : attestTsSign;
        this.trackData = trackData;
        this.tokenTlbTag = tokenTlbTag == null ? "" : tokenTlbTag;
        this.isLogin = isLogin;
    }

    public String getTokenEncrypted() {
        return tokenEncrypted;
    }

    public void setTokenEncrypted(String tokenEncrypted) {
        this.tokenEncrypted = tokenEncrypted == null ? "" : tokenEncrypted;
    }

    public String getTokenHash() {
        return tokenHash;
    }

    public void setTokenHash(String tokenHash) {
        this.tokenHash = tokenHash == null ? "" : tokenHash;
    }

    /**
     * The token passes through TokenFactory.getMixVal, while the signs and the encrypted form
     * appear only as whether they are non-empty, so a tsSign of "abc" logs as tsSign: true.
     */
    public String getLoggableString() {
        return "token: " + TokenFactory.getMixVal(token) + ", tsSign: " + !tsSign.isEmpty()
                + ", attestTsSign: " + !attestTsSign.isEmpty() + ", tokenTlbTag: " + tokenTlbTag
                + ", isLogin: " + isLogin + ", tokenEncrypted: " + !tokenEncrypted.isEmpty();
    }

    /** Every field by its key, as the token provider carries it between processes. */
    public Map<String, String> toMap() {
        // A LinkedHashMap keeps this insertion order, which fixes the column order that toCursor
        // produces.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(KEY_TOKEN_NAME, token);
        map.put(KEY_TS_SIGN_NAME, tsSign);
        map.put(KEY_ATTEST_TS_SIGN_NAME, attestTsSign);
        // Absent track data becomes an empty string, which fromMap turns back into null, so a
        // round trip keeps it absent.
        map.put(KEY_TRACK_DATA, trackData == null ? "" : trackData.getSerialized());
        map.put(KEY_TOKEN_ENCRYPTED, tokenEncrypted);
        map.put(KEY_TOKEN_HASH, tokenHash);
        map.put(KEY_TOKEN_TLB_TAG, tokenTlbTag);
        // Written as a decimal string, e.g. 1 becomes "1", and parsed back by fromMap.
        map.put(KEY_IS_LOGIN, String.valueOf(isLogin));
        return map;
    }

    /** One row holding {@link #toMap()}. */
    public Cursor toCursor() {
        Map<String, String> map = toMap();
        // keySet and values of the same LinkedHashMap iterate in the same order, so each value
        // lands under its own column; the cursor holds exactly one row.
        MatrixCursor cursor = new MatrixCursor(map.keySet().toArray(new String[0]), 1);
        cursor.addRow(map.values().toArray());
        return cursor;
    }

    private static TokenObject fromMap(Map<String, String> map) {
        String trackData = map.get(KEY_TRACK_DATA);
        int isLogin = -1;
        try {
            // A missing key gives parseInt(null), which throws just as non-numeric text does, so
            // isLogin stays -1.
            isLogin = Integer.parseInt(map.get(KEY_IS_LOGIN));
        } catch (Exception ignored) {
        }
        // Missing keys come back as null, which the constructor turns into empty strings; an empty
        // or missing track_data gives no track data.
        TokenObject tokenObject = new TokenObject(map.get(KEY_TOKEN_NAME), map.get(KEY_TS_SIGN_NAME),
                map.get(KEY_ATTEST_TS_SIGN_NAME),
                trackData == null || trackData.isEmpty() ? null : new TicketTrackData.Serialized(trackData),
                map.get(KEY_TOKEN_TLB_TAG), isLogin);
        // The constructor does not take these two, so they are restored here, with null becoming
        // an empty string.
        tokenObject.setTokenEncrypted(map.get(KEY_TOKEN_ENCRYPTED));
        tokenObject.setTokenHash(map.get(KEY_TOKEN_HASH));
        return tokenObject;
    }

    /** The object of a cursor's first row; an empty object for no cursor or no row. */
    public static TokenObject parseFromCursor(Cursor cursor) {
        Map<String, String> map = new LinkedHashMap<>();
        // moveToFirst is false for an empty cursor, which leaves the map empty and makes the
        // result equal to the default object.
        if (cursor != null && cursor.moveToFirst()) {
            for (String column : cursor.getColumnNames()) {
                // Only the first row is read; every column goes into the map, known key or not,
                // and fromMap picks out the keys it uses.
                map.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return fromMap(map);
    }

    /** The object whose {@link #toMap()} the URI's query carries. */
    public static TokenObject parseFromUri(Uri uri) {
        Map<String, String> map = new LinkedHashMap<>();
        // Only query names are read; a key absent from the URI is read as null by fromMap.
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return fromMap(map);
    }
}
