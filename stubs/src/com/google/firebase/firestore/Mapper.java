// Stand-in for the Cloud Firestore SDK (not served here): turns beans into plain document values
// and back. A bean's properties are its public getters (getX/isX) and public fields; @Exclude on
// the getter, setter or same-named field leaves a property out, and a null @ServerTimestamp Date is
// stored as the time of the write. Reading sets each property through its setter, else through the
// field of that name (any visibility); unknown document fields are skipped (logged unless the class
// has @IgnoreExtraProperties). Numbers are stored as Long or Double, dates as Date.
package com.google.firebase.firestore;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Mapper {

    private static final String TAG = "Firestore";

    private Mapper() {
    }

    private static class Property {
        Method getter;
        Method setter;
        Field field;

        boolean excluded() {
            return (getter != null && getter.isAnnotationPresent(Exclude.class))
                    || (setter != null && setter.isAnnotationPresent(Exclude.class))
                    || (field != null && field.isAnnotationPresent(Exclude.class));
        }

        boolean serverTimestamp() {
            return (getter != null && getter.isAnnotationPresent(ServerTimestamp.class))
                    || (field != null && field.isAnnotationPresent(ServerTimestamp.class));
        }
    }

    // ---- writing ----

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A Character becomes a one-letter String here, unlike Firestore, which throws and asks
        // for a String.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        // Arrays become lists here, unlike Firestore, which refuses to serialize arrays and asks
        // for a List.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(encode(Array.get(value, i)));
            }
            return list;
        }
        return encodeBean(value);
    }

    private static Map<String, Object> encodeBean(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Property> entry : properties(bean.getClass()).entrySet()) {
            Property property = entry.getValue();
            if (property.excluded()) {
                continue;
            }
            Object value;
            try {
                if (property.getter != null) {
                    value = property.getter.invoke(bean);
                } else if (property.field != null && Modifier.isPublic(property.field.getModifiers())) {
                    value = property.field.get(bean);
                } else {
                    continue;
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not read " + entry.getKey() + " of " + bean.getClass().getName(), e);
            }
            if (value == null && property.serverTimestamp()) {
                // The device clock gives the time here; Firestore has the server fill in its own
                // time.
                value = new Date();
            }
            map.put(entry.getKey(), encode(value));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static void mergeInto(Map<String, Object> stored, Map<String, Object> fields) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object old = stored.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                mergeInto((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                stored.put(entry.getKey(), entry.getValue());
            }
        }
    }

    // ---- reading ----

    static <T> T decodeBean(Map<String, Object> data, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(type.getName() + " needs a constructor without arguments", e);
        }
        Map<String, Property> properties = properties(type);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Property property = properties.get(entry.getKey());
            if (property != null && property.excluded()) {
                continue;
            }
            try {
                if (property != null && property.setter != null) {
                    Object value = decode(entry.getValue(), property.setter.getGenericParameterTypes()[0]);
                    if (value != null || !property.setter.getParameterTypes()[0].isPrimitive()) {
                        property.setter.invoke(bean, value);
                    }
                } else if (property != null && property.field != null) {
                    Object value = decode(entry.getValue(), property.field.getGenericType());
                    if (value != null || !property.field.getType().isPrimitive()) {
                        // Fields of any visibility are set here; Firestore maps only public
                        // fields.
                        property.field.setAccessible(true);
                        property.field.set(bean, value);
                    }
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter or field for " + entry.getKey() + " on " + type.getName());
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Could not set " + entry.getKey() + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
        } else if (raw == int.class || raw == Integer.class) {
            // A stored value beyond the int range wraps here without an error; Firestore throws
            // for it.
            return number(value, raw).intValue();
        } else if (raw == long.class || raw == Long.class) {
            return number(value, raw).longValue();
        } else if (raw == double.class || raw == Double.class) {
            return number(value, raw).doubleValue();
        } else if (raw == float.class || raw == Float.class) {
            return number(value, raw).floatValue();
        } else if (raw == short.class || raw == Short.class) {
            return number(value, raw).shortValue();
        } else if (raw == byte.class || raw == Byte.class) {
            return number(value, raw).byteValue();
        } else if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
        } else if (raw == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
        } else if (raw.isEnum()) {
            if (value instanceof String) {
                return Enum.valueOf((Class<Enum>) raw, (String) value);
            }
        } else if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                Type valueType = typeArgument(type, 1);
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), decode(entry.getValue(), valueType));
                }
                return map;
            }
        } else if (Collection.class.isAssignableFrom(raw)) {
            if (value instanceof List) {
                Type itemType = typeArgument(type, 0);
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    list.add(decode(item, itemType));
                }
                return list;
            }
        } else if (value instanceof Map) {
            return decodeBean((Map<String, Object>) value, raw);
        }
        throw new IllegalArgumentException("Can't convert a " + value.getClass().getName() + " to " + raw.getName());
    }

    private static Number number(Object value, Class<?> target) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new IllegalArgumentException("Can't convert a " + value.getClass().getName() + " to " + target.getName());
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            return Object.class;
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    // ---- properties of a class ----

    private static Map<String, Property> properties(Class<?> type) {
        Map<String, Property> properties = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Property property = property(properties, field.getName());
                if (property.field == null) {
                    property.field = field;
                }
            }
        }
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            int parameters = method.getParameterTypes().length;
            Class<?> returns = method.getReturnType();
            if (parameters == 0 && name.startsWith("get") && name.length() > 3 && returns != void.class) {
                property(properties, propertyName(name.substring(3))).getter = method;
            } else if (parameters == 0 && name.startsWith("is") && name.length() > 2
                    && (returns == boolean.class || returns == Boolean.class)) {
                property(properties, propertyName(name.substring(2))).getter = method;
            } else if (parameters == 1 && name.startsWith("set") && name.length() > 3) {
                Property property = property(properties, propertyName(name.substring(3)));
                if (property.setter == null) {
                    property.setter = method;
                }
            }
        }
        return properties;
    }

    private static Property property(Map<String, Property> properties, String name) {
        Property property = properties.get(name);
        if (property == null) {
            property = new Property();
            properties.put(name, property);
        }
        return property;
    }

    // "Name" -> "name", "URL" -> "URL" (as bean property names are formed).
    private static String propertyName(String s) {
        // Here getURL gives URL; Firestore lower-cases the whole run of leading capitals, giving
        // url.
        if (s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1))) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- plain values ----

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** The value at a dotted path of nested maps, or null. */
    @SuppressWarnings("unchecked")
    static Object valueAt(Map<String, Object> data, String path) {
        Object value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return a.equals(b);
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
