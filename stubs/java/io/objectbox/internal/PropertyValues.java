/*
 * Stand-in helper for the ObjectBox stand-in (no ObjectBox class): reads and writes an entity's
 * persisted fields by the field name its Property carries, and copies an entity the way a store
 * round trip would (persisted properties only, converted properties through their converter).
 */
package io.objectbox.internal;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PropertyValues {

    private static final Map<Property<?>, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Property<?>, PropertyConverter<Object, Object>> CONVERTERS = new ConcurrentHashMap<>();

    private PropertyValues() {
    }

    /** The value as the store sees it: a converted property gives its database value. */
    public static Object get(Object entity, Property<?> property) {
        try {
            Object value = field(entity.getClass(), property).get(entity);
            PropertyConverter<Object, Object> converter = converter(property);
            return converter != null && value != null ? converter.convertToDatabaseValue(value) : value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T copy(EntityInfo<T> info, T source) {
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T copy = constructor.newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Field field = field(info.getEntityClass(), property);
                Object value = field.get(source);
                PropertyConverter<Object, Object> converter = converter(property);
                if (converter != null && value != null) {
                    value = converter.convertToEntityProperty(converter.convertToDatabaseValue(value));
                }
                field.set(copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + info.getEntityName(), e);
        }
    }

    private static Field field(Class<?> type, Property<?> property) {
        Field field = FIELDS.get(property);
        if (field == null) {
            for (Class<?> c = type; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(property.name);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            if (field == null) {
                throw new IllegalStateException("No field " + property.name + " in " + type.getName());
            }
            field.setAccessible(true);
            FIELDS.put(property, field);
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    private static PropertyConverter<Object, Object> converter(Property<?> property) {
        if (property.converterClass == null) {
            return null;
        }
        PropertyConverter<Object, Object> converter = CONVERTERS.get(property);
        if (converter == null) {
            try {
                converter = property.converterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            CONVERTERS.put(property, converter);
        }
        return converter;
    }
}
