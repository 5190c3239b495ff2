package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.component.SingleSegmentAdapter;
import com.calravel.databinding.ActivityProgramDetailsBinding;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.refactoring.persistence.mem.MemoryStorage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * A program's episodes, a week at a time (the previous/next buttons move by a week), with the player below.
 * Tapping an episode plays it.
 */
@AndroidEntryPoint(BaseActivity.class)
public class ProgramDetailsActivity extends Hilt_ProgramDetailsActivity {
    private static final String EXTRA_PROGRAM = key(ProgramDetailsActivity.class, "PROGRAM");
    private static final int WEEK_DAYS = 7;

    private ActivityProgramDetailsBinding vb;
    private Program program;
    /** The last day of the shown week; today at first. */
    private final Calendar weekEnd = Calendar.getInstance();
    private final List<Segment> segments = new ArrayList<>();
    private SingleSegmentAdapter adapter;
    private Disposable request;

    public static void start(Context context, Program program) {
        context.startActivity(new Intent(context, ProgramDetailsActivity.class).putExtra(EXTRA_PROGRAM, program));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityProgramDetailsBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        program = (Program) getIntent().getSerializableExtra(EXTRA_PROGRAM);
        if (program == null) {
            finish();
            return;
        }
        MemoryStorage.Daos.programViewDate.put(program.getId(), new Date());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(program.getTitle());
        }

        adapter = new SingleSegmentAdapter(this, R.layout.item_segment, segments);
        vb.list.setAdapter(adapter);
        vb.list.setOnItemClickListener((parent, view, position, id) -> play(segments.get(position)));
        vb.buttonPrevDate.setOnClickListener(v -> moveWeek(-1));
        vb.buttonNextDate.setOnClickListener(v -> moveWeek(1));
        loadWeek();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }

    private void moveWeek(int weeks) {
        weekEnd.add(Calendar.DAY_OF_YEAR, weeks * WEEK_DAYS);
        loadWeek();
    }

    private void loadWeek() {
        final Date end = weekEnd.getTime();
        final Calendar startCal = (Calendar) weekEnd.clone();
        startCal.add(Calendar.DAY_OF_YEAR, -WEEK_DAYS);
        final Date start = startCal.getTime();

        final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        vb.programDate.setText(format.format(start) + " - " + format.format(end));
        final Calendar nextEnd = (Calendar) weekEnd.clone();
        nextEnd.add(Calendar.DAY_OF_YEAR, WEEK_DAYS);
        vb.buttonNextDate.setEnabled(!nextEnd.getTime().after(new Date()));

        if (request != null) {
            request.dispose();
        }
        vb.progressBar.setVisibility(View.VISIBLE);
        request = Single.fromCallable(() -> {
                    Program loaded = App.getStationsService().getOnDemandProgramSegments(program.getId(), start, end);
                    return loaded == null || loaded.getSegments() == null ? new ArrayList<Segment>() : loaded.getSegments();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> vb.progressBar.setVisibility(View.GONE))
                .subscribe(this::showSegments, e -> App.toast(e.getMessage()));
    }

    private void showSegments(List<Segment> loaded) {
        segments.clear();
        segments.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    private void play(Segment segment) {
        if (segment.getProgram() == null) {
            segment.setProgram(program);
        }
        App.getAudioService().playOnDemandSegment(segment, program, program.getTitle(), true);
    }
}
