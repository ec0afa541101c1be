package com.cyleto.nboost.boost.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
	/**
	 * getDeclaredMethod looks only at target's runtime class, not its superclasses. setAccessible
	 * lets private methods be called.
	 */
	public static Object invokeMethod(Object target, String method_name, Class[] methodParam, Object[] params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class  target_class = target.getClass();
		Method   method = target_class.getDeclaredMethod(method_name, methodParam);
		method.setAccessible(true);
		return method.invoke(target, params);
	}

	/**
	 * Returns null when no class has that name.
	 */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Reads a static int field, or 0 when the class or the field is missing.
	 */
	public static int readIntField(Class target_class, String field_name) {
		try {
			return target_class.getField(field_name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
