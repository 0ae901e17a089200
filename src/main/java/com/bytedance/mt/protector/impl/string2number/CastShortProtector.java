/*
 * Wraps the four Short parsing methods so that, with Protector enabled, a throwable from parsing
 * is passed to tryProtect with Short.class. A non-null Short replaces the result, and null
 * rethrows the original throwable.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastShortProtector extends BaseNumberProtector<Short> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Short valueOf(String s) {
        if (!Protector.enable()) {
            return Short.valueOf(s);
        }
        Short result;
        try {
            result = Short.valueOf(s);
        } catch (Throwable throwable) {
            // Short.valueOf accepts -32768 to 32767, so "32768" throws NumberFormatException even
            // though it fits in an int.
            Short returnValue = tryProtect(throwable, Short.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Short valueOf(String s, int radix) {
        if (!Protector.enable()) {
            return Short.valueOf(s, radix);
        }
        Short result;
        try {
            result = Short.valueOf(s, radix);
        } catch (Throwable throwable) {
            // With radix 16, ("7fff", 16) gives 32767 and ("8000", 16) throws, since the digits
            // are read as a signed value rather than a bit pattern.
            Short returnValue = tryProtect(throwable, Short.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static short parseShort(String s) {
        if (!Protector.enable()) {
            return Short.parseShort(s);
        }
        short result;
        try {
            result = Short.parseShort(s);
        } catch (Throwable throwable) {
            // The Short from tryProtect is unboxed into the short return. A null would fail that
            // unboxing, which is why null rethrows first.
            Short returnValue = tryProtect(throwable, Short.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static short parseShort(String s, int radix) {
        if (!Protector.enable()) {
            return Short.parseShort(s, radix);
        }
        short result;
        try {
            result = Short.parseShort(s, radix);
        } catch (Throwable throwable) {
            // Whitespace is not trimmed, so (" 1f", 16) throws and comes here just like an
            // out-of-range value.
            Short returnValue = tryProtect(throwable, Short.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
