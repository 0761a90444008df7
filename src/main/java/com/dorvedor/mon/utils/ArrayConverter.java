package com.dorvedor.mon.utils;

import java.io.Serializable;
import java.lang.reflect.Array;

public class ArrayConverter {

    private static final String TAG = "e";

    /**
     * Converts a Serializable into an array of the given component type. The Serializable parameter is
     * expected to be an array.
     *
     * @return the converted array; empty if the input is null or not an array
     */
    public static <T> T[] toTypedArray(Serializable serializable, Class<T> clazz) {
        // A null input gives an empty array of the requested type, not null.
        if (serializable == null) {
            return (T[]) Array.newInstance(clazz, 0);
        }

        if (serializable.getClass().equals(clazz)) {
            return (T[]) serializable;
        }

        // Primitive arrays such as int[] are not Object[], so they fall through to the empty
        // result.
        if (serializable instanceof Object[]) {
            Object[] serializables = (Object[]) serializable;
            T[] copy = (T[]) Array.newInstance(clazz, serializables.length);
            for (int i = 0; i < serializables.length; i++) {
                // Every element must be an instance of clazz, or the store throws
                // ArrayStoreException. Null elements copy as null.
                copy[i] = (T) serializables[i];
            }
            return copy;
        }

        String message = "Unexpected type for serializable input: " + serializable.getClass();
        return (T[]) Array.newInstance(clazz, 0);
    }
}
