/*
 * Calls public methods by name through reflection. Instead of throwing, it returns null or a given
 * default when the method is missing, inaccessible or throws.
 */
package com.oblevex.justinmobile.obscured;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    
    public static Object invoke(Object object, String methodName, Object... params)
    {
        Class<?>[] parameterClasses = new Class<?>[params.length];
        for (int i = 0; i < params.length; i++)
        {
            // Types come from the runtime classes of the arguments, so every argument must be
            // non-null. getMethod matches types exactly: an Integer argument finds a method taking
            // Integer, not one taking int or Number. Use invokeWithTypes for those.
            parameterClasses[i] = params[i].getClass();
        }
        return invokeWithTypes(object, methodName, parameterClasses, params);
    }
    
    public static Object invokeWithTypes(Object object, String methodName, Class<?>[] parameterClasses, Object... params)
    {
        Object result = null;
        try
        {
            Method method = object.getClass().getMethod(methodName, parameterClasses);
            result = method.invoke(object, params);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
        }
        return result;
    }
    
    public static <E> E invokeNoArgs(Object object, String methodName, E defaultValue)
    {
        E result = defaultValue;
        try
        {
            Method method = object.getClass().getMethod(methodName);
            // The cast is unchecked, so a result of the wrong type fails at the caller's
            // assignment, not here.
            result = (E) method.invoke(object);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
        }
        return result;
    }
}
