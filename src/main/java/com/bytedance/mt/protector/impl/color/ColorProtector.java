/*
 * Wraps three android.graphics.Color calls so that, while Protector is enabled, a failure is first
 * offered to the protector. A substitute value or a non-null disposed throwable ends the call
 * quietly; otherwise the original throwable is rethrown unchanged. With Protector disabled each
 * method passes straight through.
 */
package com.bytedance.mt.protector.impl.color;

import android.graphics.Color;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.ProtectorType;
import com.bytedance.mt.protector.impl.ProtectorMethod;

public class ColorProtector extends BaseColorProtector {

    @ProtectorMethod(exceptions = IllegalArgumentException.class)
    public static int parseColor(String colorString) {
        if (!Protector.enable()) {
            return Color.parseColor(colorString);
        }
        int color;
        try {
            color = Color.parseColor(colorString);
        } catch (Throwable throwable) {
            // Colors in the forms "#RRGGBB" and "#AARRGGBB" parse, so "#FF0000" gives 0xFFFF0000,
            // but "#F00" throws IllegalArgumentException. In that case a non-null Integer from
            // tryProtect becomes the result, and null rethrows.
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return color;
    }

    @SuppressWarnings({"UnnessesaryLocalVariable", "ConstantConditions"})
    @ProtectorMethod(exceptions = Exception.class)
    public static void RGBToHSV(int r,int g,int b, float[] hsvOut) {
        if (Protector.enable()) {
            try {
                Color.RGBToHSV(r, g, b, hsvOut);
            } catch (Throwable throwable) {
                // Unlike the value-returning wrappers, this asks Protector.disposeThrowable
                // directly. A non-null result returns early and leaves hsvOut with whatever it
                // held when the call failed.
                Throwable disposedThrowable = Protector.disposeThrowable(ProtectorType.CAST_COLOR, throwable);
                if (disposedThrowable == null) {
                    throw throwable;
                } else {
                    return;
                }
            }
        }
        Color.RGBToHSV(r, g, b, hsvOut);
    }

    @SuppressWarnings({"UnnessesaryLocalVariable", "ConstantConditions"})
    @ProtectorMethod(exceptions = Exception.class)
    public static int HSVToColor(int alpha, float[] hsv) {
        if (!Protector.enable()) {
            return Color.HSVToColor(alpha, hsv);
        }
        int color;
        try {
            color = Color.HSVToColor(alpha, hsv);
        } catch (Throwable throwable) {
            Integer returnValue = tryProtect(throwable, Integer.class);
            if (returnValue == null) {
                throw throwable;
            } else {
                return returnValue;
            }
        }
        return color;
    }
}
