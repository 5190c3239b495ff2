/*
 * Describes one menu entry with a key, title and icon resources and the navigation request it
 * triggers. Optional arguments may override the title and icon.
 */
package com.calravel.pma.app.navigation;

import android.os.Bundle;

import com.annimon.stream.Optional;

public class MenuItem {
    public final String key;
    public final int titleResId;
    public final int iconResId;
    public final NavigationRequest navigationRequest;

    public MenuItem(String key,
            int title,
            int icon,
            NavigationRequest navigationRequest,
            Bundle args) {
        this.key = key;
        // Bundle.getInt yields 0 for a missing key, so 0 counts as absent: with args holding only
        // "icon" set to 5, the title stays the one passed in and the icon becomes 5.
        titleResId = Optional.ofNullable(args)
                .mapToInt(a -> a.getInt("name"))
                .filter(value -> value != 0).orElse(title);
        iconResId = Optional.ofNullable(args)
                .mapToInt(a -> a.getInt("icon"))
                .filter(value -> value != 0).orElse(icon);
        this.navigationRequest = navigationRequest;
    }

    public MenuItem(String key,
            int nameId,
            int iconResId,
            NavigationRequest navigationRequest) {
        this(key, nameId, iconResId, navigationRequest, null);
    }
}
