/*
 * Reads fields and calls methods by name through reflection. Lookup starts at the runtime class
 * and walks up the superclass chain, so inherited and private members are found. Lookup failures
 * and the caught reflection exceptions yield null rather than throwing, so a null result looks the
 * same as a member whose value is null.
 */
package cn.dradaria.fitapp.commonui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object getFieldValue(Object obj, String name) {
        if (obj == null) {
            return null;
        }

        Field field = findField(obj.getClass(), name);
        if (field == null) {
            return null;
        }

        // The prior accessibility is put back after a successful read.
        boolean flag = field.isAccessible();
        if (!flag) {
            field.setAccessible(true);
        }

        Object value = null;
        try {
            value = field.get(obj);
            field.setAccessible(flag);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Calls a method with no parameters; null parameter types match only a declared method that
     * takes none.
     */
    public static Object invokeMethod(Object obj, String name, boolean isStatic, boolean onlyName) {
        return invokeMethodWithArgs(obj, name, isStatic, onlyName, (Object[]) null, (Class<?>[]) null);
    }

    public static Object invokeMethodWithArgs(Object obj, String name, boolean isStatic,
            boolean onlyName, Object[] arguments, Class<?>... parameterTypes) {
        if (obj == null) {
            return null;
        }

        Object result = null;
        try {
            Class<?> clazz;
            // With onlyName, obj is read as a class name: for example passing "java.lang.System"
            // loads that class and invokes with a null receiver, which succeeds only for static
            // methods.
            if (!onlyName) {
                clazz = obj.getClass();
            } else {
                clazz = Class.forName(String.valueOf(obj));
                obj = null;
            }

            Method method = findMethod(clazz, name, parameterTypes);
            if (method == null) {
                return null;
            }

            boolean flag = method.isAccessible();
            if (!flag) {
                method.setAccessible(true);
            }

            if (isStatic) {
                result = method.invoke(obj, arguments);
            } else {
                result = method.invoke(obj, arguments);
            }

            method.setAccessible(flag);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Recursion ends when the superclass of Object is null; the first declared match wins, so a
     * subclass field hides a same-named field above it.
     */
    private static Field findField(Class<?> clazz, String name) {
        if (clazz == null) {
            return null;
        }

        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException ex) {
            return findField(clazz.getSuperclass(), name);
        }
    }

    /**
     * Parameter types must match the declaration exactly; getDeclaredMethod does no widening or
     * boxing, so passing int.class will not find a method declared with Integer.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }

        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException ex) {
            return findMethod(clazz.getSuperclass(), name, parameterTypes);
        }
    }

}
