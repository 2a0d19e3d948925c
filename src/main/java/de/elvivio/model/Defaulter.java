package de.elvivio.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Null-to-default helpers; the one-argument overloads fall back to "", false or zero.
 */
public class Defaulter {

    public static String get(String value) {
        return get(value, "");
    }

    public static boolean get(Boolean value) {
        return get(value, false);
    }

    public static int get(Integer value) {
        return get(value, 0);
    }

    public static long get(Long value) {
        return get(value, 0L);
    }

    public static float get(Float value) {
        return get(value, 0F);
    }

    public static double get(Double value) {
        return get(value, 0D);
    }

    /**
     * @return the value if not null or else a new instance of the given class
     */
    public static <T> T get(T value, Class<T> clazz) {
        T r;
        try {
            // A null value needs an accessible no-arg constructor; instantiation failures surface
            // as IllegalArgumentException.
            r = value == null ? clazz.newInstance() : value;
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Pass a class that can be instantiated");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Pass a class that is accessible");
        }
        return r;
    }

    /**
     * @param value
     * @return the list instance if not null or else an immutable empty list
     */
    public static <T> List<T> get(T[] value) {
        if (value != null) {
            List<T> rval = null;
            // Fixed-size list backed by the array: writes go through to it, while add and remove
            // throw.
            rval = Arrays.asList(value);
            return rval;
        }
        return Collections.emptyList();
    }

    /**
     * @param value
     * @return the array from the list instance if not null or else the given default array value instance
     */
    public static <T> T[] get(List<T> value, T[] defaultValue) {
        if (value != null) {
            T[] rval;
            // defaultValue must be non-null even when value is set, since its component type
            // decides the result type, e.g. a 3-element list with new String[0] gives a String[3].
            rval = (T[]) value.toArray((T[]) java.lang.reflect.Array.newInstance(defaultValue.getClass().getComponentType(), value.size()));
            return rval;
        }
        return defaultValue;
    }

    /**
     * @return the enum value or the default value if the name is null or unknown. Does not ignore case.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name, T defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(enumType, name);
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    /**
     * @return the enum value or the default value if the name is null or unknown. Ignores case by translating the name to uppercase.
     */
    public static <T extends Enum<T>> T valueOfUpperCase(Class<T> enumType, String name, T defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        try {
            // toUpperCase follows the default locale. The NullPointerException catch covers a null
            // enumType.
            return Enum.valueOf(enumType, name.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException ex) {
            return defaultValue;
        }
    }

    /**
     * @param value
     * @return the first instance if not null or else the default value as second parameter
     */
    public static <T> T get(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }


}
