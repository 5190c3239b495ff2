/*
 * Reflection helpers that check whether a class can be loaded by name, look up declared
 * constructors, and create instances through a constructor made accessible, so that private
 * constructors can also be called. A missing constructor gives null from getDeclaredConstructor
 * but an exception from accessConstructor and create.
 */
package com.calravel.commons.lang;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Reflections {

    public static boolean isClassAvailable( String className ) {
        try {
            // Class.forName also initialises the class, so a failing static initialiser raises an
            // Error instead of returning false.
            Class.forName( className );
            return true;
        } catch ( ClassNotFoundException e ) {
            return false;
        }
    }

    @Nullable
    public static <T> Constructor<T> getDeclaredConstructor( Class<T> clazz, Class<?>... parameterTypes ) {
        try {
            return clazz.getDeclaredConstructor( parameterTypes );
        } catch ( NoSuchMethodException e ) {
            return null;
        }
    }

    /**
     * setAccessible(true) turns off access checks, which lets create call private constructors.
     */
    public static <T> Constructor<T> accessConstructor( Class<T> clazz, @Nullable Class<?>... parameterTypes )
    throws NoSuchMethodException {
        Constructor<T> declaredConstructor = clazz.getDeclaredConstructor( parameterTypes );
        declaredConstructor.setAccessible( true );
        return declaredConstructor;
    }

    /**
     * parameterTypes picks the constructor, and parameters are passed to it in the same order.
     * Access and instantiation failures, such as an abstract class, become unchecked through
     * LangUtils.wtf. An exception thrown by the constructor arrives as InvocationTargetException.
     */
    public static <T> T create( Class<T> clazz,
                                @Nullable Class<?>[] parameterTypes,
                                Object... parameters )
    throws NoSuchMethodException, InvocationTargetException {
        try {
            return accessConstructor( clazz, parameterTypes ).newInstance( parameters );
        } catch ( IllegalAccessException e ) {
            throw LangUtils.wtf( e );
        } catch ( InstantiationException e ) {
            throw LangUtils.wtf( e );
        }
    }

}
