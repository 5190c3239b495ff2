package com.calravel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.LayoutSegmentDetailsBinding;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * A segment's page: title, image, authors, description, the link to its web page and its video,
 * with the station's banner above and the player below. The menu plays the segment's audio and shares it.
 * Started with a segment, or with a program (its latest episode is loaded).
 */
@AndroidEntryPoint(BaseActivity.class)
public class SegmentDetailsActivity extends Hilt_SegmentDetailsActivity {
    private static final int MENU_PLAY = 1;
    private static final int MENU_SHARE = 2;
    /** How far back the latest episode of a program is looked for. */
    private static final long LATEST_EPISODE_DAYS = 31;

    private LayoutSegmentDetailsBinding vb;
    private WebView webView;
    private Segment segment;
    private Disposable request;

    /** The segment (or program) a segment page was started for. */
    public static class Launcher {
        private static final String EXTRA_SEGMENT = key(SegmentDetailsActivity.class, "SEGMENT");
        private static final String EXTRA_PROGRAM_ID = key(SegmentDetailsActivity.class, "PROGRAM_ID");
        private static final String EXTRA_LAYOUT = key(SegmentDetailsActivity.class, "LAYOUT");

        private final Intent intent;

        private Launcher(Intent intent) {
            this.intent = intent;
        }

        public static Launcher from(Activity activity) {
            return new Launcher(activity.getIntent() == null ? new Intent() : activity.getIntent());
        }

        @Nullable
        public Segment segment() {
            return (Segment) intent.getSerializableExtra(EXTRA_SEGMENT);
        }

        int programId() {
            return intent.getIntExtra(EXTRA_PROGRAM_ID, 0);
        }

        @Nullable
        StationLayout layout() {
            return (StationLayout) intent.getSerializableExtra(EXTRA_LAYOUT);
        }
    }

    public static void start(Context context, Segment segment) {
        start(context, segment, null);
    }

    public static void start(Context context, Segment segment, @Nullable StationLayout layout) {
        context.startActivity(new Intent(context, SegmentDetailsActivity.class)
                .putExtra(Launcher.EXTRA_SEGMENT, segment)
                .putExtra(Launcher.EXTRA_LAYOUT, layout));
    }

    /** Opens the latest episode of the program. */
    public static void start(Context context, int programId, @Nullable StationLayout layout) {
        context.startActivity(new Intent(context, SegmentDetailsActivity.class)
                .putExtra(Launcher.EXTRA_PROGRAM_ID, programId)
                .putExtra(Launcher.EXTRA_LAYOUT, layout));
    }

    /** The video player request for the segment's video. */
    public static VideoPlayerActivity.Launcher segmentVideoLauncher(Segment segment) {
        return new VideoPlayerActivity.Launcher()
                .segment(segment)
                .imageUrl(segment.getImageUrl())
                .videoPath(segment.getVideoUrl())
                .videoTitle(Html.fromHtml(Strings.nullToEmpty(segment.getTitle())).toString())
                .description(Html.fromHtml(Strings.nullToEmpty(segment.getSegmentDescription())
                        + linkBlock(segment.getUrl()).orElse("")))
                .videoSubtitle(segment.formatAuthors())
                .accept(shareInfoBuilder(segment));
    }

    /** The "Read more" link to the page, as HTML; empty without a page. */
    public static Optional<String> linkBlock(@Nullable String url) {
        return LangUtils.isEmpty(url)
                ? Optional.empty()
                : Optional.of("<p><a href=\"" + url + "\">" + App.ctx().getString(R.string.segment_details_read_more) + "</a></p>");
    }

    /** Fills the share text of a video request from the segment. */
    public static Consumer<VideoPlayerActivity.Launcher> shareInfoBuilder(Segment segment) {
        return launcher -> {
            String title = Html.fromHtml(Strings.nullToEmpty(segment.getTitle())).toString();
            launcher.shareSubject(title)
                    .shareText(title)
                    .shareUrl(segment.getUrl());
        };
    }

