/*
 * Plays one video in a 16:9 player view above a scrolling column of its texts. The screen is
 * started from a request that the Launcher builder stores entirely as intent extras. The activity
 * reads the same extras back through Launcher.from: title, subtitle, collection and description
 * become text rows, the image URL becomes the cover, and the share URL and text become a share
 * intent. play runs from the play icon listener. It builds a media item from the path, texts,
 * metadata and optional ad tag and hands it to the player from App.getAudioService. When the
 * request asks for it and the child lock is active, the lock dialog comes up over the screen, and
 * cancelling it closes the activity.
 */
package com.calravel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.helpers.ChildSecurityHelper;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.view.VideoPlayerView;
import com.calravel.rbm.data.Segment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Plays a video (a segment's, or a PBS asset's) with its title, subtitle, collection and description below,
 * and a share button. {@link Launcher} builds the request; the child lock and the PBS Passport access are
 * checked before the video plays.
 */
@AndroidEntryPoint(BaseActivity.class)
public class VideoPlayerActivity extends Hilt_VideoPlayerActivity implements ChildSecurityHelper.OnChildSecurityUnlock {

    @Inject
    PbsPassportManager pbsPassportManager;

    /**
     * Wraps this activity's own intent, so its getters read exactly the extras the caller's
     * Launcher wrote.
     */
    private Launcher launcher;
    /**
     * Created in onCreate, registered with the player only in play, and unregistered in onDestroy.
     */
    private VideoPlayerView videoView;

    /** The request to play a video: what it is, what goes with it and where it was opened from. */
    public static class Launcher {
        /**
         * Every key is built by key from this activity class and a name. The builder writes and
         * the activity reads through these same constants, so both sides use identical keys.
         */
        private static final String EXTRA_SEGMENT = key(VideoPlayerActivity.class, "SEGMENT");
        private static final String EXTRA_IMAGE_URL = key(VideoPlayerActivity.class, "IMAGE_URL");
        private static final String EXTRA_VIDEO_PATH = key(VideoPlayerActivity.class, "VIDEO_PATH");
        private static final String EXTRA_VIDEO_TITLE = key(VideoPlayerActivity.class, "VIDEO_TITLE");
        private static final String EXTRA_VIDEO_SUBTITLE = key(VideoPlayerActivity.class, "VIDEO_SUBTITLE");
        private static final String EXTRA_VIDEO_COLLECTION = key(VideoPlayerActivity.class, "VIDEO_COLLECTION");
        private static final String EXTRA_DESCRIPTION = key(VideoPlayerActivity.class, "DESCRIPTION");
        private static final String EXTRA_CHAPTERS = key(VideoPlayerActivity.class, "CHAPTERS");
        private static final String EXTRA_SHARE_SUBJECT = key(VideoPlayerActivity.class, "SHARE_SUBJECT");
        private static final String EXTRA_SHARE_TEXT = key(VideoPlayerActivity.class, "SHARE_TEXT");
        private static final String EXTRA_SHARE_URL = key(VideoPlayerActivity.class, "SHARE_URL");
        private static final String EXTRA_PARENT_TYPE = key(VideoPlayerActivity.class, "PARENT_TYPE");
        private static final String EXTRA_PARENT_NAME = key(VideoPlayerActivity.class, "PARENT_NAME");
        private static final String EXTRA_CHILD_SECURITY = key(VideoPlayerActivity.class, "CHILD_SECURITY");
        private static final String EXTRA_AD_TAG_URL = key(VideoPlayerActivity.class, "AD_TAG_URL");
        private static final String EXTRA_METADATA = key(VideoPlayerActivity.class, "METADATA");

        /**
         * The builder's intent has no target class; start sets it on a copy.
         */
        private final Intent intent;

        public Launcher() {
            this(new Intent());
        }

        private Launcher(Intent intent) {
            this.intent = intent;
        }

        /**
         * Wraps the given intent without copying it; the activity uses it to read the extras it
         * was started with.
         */
        public static Launcher from(Intent intent) {
            return new Launcher(intent);
        }

        public Launcher segment(Segment segment) {
            intent.putExtra(EXTRA_SEGMENT, segment);
            return this;
        }

        public Launcher imageUrl(String imageUrl) {
            intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
            return this;
        }

        public Launcher videoPath(String videoPath) {
            intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
            return this;
        }

        public Launcher videoTitle(String title) {
            intent.putExtra(EXTRA_VIDEO_TITLE, title);
            return this;
        }

        public Launcher videoSubtitle(String subtitle) {
            intent.putExtra(EXTRA_VIDEO_SUBTITLE, subtitle);
            return this;
        }

