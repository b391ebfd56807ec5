/*
 * Builds device and OS description strings from android.os.Build, and maps the int constants of a
 * resource class to their field names by reflection.
 */
package com.miritix;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DebugUtils {

    public static String getDeviceName() {
        String maker = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it, e.g. maker "Maker" and
        // model "Maker Z1" give "Maker Z1"; the check is case-sensitive.
        return model != null && maker != null && model.startsWith(maker) ? model : maker + " " + model;
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The ids of a generated R inner class (such as R.layout), each with its name. */
    public static Map<Integer, String> getResources(Class<?> rClass) {
        Map<Integer, String> result = new HashMap<>();
        for (Field f : rClass.getFields()) {
            // Only static int fields count, so int[] arrays and instance fields are skipped, and
            // getFields sees only public fields; two names with one id keep whichever was read
            // last.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                try {
                    result.put(f.getInt(null), f.getName());
                } catch (IllegalAccessException e) {
                    // public static fields are always readable
                }
            }
        }
        return result;
    }
}
