/*
 * Fullscreen screen shown while a preroll ad runs, given an Underwriting through the intent that
 * starter builds. A video preroll renders the shared audio service's visual output into the
 * videoView container and opens the ad's click URL when touched; without video, a visual ad loads
 * into the web view and fades in. Player callbacks added in onCreate close the screen when
 * playback moves past the ad, ends or fails, and onDestroy removes them and detaches the output
 * container. Back presses do nothing, so the screen closes only through skip, a click, the display
 * timeout or those callbacks.
 */
package com.calravel.pra.player.preroll;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.app.LocalIntentStarter;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.view.UnderwritingWebView;

public class PrerollActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "PrerollActivity";

    public static final String EXTRA_UNDERWRITING = "com.calravel.extra.UNDERWRITING";

    private Underwriting mUnderwriting;
    /**
     * Set only for video prerolls; openAd and createUnderwritingMetrics read it, so they are only
     * reached on that path.
     */
    private VisualAd mVisualAd;
    /**
     * Non-null only when a video preroll attached its output, which tells onDestroy there is a
     * container to detach.
     */
    private Player videoPlayer;
    private final Player.Callback hideProgressOnReady = new MediaReadyCallback();
    private final Player.Callback closeOnItemTransition = new ItemTransitionCallback();
    /**
     * Touch events arrive repeatedly (down, move, up), so this flag lets openAd launch the click
     * URL and skip the item only once.
     */
    private boolean adIsOpening;

    public static LocalIntentStarter starter(Underwriting underwriting) {
        final Class<PrerollActivity> cls = PrerollActivity.class;
        final Intent intent = new Intent().putExtra(EXTRA_UNDERWRITING, underwriting);
        return new LocalIntentStarter(cls, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so isAllowedToRotate already sees it from that call on.
        mUnderwriting = (Underwriting) getIntent().getSerializableExtra(EXTRA_UNDERWRITING);
        super.onCreate(savedInstanceState);
        // With no Underwriting, or when the activity is already finishing, no layout is set up and
        // the views stay untouched.
        if (mUnderwriting == null || isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_preroll);

        final View skipButton = findViewById(R.id.skip);
        // The skip button is only shown and wired for skippable ads.
        if (mUnderwriting.isSkippable()) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(this);
        }

        // Registered for any audio or video preroll so the screen closes when the player leaves
        // the ad item; onDestroy removes it in every case.
        if (mUnderwriting.hasAudioPreroll() || mUnderwriting.hasVideoPreroll()) {
            App.getAudioService().addCallback(closeOnItemTransition);
        }

        if (mUnderwriting.hasVideoPreroll()) {
            mVisualAd = selectProperVisual(mUnderwriting);
            final FrameLayout videoViewContainer = findViewById(R.id.videoView);
            final Player player = App.getAudioService();

            videoViewContainer.setOnTouchListener(this);
            videoViewContainer.setVisibility(View.VISIBLE);

            // The shared audio service draws its video into this container, so it must be reset to
            // null in onDestroy.
            player.setVisualOutContainer(videoViewContainer);
            player.addCallback(hideProgressOnReady);
            player.setUseController(false);
            videoPlayer = player;

            App.ctx().metrics().analytics().underwritingImpression(createUnderwritingMetrics());
        } else if (mUnderwriting.hasAnyVisualAd()) {
            loadWebPage();
        }

    }

    @Override
    protected void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.removeCallback(hideProgressOnReady);
            videoPlayer.setVisualOutContainer(null);
        }
        App.getAudioService().removeCallback(closeOnItemTransition);
        super.onDestroy();
    }

    @Override
    protected boolean isAllowedToRotate() {
        // Rotation is allowed for video prerolls; otherwise the base class decides.
        return (mUnderwriting != null && mUnderwriting.hasVideoPreroll()) || super.isAllowedToRotate();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Skipping both advances the player past the ad and closes the screen, so the
                // callbacks see a finishing activity.
                App.ctx().metrics().analytics().underwritingSkip(getSkipMetrics());
                App.getAudioService().skipToNext();
                finish();
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.videoView:
                openAd();
                // Consuming the touch keeps later events of the same gesture coming to this
                // listener.
                return true;
        }
        return false;
    }

    private void loadWebPage() {
        final UnderwritingWebView webContainer = findViewById(R.id.webView);
        // The page starts invisible and is revealed only once it has loaded.
        webContainer.setVisibility(View.INVISIBLE);
        webContainer.setAdType(VisualAd.Type.FULL);
        webContainer.setFitInside(true);
        webContainer.setOnLoadedListener(() -> {
            // The visibility check keeps a second load event from running the fade again; the
            // reveal waits 1000 ms, then fades in over 2000 ms and hides the spinner.
            if (webContainer.getVisibility() != View.VISIBLE) {
                webContainer.postDelayed(() -> {
                    final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(2000);
                    webContainer.setVisibility(View.VISIBLE);
                    webContainer.startAnimation(anim);
                    hideProgress();
                }, 1000);
            }
        });
        // Posted so the web view receives the ad on a later pass of the message loop, after
        // onCreate returns.
        webContainer.post(() -> webContainer.setUnderwriting(mUnderwriting, "Fullscreen"));
        // Without an audio preroll nothing in the player ends this screen, so it closes on a
        // timer. A display duration of 0 becomes 10 seconds; 15 stays 15; TimeUtils.seconds turns
        // the value into the delay.
        if (!mUnderwriting.hasAudioPreroll()) {
            final int displayDuration = mUnderwriting.getDisplayDuration();
            final int value = displayDuration == 0 ? 10 : displayDuration;
            final long delay = TimeUtils.seconds(value);
            webContainer.postDelayed(this::closeScreen, delay);
        }
    }

    private void openAd() {
        if (adIsOpening) {
            return;
        }
        adIsOpening = true;
        String clickUrl = mVisualAd.getClickUrl();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
        App.ctx().metrics().analytics().underwritingClick(createUnderwritingMetrics());
        App.getAudioService().skipToNext();
        closeScreen();
    }

    void closeScreen() {
        finish();
    }

    /**
     * Prefers the first full-size visual ad and falls back to the first one in the list, so
     * callers need a non-empty list.
     */
    public static VisualAd selectProperVisual(Underwriting underwriting) {
        for (final VisualAd ad : underwriting.getVisualAds()) {
            if (ad.isFull()) {
                return ad;
            }
        }
        return underwriting.getVisualAds().get(0);
    }

    void hideProgress() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private UnderwritingOpParams createUnderwritingMetrics() {
        return new UnderwritingOpParams(mVisualAd.extras(), "Fullscreen", null);
    }

    private UnderwritingOpParams getSkipMetrics() {
        // Video prerolls report the chosen mVisualAd; web ads report whichever ad the web view
        // selected.
        return mUnderwriting.hasVideoPreroll() ?
                createUnderwritingMetrics() :
                new UnderwritingOpParams(((UnderwritingWebView) findViewById(R.id.webView)).getSelectedAd().extras(), "Fullscreen", null);
    }

    /**
     * Hides the loading spinner once the video is ready to play.
     */
    private class MediaReadyCallback implements Player.Callback {
        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            switch (state) {
                case READY:
                    hideProgress();
                    break;
            }
        }
    }

    private class ItemTransitionCallback implements Player.Callback {

        @Override
        public void onItemTransition(SbtMediaSource source, SbtMediaItem item, int reason) {
            // Compared by reference, so any item that is not the shared AD_INFO instance means the
            // ad is over.
            if (item.getSbtMediaInfo() != Player.AD_INFO) {
                closeScreen();
            }
        }

        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            switch (state) {
                case ENDED:
                    closeScreen();
                    break;
            }
        }

        @Override
        public void onError(SbtPlayerException ex) {
            // On a playback error the player moves past the ad before the screen closes, so the
            // stream can go on.
            App.getAudioService().skipToNext();
            closeScreen();
        }

    }

}