        public Launcher videoCollection(String collection) {
            intent.putExtra(EXTRA_VIDEO_COLLECTION, collection);
            return this;
        }

        public Launcher description(CharSequence description) {
            intent.putExtra(EXTRA_DESCRIPTION, description);
            return this;
        }

        public Launcher chapters(String chapters) {
            intent.putExtra(EXTRA_CHAPTERS, chapters);
            return this;
        }

        public Launcher shareSubject(String subject) {
            intent.putExtra(EXTRA_SHARE_SUBJECT, subject);
            return this;
        }

        public Launcher shareText(String text) {
            intent.putExtra(EXTRA_SHARE_TEXT, text);
            return this;
        }

        public Launcher shareUrl(String url) {
            intent.putExtra(EXTRA_SHARE_URL, url);
            return this;
        }

        public Launcher parentType(String parentType) {
            intent.putExtra(EXTRA_PARENT_TYPE, parentType);
            return this;
        }

        public String parentType() {
            return intent.getStringExtra(EXTRA_PARENT_TYPE);
        }

        public Launcher parentName(String parentName) {
            intent.putExtra(EXTRA_PARENT_NAME, parentName);
            return this;
        }

        public Launcher childSecurity(boolean check) {
            intent.putExtra(EXTRA_CHILD_SECURITY, check);
            return this;
        }

        public Launcher adTagUrl(String adTagUrl) {
            intent.putExtra(EXTRA_AD_TAG_URL, adTagUrl);
            return this;
        }

        public Launcher metadata(Map<String, String> metadata) {
            // The map is copied into a HashMap so it can be stored as a Serializable extra. A null
            // map is stored as null, and metadata() then returns an empty map.
            intent.putExtra(EXTRA_METADATA, metadata == null ? null : new HashMap<>(metadata));
            return this;
        }

        /** Lets a helper fill in part of the request (e.g. the share text). */
        public Launcher accept(Consumer<? super Launcher> setter) {
            // The setter runs at once on this same builder, so whatever it writes lands in the
            // same intent, and later builder calls can overwrite it.
            setter.accept(this);
            return this;
        }

        public void start(Context context) {
            // A copy of the intent is started, so the builder can be changed and started again
            // without touching the request already sent.
            context.startActivity(new Intent(intent).setClass(context, VideoPlayerActivity.class));
        }

