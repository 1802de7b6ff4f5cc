/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String), which
 * is looked up once when the class loads. When the class or method can't be found, the cached
 * Method is null and both get overloads fall back to an empty string or the caller's default.
 * Values come back trimmed, and the two-argument form also treats a blank value as missing.
 */
package com.tormeren.base.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 反射获取系统属性
 */
public class SystemProperties {

    /**
     * Resolved once during static initialisation; null here means every lookup returns its
     * fallback.
     */
    private final static Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

    private static Class<?> getClass(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            if (clazz == null) {
                throw new ClassNotFoundException();
            }
        } catch (ClassNotFoundException e) {
            try {
                // Second attempt, through the system class loader; the result is null when both
                // attempts fail.
                clazz = ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException ignore) {
                clazz = null;
            }
        }
        return clazz;
    }

    private static Method getMethod(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getMethod("get", String.class);
        } catch (Exception e) {
            return null;
        }
    }


    public static String get(final String key) {
        if (getStringProperty != null) {
            try {
                // The target method is static, so the receiver is null; a null result becomes an
                // empty string.
                Object proInstance = getStringProperty.invoke(null, key);
                return proInstance == null ? "" : trimToEmpty(proInstance.toString());
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }


    public static String get(final String key, final String def) {
        if (getStringProperty != null) {
            try {
                // A null, empty or whitespace-only value becomes def: "  x " gives "x", and "  "
                // gives def. A non-String result throws ClassCastException, which is caught below
                // and also gives def.
                return defaultString(trimToNull((String) getStringProperty.invoke(null, key)), def);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }


    private static String trimToNull(final String str) {
        String ts = trim(str);
        return TextUtils.isEmpty(ts) ? null : ts;
    }


    private static String trimToEmpty(final String str) {
        return str == null ? "" : str.trim();
    }


    private static String trim(String str) {
        return (str == null ? null : str.trim());
    }


    private static String defaultString(final String str, final String defaultStr) {
        return str == null ? defaultStr : str;
    }

}
