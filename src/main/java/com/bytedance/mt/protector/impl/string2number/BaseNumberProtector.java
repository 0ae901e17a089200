/*
 * Fixes CAST_NUMBER as the type for the number wrappers; unlike the color base, its tryProtect is
 * protected rather than public.
 */
package com.bytedance.mt.protector.impl.string2number;

import com.bytedance.mt.protector.ProtectorType;
import com.bytedance.mt.protector.impl.BaseProtector;

public class BaseNumberProtector<T> extends BaseProtector {

    private static ProtectorType protectorType = ProtectorType.CAST_NUMBER;

    protected static <T> T tryProtect(Throwable throwable, Class<?> cls) {
        return tryProtect(protectorType, throwable, cls);
    }
}
