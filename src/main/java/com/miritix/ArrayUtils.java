/*
 * Turns a collection of Integers into an int array by copying it into an ArrayList and passing
 * that to Helpers.toIntArray.
 */
package com.miritix;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayUtils {

    public static int[] intArray(Collection<Integer> values) {
        return Helpers.toIntArray(new ArrayList<>(values));
    }
}
