/*
 * Wraps the six Long parsing methods, signed and unsigned, with and without a radix. While
 * Protector is enabled, a throwable from parsing is offered to tryProtect with Long.class. A
 * non-null Long is returned, unboxed for the long-returning variants, and null rethrows the
 * original throwable. With Protector disabled each method calls straight through.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastLongProtector extends BaseNumberProtector<Long> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Long valueOf(String s) {
        if (!Protector.enable()) {
            return Long.valueOf(s);
        }
        Long result;
        try {
            result = Long.valueOf(s);
        } catch (Throwable throwable) {
            // Long.valueOf accepts -9223372036854775808 to 9223372036854775807. One more in either
            // direction, or a trailing L as in "5L", throws NumberFormatException.
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Long valueOf(String s, int radix) {
        if (!Protector.enable()) {
            return Long.valueOf(s, radix);
        }
        Long result;
        try {
            result = Long.valueOf(s, radix);
        } catch (Throwable throwable) {
            // The radix must lie from 2 to 36: ("zz", 36) gives 1295, while radix 37 throws before
            // any digit is read.
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static long parseLong(String s) {
        if (!Protector.enable()) {
            return Long.parseLong(s);
        }
        long result;
        try {
            result = Long.parseLong(s);
        } catch (Throwable throwable) {
            // Unboxing the non-null substitute gives the long result. If tryProtect handed back an
            // Integer instead, the implicit cast to Long would throw ClassCastException.
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static long parseLong(String s, int radix) {
        if (!Protector.enable()) {
            return Long.parseLong(s, radix);
        }
        long result;
        try {
            result = Long.parseLong(s, radix);
        } catch (Throwable throwable) {
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static long parseUnsignedLong(String s) {
        if (!Protector.enable()) {
            return Long.parseUnsignedLong(s);
        }
        long result;
        try {
            result = Long.parseUnsignedLong(s);
        } catch (Throwable throwable) {
            // The unsigned range reaches "18446744073709551615", which is returned as -1L. A
            // leading minus sign or anything larger throws and is offered to tryProtect.
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static long parseUnsignedLong(String s, int radix) {
        if (!Protector.enable()) {
            return Long.parseUnsignedLong(s, radix);
        }
        long result;
        try {
            result = Long.parseUnsignedLong(s, radix);
        } catch (Throwable throwable) {
            // With radix 16, "ffffffffffffffff" parses to -1L, while "10000000000000000" needs 65
            // bits and throws.
            Long returnValue = tryProtect(throwable, Long.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
