/*
 * Contract for reading and storing favorite items, together with an enabled flag and a layout
 * position.
 */
package com.calravel.model;

import java.util.List;

public interface FavoriteManger {
    List<FavoriteItem> getFavorites();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    int getLayoutPosition();

    void setLayoutPosition(int position);

    void store(List<FavoriteItem> favorites);
}
