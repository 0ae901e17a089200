/*
 * Wraps the four Byte parsing methods. With Protector enabled, a failed parse is handed to
 * tryProtect under the CAST_NUMBER type: a non-null Byte it returns becomes the result, and null
 * rethrows the original throwable. With Protector disabled the calls pass straight through.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastByteProtector extends BaseNumberProtector<Byte> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Byte valueOf(String s) {
        if (!Protector.enable()) {
            return Byte.valueOf(s);
        }
        Byte result;
        try {
            result = Byte.valueOf(s);
        } catch (Throwable throwable) {
            // Byte.valueOf accepts -128 to 127, so "128" or "abc" throw NumberFormatException. The
            // catch takes any Throwable, which leaves the choice to substitute or rethrow to
            // tryProtect.
            Byte returnValue = tryProtect(throwable, Byte.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Byte valueOf(String s, int radix) {
        if (!Protector.enable()) {
            return Byte.valueOf(s, radix);
        }
        Byte result;
        try {
            result = Byte.valueOf(s, radix);
        } catch (Throwable throwable) {
            // The radix applies to the digits: ("7f", 16) gives 127, while ("80", 16) is 128 and
            // throws, as does any radix outside 2 to 36.
            Byte returnValue = tryProtect(throwable, Byte.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static byte parseByte(String s) {
        if (!Protector.enable()) {
            return Byte.parseByte(s);
        }
        byte result;
        try {
            result = Byte.parseByte(s);
        } catch (Throwable throwable) {
            // The Byte from tryProtect is unboxed into the primitive return; the null check that
            // follows is what keeps that unboxing from throwing NullPointerException.
            Byte returnValue = tryProtect(throwable, Byte.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static byte parseByte(String s, int radix) {
        if (!Protector.enable()) {
            return Byte.parseByte(s, radix);
        }
        byte result;
        try {
            result = Byte.parseByte(s, radix);
        } catch (Throwable throwable) {
            Byte returnValue = tryProtect(throwable, Byte.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
