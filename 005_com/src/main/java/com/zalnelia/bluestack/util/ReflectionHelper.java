/*
 * Finds public constructors by parameter types and creates adapter instances from a class name
 * through reflection.
 */
package com.zalnelia.bluestack.util;

import com.zalnelia.bluestack.error.AdapterNotFoundError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ReflectionHelper {

    /**
     * Only a public constructor with exactly these parameter types matches; otherwise
     * NoSuchMethodException is thrown.
     */
    public static Constructor findConstructor(Class clazz, Class... types) throws NoSuchMethodException {
        return clazz.getConstructor(types);
    }

    /**
     * The type and value lists must match by position and length; a name that SDKUtils.isClass
     * rejects raises AdapterNotFoundError, and exceptions thrown by the constructor arrive wrapped
     * in InvocationTargetException.
     */
    public Object newAdapterInstance(String className, List constructorParameterTypes, List constructorParameterValues) throws AdapterNotFoundError, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if(SDKUtils.isClass(className)) {
            Class clazz = Class.forName(className);
            Constructor ctor = clazz.getConstructor((Class[])((Class[])constructorParameterTypes.toArray(new Class[0])));
            return ctor.newInstance(constructorParameterValues.toArray());
        } else {
            throw new AdapterNotFoundError(className + " not found");
        }
    }

}
