package de.elvivio.reflection;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Base for objects filled from a map: each entry is set into the declared field of the same name
 * in the subclasses, where the value fits the field's type. Other entries are ignored.
 */
public class ReflectionMapper implements Serializable {

    public ReflectionMapper(Map<String, ?> map) {
        if (map == null) {
            return;
        }
        for (Class<?> type = getClass(); type != ReflectionMapper.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Object value = map.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())
                        || (!field.getType().isPrimitive() && !field.getType().isInstance(value))) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, value);
                } catch (IllegalAccessException | RuntimeException ignored) {
                }
            }
        }
    }
}
