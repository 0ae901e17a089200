/*
 * Wraps Double.valueOf and Double.parseDouble so that, with Protector enabled, a parse failure can
 * be replaced by a Double from tryProtect and is otherwise rethrown.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class CastDoubleProtector extends BaseNumberProtector<Double> {

    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static Double valueOf(String s) {
        if (!Protector.enable()) {
            return Double.valueOf(s);
        }
        Double result;
        try {
            result = Double.valueOf(s);
        } catch (Throwable throwable) {
            // Null input throws NullPointerException here, not NumberFormatException, yet it still
            // reaches tryProtect because any Throwable is caught.
            Double returnValue = tryProtect(throwable, Double.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }


    @ProtectorMethod(exceptions = NumberFormatException.class)
    public static double parseDouble(String s) {
        if (!Protector.enable()) {
            return Double.parseDouble(s);
        }
        double result;
        try {
            result = Double.parseDouble(s);
        } catch (Throwable throwable) {
            // Surrounding whitespace is trimmed, and "1e400" returns Infinity without throwing, so
            // such inputs never reach this handler; malformed text like "1.2.3" does.
            Double returnValue = tryProtect(throwable, Double.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return result;
    }
}
