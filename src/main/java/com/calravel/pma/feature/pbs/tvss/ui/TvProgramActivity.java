/*
 * Shows the detail screen for one listing: its title, description, alarm view and image, plus an
 * on-demand button. The button appears only when an associated enabled program with a show id is
 * found. start() passes the listing through a static field and the call sign and station id as
 * intent extras. onCreate restores a saved listing when there is one, then takes the listing once
 * in initFieldsFromIntent and clears the static field. The lookup subscription is kept in request
 * and disposed in onDestroy.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.asm.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ScheduleAlarmView;
import com.calravel.rbm.data.Program;
import com.calravel.utils.DrawableUtils;

import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class TvProgramActivity extends BaseActivity {
    private static final String TAG = "TvProgramActivity";
    private static final String EXTRA_CALL_SIGN = App.keys.extra("CALL_SIGN");
    private static final String EXTRA_STATION_ID = App.keys.extra("STATION_ID");
    private static final String STATE_LISTING = App.keys.extra("LISTING");

    /**
     * Carries the listing from start() to the next onCreate instead of the intent; it is nulled
     * once read, so it holds a value only in between.
     */
    private static Listing argListing;
    private ImageView onDemandButton;
    private Listing listing;
    private String callSign;
    private int stationId;
    private Toast toast;
    private Disposable request;

    /**
     * Listing and call sign must be non-null or require fails; stationId is passed through
     * unchecked.
     */
    public static void start(final Context context, final Listing listing,
                             final String callSign, final int stationId) {

        LangUtils.require(listing != null, "Listing can't be null");
        LangUtils.require(callSign != null, "callSign can't be null");

        // Assigned before startActivity so the new activity's onCreate finds it.
        argListing = listing;
        final Intent intent = new Intent(context, TvProgramActivity.class)
                .putExtra(EXTRA_CALL_SIGN, callSign)
                .putExtra(EXTRA_STATION_ID, stationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips reading arguments and building views when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        // On recreation the saved listing replaces the static value, which matters because a
        // static field does not survive a process restart.
        if (savedInstanceState != null) {
            argListing = (Listing) savedInstanceState.getSerializable(STATE_LISTING);
        }
        initFieldsFromIntent();
        setContentView(R.layout.activity_tv_program);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.program_name).setVisibility(View.GONE);

        final TextView title = findViewById(R.id.title);
        final TextView text = findViewById(R.id.text);
        title.setText(getUiTitle(listing));
        text.setText(description(listing));

        final ScheduleAlarmView alarm = findViewById(R.id.item_alarm);
        alarm.setListing(listing);

        onDemandButton = findViewById(R.id.schedule);
        DrawableUtils.addPressetState(onDemandButton,
                new PorterDuffColorFilter(Color.rgb(75, 75, 75), PorterDuff.Mode.OVERLAY));

        // Runs after onDemandButton is assigned, because the success callback uses it. An enabled
        // program is mapped to its show id and opens the button. An error is only logged. An empty
        // result, whether no program or a disabled one, calls showNotFound, which does nothing, so
        // the button keeps its layout state.
        requestForAssociatedShowId();

        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.pbs_no_image_available)
                .showImageOnFail(R.drawable.pbs_no_image_available).build();

        final Resources r = getResources();
        final int w = r.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size);
        final int h = r.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_height);
        // An empty or missing URL yields a null URI, and the loader then shows the no-image
        // drawable set by showImageForEmptyUri.
        final String imgUrl = ScheduleManager.getImage(listing);
        final String resizerUri = LangUtils.isNotEmpty(imgUrl) ?
                Resizer.createResizerUri(w, h, imgUrl) : null;
        final ImageView img = findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(resizerUri, img, options);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the listing field, since argListing is already null at this point.
        outState.putSerializable(STATE_LISTING, listing);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the lookup callbacks from reaching the views of a destroyed activity.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
        super.onDestroy();
    }

    /**
     * Must run before any view reads listing. A missing station id defaults to 0. A launch that
     * bypasses start() has no call sign and throws. Clearing argListing stops a later launch from
     * reusing this listing.
     */
    private void initFieldsFromIntent() {
        Intent intent = getIntent();

        callSign = intent.getStringExtra(EXTRA_CALL_SIGN);
        listing = argListing;
        stationId = intent.getIntExtra(EXTRA_STATION_ID, 0);

        Objects.requireNonNull(callSign, "TvProgramActivity launched incorrectly. Use starter.");

        argListing = null;
    }

    /**
     * Request on-demand content for a current program and enable button
     * "look for OnDemand content" on a successful result
     */
    private void requestForAssociatedShowId() {
        // Find associated program
        request = PbsTvss.injector().getScheduleManager()
                .findAssociatedProgram(listing, stationId, callSign)
                .filter(Program::isEnabled)
                .map(Program::getShowId)
                .doOnSubscribe(this::showProgress)
                .doOnTerminate(this::hideProgress)
                .subscribe(this::initOnDemandButton, this::onError, this::showNotFound);
    }

    /**
     * Called once when the lookup subscribes; it cancels any toast held in this.toast and shows
     * the progress message through App.toast.
     */
    private void showProgress(Disposable disposable) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        App.toast(R.string.progress_message);
    }

    private void hideProgress() {
    }

    private void showNotFound() {
    }

    private void onError(final Throwable err) {
        Log.w(TAG, "Error while search for associated program", err);
    }

    /**
     * Called with the found show id; it shows the button, and a click opens ShowActivity for that
     * show from the clicked view's context.
     */
    private void initOnDemandButton(final String showId) {
        onDemandButton.setVisibility(View.VISIBLE);
        onDemandButton.setOnClickListener(v -> ShowActivity
                .starter(showId)
                .start(v.getContext())
        );
    }

    /**
     * A non-empty episode description comes first, followed by a blank line and the general
     * description, so "A" and "B" give "A\n\nB". Otherwise only the general description is used.
     */
    private String description(final Listing l) {
        final String ep = l.episode_description;
        return LangUtils.isNotEmpty(ep) ? ep + "\n\n" + l.description : l.description;
    }

    /**
     * Prefers the episode title and falls back to title when it is null or empty, as the field's
     * comment advises.
     */
    private String getUiTitle(final Listing l) {
        return LangUtils.isNotEmpty(l.episode_title) ? l.episode_title : l.title;
    }
}
