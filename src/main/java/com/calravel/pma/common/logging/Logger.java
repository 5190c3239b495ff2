package com.calravel.pma.common.logging;

import com.calravel.utils.LogUtils;

/**
 * Logger tagged with the simple name of the class that obtains it: {@code Logger.get()} in a static initializer.
 */
public final class Logger {

    public final String tag;

    /**
     * Walks the stack on every call, so keep the result in a static field, not in a hot path.
     */
    public static Logger get() {
        // [0] is this method, [1] the caller
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Falls back to "Logger" when the VM reports fewer than two frames. For example,
        // com.a.b.Foo gives the tag "Foo", and a nested class keeps its "$", as in "Outer$Inner".
        String className = stack.length > 1 ? stack[1].getClassName() : Logger.class.getName();
        return new Logger(className.substring(className.lastIndexOf('.') + 1));
    }

    private Logger(String tag) {
        this.tag = tag;
    }

    public void v(String message) {
        LogUtils.v(tag, message);
    }

    public void d(String message) {
        LogUtils.d(tag, message);
    }

    public void i(String message) {
        LogUtils.i(tag, message);
    }

    public void w(String message) {
        LogUtils.w(tag, message);
    }

    public void e(String message) {
        LogUtils.e(tag, message);
    }

    public void e(String message, Throwable tr) {
        LogUtils.e(tag, message, tr);
    }
}
