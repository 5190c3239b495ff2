/*
 * Keeps one station's favorites settings in a preferences store: whether the favorites row is
 * shown, where it sits among the layouts, and the saved favorite items. Each key carries the
 * station id as a suffix, so stations do not share values. Defaults come from a JSON string
 * resource that maps station ids to positions. A station listed there starts enabled at that
 * position. Any other station starts disabled at position 0, and every station starts with an
 * empty item list. The enabled and position setters write only when the value actually changes.
 */
package com.calravel.model.impl;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.OptionalInt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.model.FavoriteItem;
import com.calravel.model.FavoriteManger;
import com.calravel.rbm.data.Station;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class FavoriteManagerImpl implements FavoriteManger {
    private static final String TAG = "FavoriteManager";

    private final Store mStorage;

    FavoriteManagerImpl(Station station) {
        // Each instance builds its own Store, so the keys and defaults are fixed by the station id
        // passed here.
        mStorage = new Store(station.getId());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Writes only when the stored flag differs, which skips a redundant preference write.
        Store.Pref<Boolean> val = mStorage.enabled;
        if (val.get() != enabled)
            val.set(enabled);
    }

    @Override
    public boolean isEnabled() {
        return mStorage.enabled.get();
    }

    @Override
    public void setLayoutPosition(int position) {
        Store.Pref<Integer> val = mStorage.position;
        // val.get() is unboxed for this comparison, so the two values are compared by number, not
        // by Integer reference.
        if (val.get() != position)
            val.set(position);
    }

    @Override
    public int getLayoutPosition() {
        return mStorage.position.get();
    }

    @Override
    public List<FavoriteItem> getFavorites() {
        return mStorage.items.get();
    }

    @Override
    public void store(List<FavoriteItem> items) {
        // Hands the whole list to the items preference in one call.
        mStorage.items.set(items);
    }

    /**
     * Groups three preference entries under the store name FavoriteManger, each key ending in
     * _<stationId>.
     */
    private static class Store extends SimplePreferences {

        public final Pref<Boolean> enabled;
        public final Pref<Integer> position;
        public final Pref<List<FavoriteItem>> items;


        Store(int stationId) {
            super("FavoriteManger");

            // The resource is a JSON object keyed by station id; for example, {"12": 3} makes
            // station 12 enabled by default at position 3.
            OptionalInt stationPosition = posForStation(Ctx.str(R.string.favorites_position_per_station), stationId);

            boolean isEnabledByDefault = stationPosition.isPresent();
            int pos = stationPosition.orElse(0);
            List<FavoriteItem> defItems = Collections.emptyList();
          
            // For station 7, the keys are enabled_7, position_7 and items_7.
            String prefix = '_' + String.valueOf(stationId);
            enabled = pref("enabled" + prefix, Boolean.TYPE, isEnabledByDefault);
            position = pref("position" + prefix, Integer.TYPE, pos);
          
            // The TypeToken passes the full generic List<FavoriteItem> type rather than a raw
            // List.
            items = pref("items" + prefix, FavoriteListTypeToken.TYPE, defItems);
        }

        /**
         * The result is empty when parsing throws (logged as a warning), when the id is absent or
         * when its value is not a number. Gson reads untyped JSON numbers as Double, so intValue
         * truncates; for example, 3.0 becomes 3.
         */
        private static OptionalInt posForStation(String posPerStationStr, int stationId) {
            return Exceptional.of(() -> new Gson().fromJson(posPerStationStr, Map.class))
                    .ifException(Store::logError)
                    .map(it -> it.get(String.valueOf(stationId)))
                    .getOptional()
                    .filter(it -> it instanceof Number)
                    .map(it -> (Number) it)
                    .mapToInt(Number::intValue);
        }

        private static void logError(Throwable throwable) {
            Log.w(TAG, "can't read config", throwable);
        }


        /**
         * The anonymous-subclass pattern captures the generic type, and TYPE is computed once when
         * the class loads.
         */
        private static class FavoriteListTypeToken extends TypeToken<List<FavoriteItem>> {
            static final Type TYPE = new FavoriteListTypeToken().getType();
        }

    }
}
