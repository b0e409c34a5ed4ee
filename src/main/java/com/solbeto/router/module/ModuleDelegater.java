package com.solbeto.router.module;

import android.app.Activity;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.ParamsWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runs one path of a Mirror: finds its method by the lower-cased path, takes each parameter by the
 * name in _AGRS, converts it to the type in _TYPES and keeps the method's return value in the
 * wrapper.
 */
public class ModuleDelegater {

    public static void invoke(String url, ParamsWrapper wrapper, Object original, HashMap mapping) throws Exception {
        String path = AndroidRouter.partsOf(url)[2].toLowerCase(Locale.US);
        Method method = (Method) mapping.get(path + "_METHOD");
        if (method == null) {
            throw new NoSuchMethodException("no path " + path + " in " + url);
        }
        String[] names = split((String) mapping.get(path + "_AGRS"));
        String[] types = split((String) mapping.get(path + "_TYPES"));
        Object[] args = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            args[i] = convert(wrapper.get(names[i], i), types[i]);
        }
        try {
            wrapper.setResult(method.invoke(original, args));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    private static Object convert(Object value, String type) {
        switch (type) {
            case "int":
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                return value == null ? 0 : Integer.parseInt(value.toString().trim());
            case "java.lang.String":
                return value == null ? null : String.valueOf(value);
            case "android.app.Activity":
                // H5 callers cannot pass an Activity: the one in front stands in
                return value instanceof Activity ? value : AndroidRouter.getCurrentActivity();
            default:
                return value;
        }
    }
}
