package com.miritix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.miritix.app.App;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

    /**
     * Get the manifest meta data entry as specified by name.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context ctx, String name) {

        try {

            // Returns null if the entry is missing, there is no meta data, or the lookup fails.
            // The unchecked cast means a wrong type shows up as a ClassCastException in the
            // caller, not here.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                return (T) ai.metaData.get(name);
            }

        } catch (Exception e) {
            App.log().error(ReflectionUtils.class, e);
        }

        return null;
    }

    /**
     * Determine if object o is an instance of class clazz.
     *
     * @param o
     *            The subject object to check - null results in false.
     * @param clazz
     *            The class to check against the instance of.
     */
    public static boolean instanceOf(Object o, Class<?> clazz) {

        return (o != null && clazz.isAssignableFrom(o.getClass()));
    }

    /**
     * Determine if the type is a subclass of superClass.
     */
    public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {

        // This only walks superclasses, not interfaces. A type is not counted as its own subclass.
        if (type.getSuperclass() != null) {

            if (type.getSuperclass().equals(superClass)) {
                return true;
            } else {
                return isSubclassOf(type.getSuperclass(), superClass);
            }

        }

        return false;
    }

    /**
     * Obtain a collection of all fields by walking the classes hierarchy.
     */
    public static List<Field> getAllFields(Class<?> type) {

        List<Field> result = new ArrayList<Field>();

        // Fields of subclasses come first, then their parents'. Fields declared on Object and
        // synthetic fields are left out.
        for (Class<?> i = type; i != null && i != Object.class; i = i.getSuperclass()) {

            for (Field field : i.getDeclaredFields()) {

                if (field.isSynthetic())
                    continue;

                result.add(field);
            }
        }

        return result;
    }

    /**
     * Invoke a public method on inst, looking it up through the class hierarchy
     * by the runtime types of the arguments.
     */
    public static Object call(Class<?> clazz, Object inst, String method, Object... args) {

        // A null argument throws a NullPointerException here. Matching uses the exact runtime
        // classes, so a boxed Integer will not find a method that takes int.
        Class<?>[] paramTypes = new Class<?>[args.length];

        for (int i = 0; i < args.length; i++)
            paramTypes[i] = args[i].getClass();

        Method m = null;

        // getMethod already finds inherited public methods, so walking up the classes only retries
        // the same public lookup.
        while (clazz != null) {
            try {
                m = clazz.getMethod(method, paramTypes);
                break;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
                if (clazz == Object.class)
                    break;
            }
        }

        Object o = null;

        // If no method was found, m is null. The exception is caught and printed, and null is
        // returned.
        try {
            m.setAccessible(true);
            o = m.invoke(inst, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    public static Object callStatic(Class<?> clazz, String method, Object... args) {

        Object o = null;

        // Lookup uses getDeclaredMethod, so the method must be declared on clazz itself.
        Class<?>[] paramTypes = new Class<?>[args.length];

        for (int i = 0; i < args.length; i++)
            paramTypes[i] = args[i].getClass();

        try {
            Method m = clazz.getDeclaredMethod(method, paramTypes);
            m.setAccessible(true);
            o = m.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * A private field is one of the class's own declared fields. On any failure this prints the
     * error and returns null.
     */
    public static Object privateStaticField(Class<?> clazz, String field) {
        try {
            Field f = clazz.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getField only finds public fields, including inherited ones. On any failure this prints the
     * error and returns null.
     */
    public static Object getField(Class<?> clazz, Object inst, String field) {

        Object o = null;

        try {
            Field f = clazz.getField(field);
            f.setAccessible(true);
            o = f.get(inst);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    public static Object create(String clazz, Class<?> firstClass, Class<?> secondClass, Object first, Object second) throws Exception {

        Class<?> c = Class.forName(clazz);

        Constructor<?> constr = c.getConstructor(firstClass, secondClass);

        return constr.newInstance(first, second);
    }

    /**
     * This finds the object's class's own declared fields, private ones included. It returns false
     * when the field is missing or the set fails.
     */
    public static boolean setPrivateField(Object inst, String property, Object value) {

        try {
            Field nf = inst.getClass().getDeclaredField(property);
            nf.setAccessible(true);
            nf.set(inst, value);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
