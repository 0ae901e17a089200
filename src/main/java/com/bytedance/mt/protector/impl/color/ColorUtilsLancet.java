/*
 * Lancet @Insert replaces the bodies of androidx ColorUtils methods with these, and Origin.call or
 * Origin.callVoid runs the original body. Value-returning methods ask tryProtect, bound to
 * CAST_COLOR by the base class, for a substitute of the needed boxed type. Void methods have
 * nothing to substitute, so they ask Protector.disposeThrowable instead. Either way a null answer
 * rethrows the original throwable, and a disabled Protector skips all handling.
 */
package com.bytedance.mt.protector.impl.color;

import android.graphics.Color;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.ProtectorType;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * 对 androidx ColorUtils 的方法插桩，运行时抛错后交给 Protector 处理
 */
public class ColorUtilsLancet extends BaseColorProtector {

    @Insert("calculateMinimumAlpha")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static int calculateMinimumAlpha(int foreground, int background, float minContrastRatio) {
        if (!Protector.enable()) {
            return (int) Origin.call();
        }

        int returnValue;
        try {
            // Origin.call returns Object, so the cast unboxes the original int. The parameters
            // only mirror the target signature and are not read here.
            returnValue = (int) Origin.call();
        } catch (Throwable throwable) {
            // For example, ColorUtils rejects a translucent background with
            // IllegalArgumentException; an Integer from tryProtect then stands in as the alpha.
            Integer protectValue = tryProtect(throwable, Integer.class);
            if (protectValue == null) {
                throw throwable;
            } else {
                returnValue = protectValue;
            }
        }
        return returnValue;
    }

    @Insert("calculateContrast")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static double calculateContrast(int foreground, int background) {
        if (!Protector.enable()) {
            return (double) Origin.call();
        }

        double returnValue;
        try {
            returnValue = (double) Origin.call();
        } catch (Throwable throwable) {
            // Requests Double.class to match the double return. A non-null value is unboxed into
            // returnValue, and null rethrows the original throwable.
            Double protectValue = tryProtect(throwable, Double.class);
            if (protectValue == null) {
                throw throwable;
            } else {
                returnValue = protectValue;
            }
        }
        return returnValue;
    }

    @Insert("compositeColors")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static Color compositeColors(Color foreground, Color background) {
        if (!Protector.enable()) {
            return (Color) Origin.call();
        }

        Color returnValue;
        try {
            returnValue = (Color) Origin.call();
        } catch (Throwable throwable) {
            // The substitute is requested as an Integer color and wrapped with Color.valueOf, so a
            // protector returning 0xFF000000 yields an opaque black Color object.
            Integer protectValue = tryProtect(throwable, Integer.class);
            if (protectValue == null) {
                throw throwable;
            } else {
                returnValue = Color.valueOf(protectValue.intValue());
            }
        }
        return returnValue;
    }

    @Insert("RGBToXYZ")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static void RGBToXYZ(int r, int g, int b, double[] outXyz) {
        if (Protector.enable()) {
            try {
                Origin.callVoid();
            } catch (Throwable throwable) {
                // A void call has no value to substitute. A non-null disposed throwable counts as
                // handled, so the method returns and outXyz keeps whatever the failed call wrote.
                Throwable disposedThrowable = Protector.disposeThrowable(ProtectorType.CAST_COLOR, throwable);
                if (disposedThrowable == null) {
                    throw throwable;
                }
                return;
            }
        }
        Origin.callVoid();
    }

    @Insert("XYZToLAB")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static void XYZToLAB(double x, double y, double z, double[] outLab) {
        if (Protector.enable()) {
            try {
                Origin.callVoid();
            } catch (Throwable throwable) {
                // Same rule as RGBToXYZ: null rethrows, and non-null returns with outLab left as
                // the failed call left it.
                Throwable disposedThrowable = Protector.disposeThrowable(ProtectorType.CAST_COLOR, throwable);
                if (disposedThrowable == null) {
                    throw throwable;
                }
                return;
            }
        }
        Origin.callVoid();
    }

    @Insert("blendHSL")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static void blendHSL(float[] hsl1, float[] hsl2, float ratio, float[] outResult) {
        if (Protector.enable()) {
            try {
                Origin.callVoid();
            } catch (Throwable throwable) {
                // Same rule again; outResult is not reset, so a caller reading it after a handled
                // failure sees partial or stale values.
                Throwable disposedThrowable = Protector.disposeThrowable(ProtectorType.CAST_COLOR, throwable);
                if (disposedThrowable == null) {
                    throw throwable;
                }
                return;
            }
        }
        Origin.callVoid();
    }

    @Insert("blendLAB")
    @TargetClass("androidx.core.graphics.ColorUtils")
    public static void blendLAB(double[] lab1, double[] lab2, double t, double[] outResult) {
        if (Protector.enable()) {
            try {
                Origin.callVoid();
            } catch (Throwable throwable) {
                // Same rule as blendHSL, applied to the double[] outResult of the LAB blend.
                Throwable disposedThrowable = Protector.disposeThrowable(ProtectorType.CAST_COLOR, throwable);
                if (disposedThrowable == null) {
                    throw throwable;
                }
                return;
            }
        }
        Origin.callVoid();
    }
}
