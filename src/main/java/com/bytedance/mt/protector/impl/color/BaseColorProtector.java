/*
 * Binds the CAST_COLOR type once so color wrappers call tryProtect with just the throwable and the
 * wanted result class.
 */
package com.bytedance.mt.protector.impl.color;

import com.bytedance.mt.protector.ProtectorType;
import com.bytedance.mt.protector.impl.BaseProtector;

public class BaseColorProtector<T> extends BaseProtector {

    private static ProtectorType protectorType = ProtectorType.CAST_COLOR;

    public static <T> T tryProtect(Throwable throwable, Class<?> cls) {
        return tryProtect(protectorType, throwable, cls);
    }
}
