/*
 * Stateless static helpers that convert between arrays, lists and maps; none keeps state, so they
 * can be called in any order.
 */
package com.pelbetor.cordova.plugin.videoroom.video.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ArrayUtils {

    public static <T> T[] concat(T[] first, T[] second) {
        // copyOf keeps the runtime component type of first; e.g. [a,b] and [c] give [a,b,c]. If an
        // element of second does not fit that type, arraycopy throws ArrayStoreException.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * An element matches when both it and v are null, or when its toString() equals v;
     * String.equals needs a String, so a non-null v matches only if it is a String, e.g.
     * contains(["1"], "1") is true.
     */
    public static <T> boolean contains(final T[] array, final T v) {
        for (final T e : array)
            if (e == null ? v == null : e.toString().equals(v))
                return true;

        return false;
    }

    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        for (int i=0; i < ret.length; i++) {
            // Each element is unboxed, so a null in the list throws NullPointerException.
            ret[i] = integers.get(i);
        }
        return ret;
    }

    /**
     * One entry per value, keyed by the pattern with the value's index, e.g. "order[%d][field]"
     * gives {"order[0][field]": values[0]}. Used for array query parameters.
     */
    public static HashMap<String, String> getArrayUrlEncode(String pattern, List<String> values) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < values.size(); i++) {
            // Locale.ROOT keeps the index in ASCII digits on every device; if the pattern has no
            // %d, every value gets the same key and the last one wins.
            map.put(String.format(Locale.ROOT, pattern, i), values.get(i));
        }
        return map;
    }

}
