/*
 * Audience scope of a show, with the name used to mark kids content.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import androidx.annotation.Nullable;

public class Scope {
    public static final String SCOPE_KIDS = "kids";

    @Nullable
    public String scope;
}
