package com.syvero.toon.common.utils;

import java.lang.reflect.Constructor;

/**
 * Builds the app's own version of a class: the "BJ"-prefixed subclass in the same package when
 * there is one, else the class itself, with the constructor that takes the given arguments.
 */
public class SpecialStartActivitiesUtil {

    private static final SpecialStartActivitiesUtil INSTANCE = new SpecialStartActivitiesUtil();

    public static SpecialStartActivitiesUtil getInstance() {
        return INSTANCE;
    }

    /** The new object, or null when no such constructor can build one. */
    public Object getCurrentVersionObj(Class<?> cls, Object... args) {
        Class<?> target = cls;
        try {
            target = Class.forName(cls.getName().substring(0, cls.getName().length() - cls.getSimpleName().length())
                    + "BJ" + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            // no own version: the class itself
        }
        for (Constructor<?> constructor : target.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            boolean fits = types.length == args.length;
            for (int i = 0; fits && i < types.length; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (fits) {
                try {
                    return constructor.newInstance(args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