    /** A video in a description: its image, which opens the video when tapped, as HTML. */
    public static String createVideoBlock(String videoUrl, String imageUrl) {
        return "<p><a href=\"" + videoUrl + "\"><img src=\"" + imageUrl + "\" style=\"max-width:100%\"/></a></p>";
    }

    public Segment getSegment() {
        return segment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = LayoutSegmentDetailsBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onLinkClicked(url);
                return true;
            }
        });
        vb.contentRoot.addView(webView);

        Launcher launcher = Launcher.from(this);
        Segment given = launcher.segment();
        if (given != null) {
            showSegment(given);
        } else {
            loadLatestEpisode(launcher.programId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Underwriting underwriting = App.ctx().getUnderwritingManager().getLiveBannerUnderwriting();
        Ui.setDisplaying(vb.adContainerView, underwriting != null);
        if (underwriting != null) {
            vb.underwritingAdView.setUnderwriting(underwriting, "Fixed_Top");
        }
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (segment != null && LangUtils.isNotEmpty(segment.getAudioUrl())) {
            menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, R.string.player_control_play)
                    .setIcon(R.drawable.ic_action_play)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (segment != null && LangUtils.isNotEmpty(segment.getUrl())) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.sbt_video_view_share)
                    .setIcon(R.drawable.ic_menu_share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PLAY:
                Program program = segment.getProgram();
                App.getAudioService().playOnDemandSegment(segment, program,
                        program == null ? null : program.getTitle(), true);
                return true;
            case MENU_SHARE:
                String title = Html.fromHtml(Strings.nullToEmpty(segment.getTitle())).toString();
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title)
                        .putExtra(Intent.EXTRA_TEXT, title + " " + segment.getUrl()), title));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadLatestEpisode(int programId) {
        vb.progressBar.setVisibility(View.VISIBLE);
        Date end = new Date();
        Date start = new Date(end.getTime() - TimeUnit.DAYS.toMillis(LATEST_EPISODE_DAYS));
        request = Single.fromCallable(() -> App.getStationsService().getOnDemandProgramSegments(programId, start, end))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> vb.progressBar.setVisibility(View.GONE))
                .subscribe(program -> {
                    List<Segment> segments = program == null ? null : program.getSegments();
                    if (LangUtils.isEmpty(segments)) {
                        finish();
                        return;
                    }
                    Segment latest = segments.get(0);
                    for (Segment s : segments) {
                        if (s.getAirDate() != null && latest.getAirDate() != null && s.getAirDate().after(latest.getAirDate())) {
                            latest = s;
                        }
                    }
                    if (latest.getProgram() == null) {
                        latest.setProgram(program);
                    }
                    showSegment(latest);
                }, e -> finish());
    }

    private void showSegment(Segment segment) {
        this.segment = segment;
        String title = Strings.nullToEmpty(segment.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml(title).toString());
        }

        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h3>").append(title).append("</h3>");
        String authors = segment.formatAuthors();
        if (!TextUtils.isEmpty(authors)) {
            html.append("<p><i>").append(authors).append("</i></p>");
        }
        if (LangUtils.isNotEmpty(segment.getVideoUrl())) {
            html.append(createVideoBlock(segment.getVideoUrl(), Strings.nullToEmpty(segment.getImageUrl())));
        } else if (LangUtils.isNotEmpty(segment.getImageUrl())) {
            html.append("<p><img src=\"").append(segment.getImageUrl()).append("\" style=\"max-width:100%\"/></p>");
        }
        html.append(Strings.nullToEmpty(segment.getSegmentDescription()));
        html.append(linkBlock(segment.getUrl()).orElse(""));
        html.append("</body></html>");
        webView.loadDataWithBaseURL(segment.getUrl(), html.toString(), "text/html", "UTF-8", null);
        if (LangUtils.isNotEmpty(segment.getAudioUrl()) && !segment.equals(App.getAudioService().getSegment())) {
            vb.player.setTempAudioSegment(segment); // the panel offers the segment's audio
        }
        invalidateOptionsMenu();
    }

    private void onLinkClicked(String url) {
        if (url.equals(segment.getVideoUrl())) {
            segmentVideoLauncher(segment)
                    .parentType(getClass().getSimpleName())
                    .start(this);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
}
