/*
 * Static device checks: a system property read through reflection on the hidden SystemProperties
 * class, and vendor detection from Build fields. Each reflective failure is swallowed, so callers
 * get the default or false rather than an exception.
 */
package com.bytedance.badger.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemUtils {

    /**
     * Returns defaultValue when the class or method is missing or the invocation throws. Otherwise
     * it returns whatever the property lookup gives back for key.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            value = (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) { // ignore
        }
        return value;
    }


    /**
     * True only when the property read through the one-argument get is non-empty. Any reflection
     * failure gives false.
     */
    public static boolean isEmui() {
        boolean hasMoudule = false;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method declaredMethod = clazz.getDeclaredMethod("get", String.class);
            hasMoudule = !TextUtils.isEmpty((String) declaredMethod.invoke(clazz, "ro.build.version.emui"));
        } catch (Exception e) {
        }
        return hasMoudule;
    }


    /**
     * Matches manufacturer oppo, or brand oppo, realme or OnePlus, ignoring case. A null field
     * simply fails its comparison.
     */
    public static boolean isOppo() {
        return ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) ||
                ("oppo".equalsIgnoreCase(Build.BRAND)) ||
                ("realme".equalsIgnoreCase(Build.BRAND)) ||
                ("OnePlus".equalsIgnoreCase(Build.BRAND));
    }

    /**
     * Any brand or manufacturer starting with honor, in any case, counts. For example, brand
     * "HONOR" lowercases to "honor" and returns true at the first check.
     */
    public static boolean isHonor() {
        // 使用Build.BRAND判断
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().startsWith("honor")) {
            return true;
        }
        // 使用Build.MANUFACTURER判断
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().startsWith("honor")) {
            return true;
        }
        // 直接比较字符串
        if ("HONOR".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }
}
