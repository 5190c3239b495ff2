/*
 * Implements Analytics with a reflection proxy that turns each annotated call into a
 * FirebaseAnalytics event. The dispatcher takes the event name from @Event. It builds a Bundle
 * from either the annotated parameters or the public @Param fields of a single argument object,
 * then posts the logEvent call to the main thread. Values are stored as ints, unwrapped from
 * suppliers or turned into strings of at most 100 characters, and nulls are left out.
 */
package com.calravel.pra.metrics.google;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.function.Supplier;
import com.google.common.reflect.Reflection;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class Dynamic implements Analytics.Provider {

    private final FirebaseAnalytics fba;

    public Dynamic(FirebaseAnalytics fba) {
        super();
        this.fba = fba;
    }

    @Override
    public Analytics get() {
        // Each call builds a new dispatcher and proxy, all sharing the same FirebaseAnalytics
        // instance.
        DynamicDispatcher dispatcher = new DynamicDispatcher(fba);
        return Reflection.newProxy(Analytics.class, dispatcher);
    }

    static class DynamicDispatcher implements InvocationHandler {
        private final static String TAG = "fba-dynamic-log";
        private final FirebaseAnalytics fba;
        private final static int FA_VALUE_MAX_LENGTH = 100;
        private final Handler ui;

        DynamicDispatcher(FirebaseAnalytics fba) {
            super();

            this.fba = fba;
            ui = new Handler(Looper.getMainLooper());
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Without an analytics instance, every call does nothing; returning null suits the
            // interface's void methods.
            if (null == fba) return null;

            String eventName = eventName(method);
            // Methods without @Event are ignored.
            if (eventName == null) return null;

            Bundle params;

            // No arguments gives a null Bundle. Exactly one argument is always read as a parameter
            // object, even if that parameter carries @Param. Two or more arguments are read by
            // their parameter annotations, as for screenView.
            if (LangUtils.isEmpty(args)) {
                params = null;
            } else if (args.length == 1) {
                params = scanObject(method, args, 0);
            } else {
                params = scanParameters(method, args);
            }


            if (null != fba) {
                Bundle finalParams = params;
                // The Bundle is built on the calling thread, but logging is posted to the
                // main-thread Handler and runs later.
                ui.post(() -> {
                    fba.logEvent(eventName, finalParams);
                });
            }

            return null;
        }

        private static Bundle scanParameters(Method method, Object[] args) {
            Bundle data = new Bundle();
            for (int i = 0, N = method.getParameterAnnotations().length; i < N; i++) {
                String paramName = searchForName(method.getParameterAnnotations()[i]);
                if (paramName == null) continue;
                // Unlike a field, a parameter has no name to fall back on, so an empty @Param
                // value is an error.
                if (paramName.isEmpty()) throw LangUtils.error("@Param value can't be empty for method parameters");

                putParamOrSkip(data, paramName, args[i]);
            }
            return data;
        }

        private static Bundle scanObject(Method method, Object[] args, int pos) throws IllegalAccessException {
            Object value = args[pos];
            Class<?> type = method.getParameterTypes()[pos];

            Bundle data = new Bundle();
            // getFields returns only public fields, including those inherited from superclasses,
            // so CommonParams fields are logged for its subclasses too.
            for (Field field : type.getFields()) {
                String paramName = paramName(field);
                if (paramName == null) continue;

                boolean flip = !field.isAccessible();
                if (flip) field.setAccessible(true);

                Object fieldValue = field.get(value);

                if (flip) field.setAccessible(false);

                putParamOrSkip(data, paramName, fieldValue);
            }
            return data;
        }

        private static void putParamOrSkip(Bundle data, String paramName, Object value) {
            if (null == value) return;
            putParam(data, paramName, value);
        }

        private static void putParam(Bundle data, String paramName, Object value) {

            Class cls = value.getClass();

            // An Integer is stored with putInt. A Supplier is called and its result handled again,
            // so a null result is dropped. Anything else becomes its toString() cut to 100
            // characters; for example, a Boolean true is stored as the string "true".
            if (cls == Integer.class) {
                data.putInt(paramName, (Integer) value);
            } else if (Supplier.class.isAssignableFrom(cls)) {
                Supplier supplier = (Supplier) value;
                Object v2 = supplier.get();
                putParamOrSkip(data, paramName, v2);
            } else {
                data.putString(paramName, Strings.truncate(value.toString(), FA_VALUE_MAX_LENGTH));
            }
        }

        private static String searchForName(Annotation[] annotations) {
            for (Annotation ann : annotations) {
                if (ann instanceof Param) {
                    return ((Param) ann).value();
                }
            }
            return null;
        }

        private static String eventName(Method method) {
            Event event = method.getAnnotation(Event.class);
            if (event == null) return null;

            // An empty @Event value falls back to the method name.
            return event.value().isEmpty() ? method.getName() : event.value();
        }

        private static String paramName(Field field) {
            Param param = field.getAnnotation(Param.class);
            if (param == null) return null;

            // An empty @Param value on a field falls back to the field's own name.
            return param.value().isEmpty() ? field.getName() : param.value();
        }
    }
}
