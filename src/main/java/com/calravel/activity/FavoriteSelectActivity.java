package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.model.FavoriteItem;
import com.calravel.model.FavoriteManger;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a station's favorite programs (shown by the Favorites layout of the Live screen): its on-demand
 * programs with a check mark each, kept when leaving the screen.
 * {@link #start} adds favorites (all programs); {@link #startWithList} edits the current ones, which are listed first.
 */
public class FavoriteSelectActivity extends BaseActivity {
    private static final String EXTRA_STATION_ID = key(FavoriteSelectActivity.class, "STATION_ID");
    private static final String EXTRA_WITH_LIST = key(FavoriteSelectActivity.class, "WITH_LIST");

    private final List<Program> programs = new ArrayList<>();
    private ListView listView;
    private FavoriteManger favorites;
    private Disposable request;

    public static void start(Context context, Station station) {
        context.startActivity(intent(context, station, false));
    }

    public static void startWithList(Context context, Station station) {
        context.startActivity(intent(context, station, true));
    }

    private static Intent intent(Context context, Station station, boolean withList) {
        return new Intent(context, FavoriteSelectActivity.class)
                .putExtra(EXTRA_STATION_ID, station.getId())
                .putExtra(EXTRA_WITH_LIST, withList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setContentView(listView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.favorites_holder_title);
        }

        int stationId = getIntent().getIntExtra(EXTRA_STATION_ID, 0);
        boolean withList = getIntent().getBooleanExtra(EXTRA_WITH_LIST, false);
        Station station = null;
        for (Station s : getModel().getStations()) {
            if (s.getId() == stationId) {
                station = s;
            }
        }
        if (station == null) {
            finish();
            return;
        }
        favorites = getModel().getFavoriteManger(station);

        request = Single.fromCallable(() -> App.getStationsService().getIndividualOnDemandPrograms(stationId, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showPrograms(list, withList), e -> finish());
    }

    private void showPrograms(List<Program> all, boolean favoritesFirst) {
        List<Integer> favoriteIds = new ArrayList<>();
        for (FavoriteItem item : favorites.getFavorites()) {
            favoriteIds.add(item.program.getId());
        }
        programs.clear();
        if (favoritesFirst) {
            for (Program p : all) {
                if (favoriteIds.contains(p.getId())) programs.add(p);
            }
            for (Program p : all) {
                if (!favoriteIds.contains(p.getId())) programs.add(p);
            }
        } else {
            programs.addAll(all);
        }

        List<String> titles = new ArrayList<>(programs.size());
        for (Program p : programs) {
            titles.add(p.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        for (int i = 0; i < programs.size(); i++) {
            listView.setItemChecked(i, favoriteIds.contains(programs.get(i).getId()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (favorites != null && listView.getAdapter() != null) {
            List<FavoriteItem> selected = new ArrayList<>();
            for (int i = 0; i < programs.size(); i++) {
                if (listView.isItemChecked(i)) {
                    selected.add(FavoriteItem.create(programs.get(i)));
                }
            }
            favorites.store(selected);
        }
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
