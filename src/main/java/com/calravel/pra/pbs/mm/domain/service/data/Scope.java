package com.calravel.pra.pbs.mm.domain.service.data;

import androidx.annotation.Nullable;

public class Scope {
    public static final String SCOPE_KIDS = "kids";

    @Nullable
    public String scope;
}
