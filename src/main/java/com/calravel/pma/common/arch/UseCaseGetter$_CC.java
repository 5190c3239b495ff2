/*
 * Static helpers that forward both execute forms of a UseCaseGetter to its no-argument execute.
 */
package com.calravel.pma.common.arch;

public final class UseCaseGetter$_CC {
    public static Object $default$execute(UseCaseGetter _this, Object obj) {
        return _this.execute((Void) obj);
    }

    public static Object $default$execute(UseCaseGetter _this, Void model) {
        return _this.execute();
    }
}
