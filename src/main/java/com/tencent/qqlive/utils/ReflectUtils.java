/*
 * Reflection helpers that find or call methods and read fields regardless of access modifiers, by
 * calling setAccessible(true). findMethod walks up the class hierarchy and throws when nothing
 * matches. The field and invoke helpers look only at members declared by the given class itself;
 * they print any failure and return null.
 */
package com.tencent.qqlive.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Lookup starts at the object's runtime class, and a null obj throws NullPointerException
     * before any search.
     */
    public static Method findMethod(Object obj, String methodName, Class[] args) throws NoSuchMethodException {
        Method method = findDeclaredMethod(obj.getClass(), methodName, args);
        method.setAccessible(true);
        return method;
    }

    /**
     * Recurses through getSuperclass. For example, a method declared only in a parent fails on the
     * child, and the retry on the parent finds it. Stepping past Object reaches null and ends the
     * search with NoSuchMethodException.
     */
    private static Method findDeclaredMethod(Class clazz, String methodName, Class[] args) throws NoSuchMethodException {
        Method method = null;

        if (null == clazz) {
            throw new NoSuchMethodException("Error method !");
        } else {

            try {
                method = clazz.getDeclaredMethod(methodName, args);
            } catch (NoSuchMethodException e) {
                method = findDeclaredMethod(clazz.getSuperclass(), methodName, args);
            }
        }

        return method;
    }

    /**
     * 获取某个类的静态变量或者final变量
     *
     * @param cla 要使用的当前类
     * @param str 变量名
     */
    public static Object getStaticField(Class<?> cla, String str) {
        Object obj = null;
        try {
            Field field = cla.getDeclaredField(str);
            field.setAccessible(true);
            // For a static field the receiver argument is ignored, so passing the Class object
            // works. For an instance field, get throws; that is caught, and null is returned.
            obj = field.get(cla);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 获取某个对象中的变量
     *
     * @param cla 要使用的当前类
     * @param str 变量名
     * @param ex  操作对象
     */
    public static Object getField(Class<?> cla, String str, Object ex) {
        Object obj = null;
        try {
            Field field = cla.getDeclaredField(str);
            field.setAccessible(true);
            // Null comes back both when the lookup fails and when the field really holds null, so
            // callers cannot tell these cases apart.
            obj = field.get(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 用类名取变量
     *
     * @param className 类名路径
     * @param str  变量名
     * @param ex   操作对象
     */
    public static Object getFieldByClassName(String className, String str, Object ex) {
        Object obj = null;
        try {
            // Class.forName initialises the class, running its static initialisers. This catch
            // handles a missing class, since getField already catches its own errors.
            Class<?> cla = Class.forName(className);
            obj = getField(cla, str, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 使用类调用方法
     *
     * @param cla  要使用的当前类
     * @param str  方法名
     * @param cls  参数类型
     * @param ex   对象
     * @param args 参数值
     */
    public static Object invokeMethod(Class<?> cla, String str, Object ex, Class<?>[] cls, Object[] args) {
        Object obj = null;
        try {
            Method method = cla.getDeclaredMethod(str, cls);
            method.setAccessible(true);
            // An exception from the target method arrives wrapped in InvocationTargetException and
            // is swallowed like a lookup error. A void method also yields null.
            obj = method.invoke(ex, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
