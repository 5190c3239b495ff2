/*
 * A UseCase that needs no input: execute(Void) ignores the argument and calls execute().
 */
package com.calravel.pma.common.arch;

import androidx.annotation.Nullable;

public interface UseCaseGetter<R> extends UseCase<Void, R> {
    @Nullable
    @Override
    default R execute(@Nullable Void model) {
        return execute();
    }

    R execute();
}
