// Stand-in for the Firebase Realtime Database SDK: turns values and beans into the stored tree and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    /** Keys that are 32-bit integers come first, by value; the other keys follow as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private Mapper() {
    }

    private static Integer intKey(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asNode(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : newNode();
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = newNode();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            node.put((String) e.getKey(), copy(e.getValue()));
        }
        return node;
    }

    /** Stored form: String, Long, Double, Boolean or a node of those; null for nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = newNode();
        try {
            // A List is read here as a bean through its getters, unlike the SDK, which stores a
            // list as children keyed by index.
            Map<?, ?> members = value instanceof Map ? (Map<?, ?>) value : getters(value.getClass());
            for (Map.Entry<?, ?> e : members.entrySet()) {
                Object v = e.getValue();
                if (!(value instanceof Map)) {
                    v = ((Method) v).invoke(value);
                }
                v = toTree(v);
                if (v != null) {
                    // Map keys of any type are turned into strings, unlike the SDK, which throws
                    // for a map with non-string keys.
                    node.put(String.valueOf(e.getKey()), v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static String property(String name, int prefix) {
        String p = name.substring(prefix);
        return Character.toLowerCase(p.charAt(0)) + p.substring(1);
    }

    /** Bean properties by name: public getters (getX, isX). */
    private static Map<String, Method> getters(Class<?> c) {
        // Only public getters count, unlike the SDK, which also reads public fields and honours
        // annotations such as @Exclude and @PropertyName.
        Map<String, Method> members = new TreeMap<>();
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() > 0 || m.getDeclaringClass() == Object.class) {
                continue;
            }
            if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) {
                members.put(property(n, 3), m);
            } else if (n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                members.put(property(n, 2), m);
            }
        }
        return members;
    }

    /** The stored value as the given type; numbers convert between number types, nothing else converts. */
    @SuppressWarnings("unchecked")
    static Object fromTree(Object value, Class<?> c) {
        if (value == null || c == Object.class) {
            return value;
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? value instanceof String : value instanceof Boolean) {
                return value;
            }
        } else if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != char.class)) {
            if (value instanceof Number) {
                return number((Number) value, c);
            }
        } else if (value instanceof Map) {
            return bean((Map<String, Object>) value, c);
        }
        throw new IllegalStateException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + c.getName());
    }

    private static Object bean(Map<String, Object> node, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : c.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(property(m.getName(), 3), m);
                }
            }
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Method m = setters.get(e.getKey());
                if (m != null) {
                    m.invoke(bean, fromTree(e.getValue(), m.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + c.getName() + " from the stored value", e);
        }
    }

    private static Object number(Number n, Class<?> c) {
        if (c == int.class || c == Integer.class) {
            // A long outside the int range is truncated silently, unlike the SDK, which throws for
            // a number out of 32-bit range.
            return n.intValue();
        } else if (c == long.class || c == Long.class) {
            return n.longValue();
        } else if (c == double.class || c == Double.class) {
            return n.doubleValue();
        } else if (c == float.class || c == Float.class) {
            return n.floatValue();
        } else if (c == short.class || c == Short.class) {
            return n.shortValue();
        } else if (c == byte.class || c == Byte.class) {
            return n.byteValue();
        }
        return n;
    }
}
