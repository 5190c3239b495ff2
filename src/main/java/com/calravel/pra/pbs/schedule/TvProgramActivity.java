/*
 * Shows one TV listing in detail. The starter puts the listing in a static slot and the call sign
 * and channel id in intent extras. onCreate takes them back, restoring the listing from saved
 * state on recreation, then fills the title, description and alarm view. It also sets up a
 * schedule button that opens the show screen and loads the program logo. The listing is written to
 * the instance state on save and put back into the static slot before retrieval.
 */
package com.calravel.pra.pbs.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.solvevia.lang.LangUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pra.pbs.mm.ui.show.ShowActivity;
import com.calravel.pra.pbs.schedule.alarm.ScheduleAlarmView;
import com.calravel.pra.pbs.schedule.model.Listing;
import com.calravel.utils.DrawableUtils;

public class TvProgramActivity extends BaseActivity {

    public static final String EXTRA_CALL_SIGN = key(TvProgramActivity.class, "EXTRA_CALL_SIGN");
    public static final String EXTRA_CHANNEL_ID = key(TvProgramActivity.class, "EXTRA_CHANNEL_ID");
    private static final String STATE_LISTING = key(TvProgramActivity.class, "STATE_LISTING");

    private String mScheduleCallSign;
    private String mChannelId;
    private Listing mListing;

    /**
     * All three arguments must be non-null; the listing is stored before startActivity so it is
     * already in place when onCreate runs.
     */
    public static void start(Context context, Listing listing, String scheduleCallSign, String channelId) {
        LangUtils.require(listing != null, "Listing can't be null");
        LangUtils.require(scheduleCallSign != null, "scheduleCallSign can't be null");
        LangUtils.require(channelId != null, "channelId can't be null");
        passArgs(listing, channelId);
        context.startActivity(new Intent(context, TvProgramActivity.class)
            .putExtra(EXTRA_CALL_SIGN, scheduleCallSign)
            .putExtra(EXTRA_CHANNEL_ID, channelId));
    }

    // The listing is handed over through a static field instead of the intent
    private static void passArgs(Listing listing, String channelId) {
        // Only one listing may be pending at a time, so a second start before the first activity
        // has consumed its listing fails this assertion.
        LangUtils.assertion(sListing == null, "The previously passed argument isn't clear");
        sListing = listing;
    }

    /**
     * Takes the pending listing and clears the slot, so the next start passes its assertion; both
     * extras must be present in the intent.
     */
    private static void retrieveArgs(TvProgramActivity activity) {
        LangUtils.assertion(sListing != null, "sListing == null. You launch activity incorrectly. Use starter methods.");
        activity.mListing = sListing;
        sListing = null;

        Intent intent = activity.getIntent();
        activity.mScheduleCallSign = intent.getStringExtra(EXTRA_CALL_SIGN);
        activity.mChannelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        LangUtils.assertion(activity.mScheduleCallSign != null, "TvProgramActivity launched incorrectly. Use starter.");
        LangUtils.assertion(activity.mChannelId != null, "TvProgramActivity launched incorrectly. Use starter.");
    }

    /**
     * Shared by every instance; it holds a listing only between start and the matching
     * retrieveArgs call.
     */
    private static Listing sListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the slot is empty, so the listing saved in onSaveInstanceState is put back
        // into it and retrieveArgs reads it the same way as after start.
        if (savedInstanceState != null) {
            sListing = (Listing) savedInstanceState.getSerializable(STATE_LISTING);
        }
        retrieveArgs(this);

        setContentView(R.layout.activity_tv_program);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.program_name).setVisibility(View.GONE);

        findAndSetText(R.id.title, mListing.title);
        findAndSetText(R.id.text, description());
        find(ScheduleAlarmView.class, R.id.item_alarm).setListing(mListing);
        ImageView schedule = (ImageView) findViewById(R.id.schedule);
        DrawableUtils.addPressetState(schedule, new PorterDuffColorFilter(Color.rgb(75, 75, 75), PorterDuff.Mode.OVERLAY));
        // The schedule button is hidden, keeping its layout space, both when there is no program
        // and when the program is not enabled.
        if(mListing.program != null) {
            if(!mListing.program.isEnabled()) {
                schedule.setVisibility(View.INVISIBLE);
            }
        } else {
            schedule.setVisibility(View.INVISIBLE);
        }
        schedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null show id is passed when the listing has no program.
                ShowActivity.starter(mListing.program != null ? mListing.program.getShowId() : null).start(v.getContext());
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.pbs_no_image_available)
            .showImageOnFail(R.drawable.pbs_no_image_available)
            .build();
        // With no program the URI is null, and the options show the no-image drawable for an empty
        // URI, as they do when loading fails.
        final String programLogo = mListing.program != null ? mListing.program.getProgramLogo() : null;
        ImageLoader.getInstance().displayImage(programLogo, find(ImageView.class, R.id.image), options);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Listing must be Serializable, matching the cast in onCreate.
        outState.putSerializable(STATE_LISTING, mListing);
    }

    @NonNull
    private String description() {
        String episode_description = mListing.episode_description;
        // Example: episode description "A" and description "B" give "A\n\nB"; an empty episode
        // description gives just "B".
        return LangUtils.isNotEmpty(episode_description) ? episode_description + "\n\n" + mListing.description : mListing.description;
    }

}
