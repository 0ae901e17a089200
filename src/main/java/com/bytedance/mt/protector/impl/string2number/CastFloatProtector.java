/*
 * Gives Float.valueOf and Float.parseFloat a fallback: with Protector enabled, a thrown parse
 * error is offered to tryProtect. A non-null Float from it is returned, and a null answer
 * rethrows.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastFloatProtector extends BaseNumberProtector<Float> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Float valueOf(String s) {
        if (!Protector.enable()) {
            return Float.valueOf(s);
        }
        Float result;
        try {
            result = Float.valueOf(s);
        } catch (Throwable throwable) {
            // Float syntax allows a trailing f or d, so "3.5f" parses to 3.5. Null throws
            // NullPointerException and is caught all the same.
            Float returnValue = tryProtect(throwable, Float.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static float parseFloat(String s) {
        if (!Protector.enable()) {
            return Float.parseFloat(s);
        }
        float result;
        try {
            result = Float.parseFloat(s);
        } catch (Throwable throwable) {
            // Unboxes the substitute Float into the float return. "1e50" overflows to Infinity
            // without an exception, so it does not get here.
            Float returnValue = tryProtect(throwable, Float.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
