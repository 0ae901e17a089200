/*
 * Derives a 128-bit fingerprint from a user id, token state, auth token and request path using two
 * rounds of SHA-256, and returns it as a value of two longs. The first hash covers the identity
 * and token. Its lowercase hex form is joined to the path with ':' and hashed again. Fingerprint
 * orders by the high half, then the low half, as signed longs, and defines equals and hashCode
 * over both halves, so it works as a key in sorted or hashed collections.
 */
package com.ss.android.token.blocker;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StandardTokenBlockerFingerprint {

    private static final String SEPARATOR = ":";

    private StandardTokenBlockerFingerprint() {
    }

    // The fingerprint is the first 128 bits of sha256(hex(sha256(uid:tokenState:authToken)):path).
    @NonNull
    public static Fingerprint create(@NonNull String uid,
                                     int tokenState,
                                     @NonNull String authToken,
                                     @NonNull String path) {
        byte[] primaryHash = sha256((uid + SEPARATOR + tokenState + SEPARATOR + authToken).getBytes(StandardCharsets.UTF_8));
        byte[] finalHash = sha256((toHex(primaryHash) + SEPARATOR + path).getBytes(StandardCharsets.UTF_8));
        // ByteBuffer reads big-endian by default, so hi64 is digest bytes 0-7 and lo64 is bytes
        // 8-15; the remaining 16 bytes of the 32-byte digest are unused.
        ByteBuffer fingerprintBuffer = ByteBuffer.wrap(finalHash);
        return new Fingerprint(fingerprintBuffer.getLong(), fingerprintBuffer.getLong());
    }

    @NonNull
    private static byte[] sha256(@NonNull byte[] input) {
        try {
            // A new MessageDigest is created on each call, so no digest state is shared between
            // callers or threads.
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    @NonNull
    private static String toHex(@NonNull byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        final char[] digits = "0123456789abcdef".toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into the range 0-255; for example, byte -1 becomes 255
            // and is written as "ff".
            int value = bytes[i] & 0xFF;
            chars[i * 2] = digits[value >>> 4];
            chars[i * 2 + 1] = digits[value & 0x0F];
        }
        return new String(chars);
    }

    public static final class Fingerprint implements Comparable<Fingerprint> {

        public final long hi64;
        public final long lo64;

        public Fingerprint(long hi64, long lo64) {
            this.hi64 = hi64;
            this.lo64 = lo64;
        }

        @Override
        public int compareTo(Fingerprint other) {
            // The comparison is signed, so a hi64 of -1 sorts before a hi64 of 0.
            int highCompare = Long.compare(hi64, other.hi64);
            if (highCompare != 0) {
                return highCompare;
            }
            return Long.compare(lo64, other.lo64);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Fingerprint)) {
                return false;
            }
            Fingerprint that = (Fingerprint) o;
            return hi64 == that.hi64 && lo64 == that.lo64;
        }

        @Override
        public int hashCode() {
            // Folds each long to 32 bits by xoring its upper and lower halves, then combines the
            // two results as a * 31 + b.
            return (int) (hi64 ^ (hi64 >>> 32)) * 31 + (int) (lo64 ^ (lo64 >>> 32));
        }
    }
}
