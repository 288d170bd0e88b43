package com.torlavio.sdk.utils;

public class Arrays {

    /**
     * True when the array holds a string equal to value; a null array or value never matches.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (String item : array) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
