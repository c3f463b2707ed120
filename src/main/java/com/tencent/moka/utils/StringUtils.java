/*
 * String helpers for editing URL queries, numeric checks, reflecting getter values into a map and
 * looking up string resources through the application instance. The query helpers work on raw
 * text. appendParam picks the separator from how the URL ends, and removeParam edits with regular
 * expressions, matching param exactly as it appears in the URL.
 */
package com.tencent.moka.utils;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    protected static DecimalFormat decimalFormat = new DecimalFormat("#0.0");// 格式化设置

    public static String lastValue = null;

    public static boolean isNullOrEmpty(String v) {
        // Besides null and "", the text "null" in any letter case also counts as empty;
        // toUpperCase uses the default locale.
        return (v == null || "".equals(v) || "NULL".equals(v.toUpperCase()));
    }

    public static String appendParam(String rawUrl, String param) {
        String result;
        // A null or empty URL yields "", and the parameter is dropped.
        if (TextUtils.isEmpty(rawUrl)) {
            result = "";
        } else if (rawUrl.indexOf("?") > 0) {
            if (rawUrl.endsWith("?")) {
                result = rawUrl + param;
            } else if (rawUrl.endsWith("&")) {
                result = rawUrl + param;
            } else {
                result = rawUrl + "&" + param;
            }
        } else {
            result = rawUrl + "?" + param;
        }
        return result;
    }

    /**
     * param is inserted into a regex, so its metacharacters take effect. Order matters:
     * "&param=..." is removed first, then "?param=...&" becomes "?", then a trailing "?" is
     * dropped. For example "a?x=1&y=2" -> "a?y=2" and "a?x=1" -> "a".
     */
    public static String removeParam(String rawUrl, String param) {
        String result = "";
        if (TextUtils.isEmpty(rawUrl)) {
            result = "";
        } else {
            result = rawUrl.replaceAll("&" + param + "=[^&]*", "");
            result = result.replaceAll("\\?" + param + "=[^&]*[&]?", "?");
            result = result.replaceAll("\\?$", "");
        }
        return result;
    }

    public static boolean isNumeric(String str) {
        try {
            // parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and surrounding
            // spaces. A null input throws, so it returns false.
            Double.parseDouble(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 对象转map
     */
    public static Map toMap(Object arg) {
        Map map = null;
        // A null argument returns null, not an empty map.
        if (arg != null) {
            map = new HashMap();
            Class clazz = arg.getClass();
            Method[] methods = null;
            // Classes from the boot class loader, where getClassLoader is null, use only their
            // declared methods. Other classes use all public methods, inherited ones included.
            if (clazz.getClassLoader() != null) {
                methods = clazz.getMethods();
            } else {
                methods = clazz.getDeclaredMethods();
            }
            for (int i = 0; i < methods.length; i++) {
                try {
                    Method method = methods[i];
                    if (Modifier.isPublic(method.getModifiers())) {
                        String methodName = method.getName();
                        String name = "";
                        if (methodName.startsWith("get")) {
                            // getClass and getDeclaringClass are skipped because they describe the
                            // type rather than a value.
                            if ("getClass".equals(methodName)
                                    || "getDeclaringClass".equals(methodName)) {
                                name = "";
                            } else {
                                // The key keeps the rest of the name as written, so getName gives
                                // "Name" and isOpen gives "Open". A method named just get or is
                                // yields an empty key and is skipped.
                                name = methodName.substring(3);
                            }
                        } else if (methodName.startsWith("is")) {
                            name = methodName.substring(2);
                        }
                        if (name.length() > 0
                                && method.getParameterTypes().length == 0) {
                            // Only public methods with no parameters are invoked, and null results
                            // are left out of the map.
                            Object value = method.invoke(arg, (Object[]) null);
                            if (value != null) {
                                map.put(name, value);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A method that throws is left out, and the scan moves on to the next one.
                    continue;
                }
            }
        }
        return map;
    }

    /**
     * 转换string 资源
     */
    public static String getStringRes(@StringRes int res) {
        // Requires the application instance to exist; the text comes from its current resources.
        return MokaApplication.getInstance().getResources().getString(res);
    }
}
