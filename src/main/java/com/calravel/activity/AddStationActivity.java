package com.calravel.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.component.StationsComposer;
import com.calravel.dao.AndroidPullStationsDAO;
import com.calravel.databinding.LayoutAddStationBinding;
import com.calravel.rbm.data.Station;
import com.calravel.utils.DialogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Station selection: every station, grouped by state, with an A–Z index of the states. The chosen
 * station becomes the app's station (the initialization asks for it in builds without a branded station)
 * and is added to the user's stations.
 */
public class AddStationActivity extends BaseActivity {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private LayoutAddStationBinding vb;
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        vb = LayoutAddStationBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        setTitle(R.string.splash_select_station);
        Ui.setDisplaying(vb.indicatorContainer, false);
        vb.list.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Station) {
                select((Station) item);
            }
        });

        loading = Single.fromCallable(AndroidPullStationsDAO::getAllStations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStations, e -> DialogUtils.showErrorDialog(this, e));
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }

    private void showStations(List<Station> stations) {
        StationsComposer composer = new StationsComposer();
        Map<String, Set<Station>> states = composer.createStatesMap(stations);
        vb.list.setAdapter(new StationsAdapter(composer.aggregate(states)));

        Map<Character, Integer> index = composer.createAlphabetIndexer(states, ALPHABET);
        vb.sideIndex.removeAllViews();
        for (char letter : ALPHABET) {
            TextView view = new TextView(this);
            view.setText(String.valueOf(letter));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> vb.list.setSelection(index.get(letter)));
            vb.sideIndex.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private void select(Station station) {
        App.getSettings().setStationId(station.getId());
        App.ctx().stationService().addUserStation(station);
        setResult(RESULT_OK);
        finish();
    }

    /** State names as headers, the stations of each state under them. */
    private class StationsAdapter extends ArrayAdapter<Object> {
        StationsAdapter(List<Object> rows) {
            super(AddStationActivity.this, android.R.layout.simple_list_item_1, rows);
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) instanceof Station;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Object item = getItem(position);
            if (item instanceof Station) {
                view.setText(((Station) item).getDisplayName());
                view.setTypeface(Typeface.DEFAULT);
            } else {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            return view;
        }
    }
}
