/*
 * Wraps the six Integer parsing methods, signed and unsigned, with and without a radix. When
 * Protector is enabled, a thrown parse error goes to tryProtect with Integer.class. A non-null
 * answer is returned, unboxed where the method returns int, and null rethrows the original
 * throwable unchanged. Since tryProtect is generic, a value of another type would fail with
 * ClassCastException at the assignment.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastIntegerProtector extends BaseNumberProtector<Integer> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Integer valueOf(String s) {
        if (!Protector.enable()) {
            return Integer.valueOf(s);
        }
        Integer result;
        try {
            result = Integer.valueOf(s);
        } catch (Throwable throwable) {
            // Integer.valueOf("2147483648") is past the int range and throws
            // NumberFormatException, as do "", null and " 1" with its leading space; each lands
            // here.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Integer valueOf(String s, int radix) {
        if (!Protector.enable()) {
            return Integer.valueOf(s, radix);
        }
        Integer result;
        try {
            result = Integer.valueOf(s, radix);
        } catch (Throwable throwable) {
            // Example: ("ff", 16) yields 255, while ("fg", 16) throws because g is not a hex
            // digit.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static int parseInt(String s) {
        if (!Protector.enable()) {
            return Integer.parseInt(s);
        }
        int result;
        try {
            result = Integer.parseInt(s);
        } catch (Throwable throwable) {
            // The substitute Integer is unboxed into the int return; the null check just below is
            // what keeps that from throwing NullPointerException.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static int parseInt(String s, int radix) {
        if (!Protector.enable()) {
            return Integer.parseInt(s, radix);
        }
        int result;
        try {
            result = Integer.parseInt(s, radix);
        } catch (Throwable throwable) {
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static int parseUnsignedInt(String s) {
        if (!Protector.enable()) {
            return Integer.parseUnsignedInt(s);
        }
        int result;
        try {
            result = Integer.parseUnsignedInt(s);
        } catch (Throwable throwable) {
            // Unsigned parsing accepts up to "4294967295", which is returned as -1 in two's
            // complement; "-1" or "4294967296" throw and come here.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static int parseUnsignedInt(String s, int radix) {
        if (!Protector.enable()) {
            return Integer.parseUnsignedInt(s, radix);
        }
        int result;
        try {
            result = Integer.parseUnsignedInt(s, radix);
        } catch (Throwable throwable) {
            // With radix 16, "ffffffff" parses to -1 as the int bit pattern, while "100000000"
            // exceeds 32 bits and throws.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
