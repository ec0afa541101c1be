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
}