        /**
         * Starts the video when PBS Passport lets the user watch it: a video for members only asks
         * for the Passport login, or tells that access is denied.
         */
        public void startWithPassportCheck(Context activity, boolean passportRequired) {
            final PbsPassportManager manager = com.calravel.pma._refactoring.Dependencies.get().pbsPassportManager();
            // resolve runs on an io thread and the state is delivered on the main thread, where
            // starting activities and showing toasts take place.
            Single.fromCallable(() -> PbsPassportManager.AccessState.resolve(manager, passportRequired))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                        switch (state) {
                            case ACCESS_GRANTED:
                                start(activity);
                                break;
                            case LOGIN_REQUIRED:
                                // A login-required state opens the Passport login screen instead
                                // of the video.
                                LoginActivity.start(activity, true);
                                break;
                            case ACCESS_DENIED:
                                App.toast(activity.getString(R.string.pbs_mvault_check_failed));
                                break;
                        }
                    }, e -> App.toast(activity.getString(R.string.pbs_mvault_check_failed)));
        }

        @Nullable
        Segment segment() {
            // Null when the request carries no segment.
            return (Segment) intent.getSerializableExtra(EXTRA_SEGMENT);
        }

        /**
         * Reads any String extra by key; callers pass the EXTRA_ constants of Launcher.
         */
        String string(String key) {
            return intent.getStringExtra(key);
        }

        @SuppressWarnings("unchecked")
        Map<String, String> metadata() {
            Serializable value = intent.getSerializableExtra(EXTRA_METADATA);
            // A missing map becomes a new empty map, so play can add it without a null check.
            return value == null ? new HashMap<>() : (Map<String, String>) value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = Launcher.from(getIntent());

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoPlayerView(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The player height is screen width × 9 / 16 in whole pixels. For example, 1080 px wide
        // gives 9720 / 16 = 607 px.
        content.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        // addText skips empty values, so a row appears only for a text that was given, in the
        // order title, subtitle, collection, description.
        addText(content, launcher.string(Launcher.EXTRA_VIDEO_TITLE), android.R.style.TextAppearance_Large);
        addText(content, launcher.string(Launcher.EXTRA_VIDEO_SUBTITLE), android.R.style.TextAppearance_Medium);
        addText(content, launcher.string(Launcher.EXTRA_VIDEO_COLLECTION), android.R.style.TextAppearance_Small);
        // The description is stored as a CharSequence, so it is read with getCharSequenceExtra
        // rather than string. This keeps any styling spans, which a String read would not return.
        addText(content, getIntent().getCharSequenceExtra(Launcher.EXTRA_DESCRIPTION), android.R.style.TextAppearance_Small);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The bar shows the collection when one is given, and otherwise the video title.
            getSupportActionBar().setTitle(launcher.string(Launcher.EXTRA_VIDEO_COLLECTION) != null
                    ? launcher.string(Launcher.EXTRA_VIDEO_COLLECTION)
                    : launcher.string(Launcher.EXTRA_VIDEO_TITLE));
        }

        videoView.setCoverImage(launcher.string(Launcher.EXTRA_IMAGE_URL));
        // createShareIntent gives null when both the share URL and the share text are empty.
        videoView.setShareIntent(createShareIntent());
        videoView.setOnPlayIconClickListener(this::play);

        // The lock is checked only when the request set childSecurity(true) and the lock is
        // active; the extra defaults to false.
        boolean checkChildSecurity = getIntent().getBooleanExtra(Launcher.EXTRA_CHILD_SECURITY, false);
        if (checkChildSecurity && App.ctx().model().getChildSecurity().isActivated()) {
            // This activity is both the host and the listener for the lock dialog; the screen is
            // already built behind it.
            ChildSecurityHelper.show(this, this);
        }
    }

    @Override
    public void onChildSecurityUnlockSuccess() {
    }

    @Override
    public void onChildSecurityUnlockCancel() {
        // Cancelling the lock closes the screen, so the video is never reached.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The view is unregistered before super.onDestroy; it was created in onCreate, so it is
        // not null here.
        videoView.unregisterPlayer();
        super.onDestroy();
    }

    private void play() {
        String path = launcher.string(Launcher.EXTRA_VIDEO_PATH);
        // A missing or empty path stops here with a toast. The path is appended as is, so an
        // absent extra reads as "null" in the message.
        if (LangUtils.isEmpty(path)) {
            App.toast(getString(R.string.video_player_activity_unable_to_play_video) + path);
            return;
        }
        SbtMediaInfo info = new SbtMediaInfo()
                .title(launcher.string(Launcher.EXTRA_VIDEO_TITLE))
                .subtitle(launcher.string(Launcher.EXTRA_VIDEO_SUBTITLE))
                .imageUrl(launcher.string(Launcher.EXTRA_IMAGE_URL));
        // The item carries the URI, the video content type, the display info and the request's
        // metadata map.
        SbtMediaItem.Builder item = SbtMediaItem.builder()
                .setUri(Uri.parse(path))
                .setContentType(SbtMediaSource.ContentType.ITEM_VIDEO)
                .setMediaInfo(info)
                .addMetadata(launcher.metadata());
        String adTagUrl = launcher.string(Launcher.EXTRA_AD_TAG_URL);
        // The ad tag is optional and is set only when non-empty.
        if (LangUtils.isNotEmpty(adTagUrl)) {
            item.setAdTagUri(Uri.parse(adTagUrl));
        }

        // The view is registered with the player before playVideo, so it is attached when this
        // playback begins.
        Player player = App.getAudioService();
        videoView.registerPlayer(player);
        player.playVideo(item.build());
    }

    @Nullable
    private Intent createShareIntent() {
        String url = launcher.string(Launcher.EXTRA_SHARE_URL);
        String text = launcher.string(Launcher.EXTRA_SHARE_TEXT);
        // With neither a URL nor text there is nothing to share, so no intent is made.
        if (LangUtils.isEmpty(url) && LangUtils.isEmpty(text)) {
            return null;
        }
        // A text/plain send intent. The body is the text alone when the URL is empty, and
        // otherwise text, a space and the URL, e.g. text "Watch" and URL "U" give "Watch U".
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, launcher.string(Launcher.EXTRA_SHARE_SUBJECT))
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + " " + url);
    }

    private void addText(LinearLayout content, @Nullable CharSequence text, int appearance) {
        // Empty or null text adds no row at all.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(this);
        view.setTextAppearance(appearance);
        view.setText(text);
        // Converts 8 dp to pixels, e.g. density 2.0 gives 16 px. The sides then get 32 px, the top
        // 16 px and the bottom 0, so the rows stack closely.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, 0);
        content.addView(view);
    }
}
