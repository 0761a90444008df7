package com.dorvedor.mon.utils;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class collecting some util methods related to enums.
 */
public final class EnumUtil {
    /**
     * Generates a map with all the values and keys from an enum
     * For every value, the enum must provide a public no-argument method,
     * or a public field, with the given name that returns the key
     *
     * @param clazz A class that extends Enum
     * @param getMethod Key method or field name (e.g. getHexValue)
     * @param <K> Key type (e.g. string, int)
     * @param <E> Value type (Enum) 
     * @return A map containing all the keys,vals defined in the given enum; empty if the lookup fails
     */
    public static <K, E extends Enum<E>> Map<K, E> mapByValueMethod(Class <E> clazz, String getMethod) {
        // Keys come from a public no-argument method or, failing that, a public field. Duplicate
        // keys keep the last constant in declaration order.
        Map<K, E> map = new HashMap<K, E>();

        try {
            // values() is invoked by reflection because E is known only through clazz.
            E[] values = (E[])clazz.getMethod("values").invoke(null,(Object[])null);

            for (E value: values) {
                // The cast to K is unchecked; a member returning another type fails only when the
                // caller reads the key.
                K key = readProperty(value, getMethod);
                map.put(key, value);
            }

            return map;
        } catch (IllegalAccessException e) {
            AppLogger.logEvent(LogCategory.ProGuard, "EnumUtil.lookupMap exception: " + e);
        } catch (InvocationTargetException e) {
            AppLogger.logEvent(LogCategory.ProGuard, "EnumUtil.lookupMap exception: " + e);
        } catch (NoSuchMethodException e) {
            AppLogger.logEvent(LogCategory.ProGuard, "EnumUtil.lookupMap exception: " + e);
        } catch (NoSuchFieldException e) {
			AppLogger.logEvent(LogCategory.ProGuard, "EnumUtil.lookupMap exception: " + e);
		}

		// Any reflection failure yields a new empty map, never the partly filled one.
		return new HashMap<K, E>();
	}

    /**
     * @param clazz A class that extends Enum
     * @param <E> Value type (Enum)
     * @return A map from the annotated value of each constant to the constant in the given enum.
     */
    public static <E extends Enum<E>> Map<String, E> mapByAnnotationValue(Class <E> clazz) {
        // A new map is made before any reflection call, so the result is never null.
        Map<String, E> map = null;

        try {
            map = new HashMap<String, E>();
            E[] values = (E[]) clazz.getMethod("values").invoke(null, (Object[]) null);
            String key;

            // A duplicate annotation value replaces the earlier constant in the map.
            for (E content : values) {
                key = getAnnotationValue(clazz, content);
                map.put(key, content);
            }
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }

        // A reflection failure inside the loop returns the entries added so far.
        return map;
    }

    /**
     * Generic method to extract the value of a property either from a method or a field
     *
     * @param target    An object to call the read method on
     * @param getMethod Public member name (e.g. getSize)
     * @return The output of the member (e.g. getSize() or value)
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchFieldException
     */
    private static <T, R> R readProperty(T target, String getMethod) throws IllegalAccessException, InvocationTargetException, NoSuchFieldException {
        try {
            // Only public methods are found by getMethod, and the method must take no arguments.
            return (R) target.getClass().getMethod(getMethod).invoke(target);
        } catch (NoSuchMethodException e) {
            // The field is tried only when no such method exists. It too must be public.
            return (R) target.getClass().getField(getMethod).get(target);
        }
    }

    /**
     * Reads the c annotation from the field declared for this constant. Returns null when no field
     * has the constant's name.
     */
    public static <E extends Enum<E>> String getAnnotationValue(Class<E> enumClass, E value) {
        try {
            return enumClass.getDeclaredField(value.name()).getAnnotation(SerializedName.class).value();
        } catch (NoSuchFieldException e) {
        }
        return null;
    }

    public static <E extends Enum<E>> E findByAnnotationValue(Class<E> enumClass, String annotationValue) {

        // getDeclaredFields also lists fields that are not constants. valueOf rejects those, so
        // they are skipped.
        for (Field field : enumClass.getDeclaredFields()) {
            E e = null;

            try {
                e = Enum.valueOf(enumClass, field.getName());
            } catch (IllegalArgumentException err) {
                continue;
            }

            // The first matching constant in declared-field order wins. A null annotationValue
            // never matches, so the result is null.
            if (field.getAnnotation(SerializedName.class) != null && field.getAnnotation(SerializedName.class).value().equals(annotationValue)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Loops through all enum objects of the specified type calling the getAnnotationValue(E value) for each.
     *
     * @param clazz Class extending Enum (required)
     * @param <E>   Class extending enum (required)
     * @return An array with the annotated value from each e of the specified Enum.
     */
    public static <E extends Enum<E>> String[] getAnnotationValues(Class<E> clazz) {

        try {
            E[] types = (E[]) clazz.getMethod("values").invoke(null, (Object[]) null);
            // The result has one slot per constant, in values() order. An entry is null where
            // getAnnotationValue found no field.
            String[] result = new String[types.length];

            for (int i = 0; i < types.length; i++) {
                result[i] = getAnnotationValue(clazz, types[i]);
            }
            return result;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }

        //This method should never fail, because {@link Enum.values} will always return a valid result
        return new String[0];
    }

    /**
     * Loop through all enum objects calling readProperty(E value, method) for each
     *
     * @param clazz Class extending Enum (required)
     * @param <E>   Class extending enum (required)
     * @return A *non-null* list containing the all values (empty if the method fails)
     */
    public static <E extends Enum<E>> String[] getPropertyValues(Class<E> clazz, String method) {
        try {
            E[] types = (E[]) clazz.getMethod("values").invoke(null, (Object[]) null);
            String[] result = new String[types.length];

            for (int i = 0; i < types.length; i++) {
                // The result is cast to String here. A member of another type throws
                // ClassCastException, which is not caught.
                result[i] = readProperty(types[i], method);
            }
            return result;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (NoSuchFieldException e) {
        }
        //This method should never fail, because {@link Enum.values} will always return a valid result
        return new String[0];
    }

    /**
     * Similar to the getPropertyValues, but for methods that take a context as an additional argument.
     *
     * @param clazz An enum class
     * @param method Name of the method taking a Context and returning a String
     * @param context The context passed to the method
     * @param <E> Class extending enum
     * @return The result of the method for each constant (empty if the method fails)
     */
    public static <E extends Enum<E>> String[] getStringsWithContext(Class<E> clazz, String method, Context context) {
        try {
            E[] types = (E[]) clazz.getMethod("values").invoke(null, (Object[]) null);
            String[] result = new String[types.length];

            for (int i = 0; i < types.length; i++) {
                // getClass() may be a constant-specific subclass. The method must be public and
                // take exactly one Context parameter.
                result[i] = (String) types[i].getClass().getMethod(method, Context.class).invoke(types[i], context);
            }
            return result;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            String.format("%s thrown when calling EnumUtil.getAllStringValuesForMethodWithContext(%s.class, \"%s\", ...) ", e.getClass().getSimpleName(), clazz.getSimpleName(), method);
        }

        //This method should never fail, because {@link Enum.values} will always return a valid result.
        return new String[0];
    }

}
