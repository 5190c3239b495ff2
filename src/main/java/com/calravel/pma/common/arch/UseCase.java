/*
 * Generic contract: one execute call maps an optional input to a result.
 */
package com.calravel.pma.common.arch;

import androidx.annotation.Nullable;

public interface UseCase<T, R> {
    R execute(@Nullable T model);
}
