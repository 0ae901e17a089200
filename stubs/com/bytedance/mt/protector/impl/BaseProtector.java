// Stand-in for the crash-protector SDK's base (com.bytedance.mt.protector.impl.BaseProtector): a disposed
// exception is replaced by the zero value of the expected result type; otherwise null tells the caller to rethrow.
package com.bytedance.mt.protector.impl;

import com.bytedance.mt.protector.Protector;
import com.bytedance.mt.protector.ProtectorType;

public class BaseProtector {

    @SuppressWarnings("unchecked")
    protected static <T> T tryProtect(ProtectorType type, Throwable throwable, Class<?> cls) {
        if (Protector.disposeThrowable(type, throwable) == null) {
            return null;
        }
        Object zero = null;
        if (cls == Integer.class) {
            zero = 0;
        } else if (cls == Long.class) {
            zero = 0L;
        } else if (cls == Short.class) {
            zero = (short) 0;
        } else if (cls == Byte.class) {
            zero = (byte) 0;
        } else if (cls == Float.class) {
            zero = 0f;
        } else if (cls == Double.class) {
            zero = 0d;
        }
        return (T) zero;
    }
}
