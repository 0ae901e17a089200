// Stand-in for the crash SDK's reflection helpers (com.bytedance.crash.util.ReflexHelper), absent from the tree.
package com.bytedance.crash.util;

import java.lang.reflect.Field;

public class ReflexHelper {

    /** The accessible declared field, or null when the class or field does not exist. */
    public static Field getField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object getObject(Field field, Object target) throws IllegalAccessException {
        return field.get(target);
    }
}
