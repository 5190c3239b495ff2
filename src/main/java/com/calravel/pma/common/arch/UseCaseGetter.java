package com.calravel.pma.common.arch;

import androidx.annotation.Nullable;

public interface UseCaseGetter<R> extends UseCase<Void, R> {
    @Nullable R execute(@Nullable Void model);
    R execute();
}
