package com.calravel.pra.pbs.mm.ui.show.data;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;

public class ViewInfo {
    @Nullable
    public String id;
    @Nullable
    public String image;
    @Nullable
    public String title;
    @Nullable
    public String subtitle;
    @Nullable
    public String description;
    @Nullable
    public String video;
    @Nullable
    public String parentId;
    @Nullable
    public String webPage;
    public boolean passport;

    @Override
    public String toString() {
        return Strings.nullToEmpty(title);
    }
}
