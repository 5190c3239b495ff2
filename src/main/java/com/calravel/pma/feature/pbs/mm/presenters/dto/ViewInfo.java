package com.calravel.pma.feature.pbs.mm.presenters.dto;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.calravel.commons.funx.Either;

/**
 * Mutable holder. Every field but the booleans may be null, so readers must check.
 */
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
    /** The video to play (right), or the web page that plays it when the app can't (left). */
    @Nullable
    public Either<String, String> video;
    @Nullable
    public String parentId;
    @Nullable
    public String webPage;
    public boolean passport;
    @Nullable
    public String slug;
    @Nullable
    public String showSlug;
    @Nullable
    public String showTitle;
    @Nullable
    public String adTagUrl;
    @Nullable
    public String chapters;
    /** Whether the show is for children (its audience has the "kids" scope). */
    public boolean forKids;

    public boolean isForKids() {
        return forKids;
    }

    @Override
    public String toString() {
        // Never null: a missing title becomes an empty string.
        return Strings.nullToEmpty(title);
    }
}
