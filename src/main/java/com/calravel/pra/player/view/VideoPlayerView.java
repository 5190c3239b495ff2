/*
 * Hosts a player's video surface along with a cover image, play icon, progress bar, share icon,
 * optional cast button and a top panel that hides itself. registerPlayer hands a Player the
 * videoView as its output container and subscribes an inner callback that hides the progress bar
 * once the player is preparing or ready. unregisterPlayer reverses both steps. Clicking the play
 * icon reveals the video unless a remote session is active, then runs the caller's listener. The
 * videoView is tagged, under SbtPlayer keys, with a click listener that re-shows the top panel and
 * with the panel itself.
 */
package com.calravel.pra.player.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.SbtPlayer;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.local.SbtPlayerYoutube;
import com.calravel.player.remote.cast.CastHelper;
import com.calravel.pra.player.Player;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** View to handle all UI-related for video player. */
public class VideoPlayerView extends FrameLayout {

	private final ImageView cover;
	private final ImageView playIcon;
	private final FrameLayout videoView;
	private final View topPanel;
	private final View progressBar;
	private final ImageView shareIcon;
	private Player player;
	private Runnable onPlayIconClickListener;

	private final Player.Callback playerListener = new MyPlayerCallback();
	
	public VideoPlayerView(Context context) {
		this(context, null);
	}
	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.view_videoplayer,this);

		cover = findViewById(R.id.coverImage);
		playIcon = findViewById(R.id.playIcon);
		videoView = findViewById(R.id.videoView);
		topPanel = findViewById(R.id.topPanel);
		progressBar = findViewById(R.id.progressBar);
		shareIcon = findViewById(R.id.shareIcon);

		// The route button is wired up only when CastHelper reports cast as usable.
		if (CastHelper.isCastOk()) {
			final MediaRouteButton mMediaRouteButton = findViewById(R.id.media_route_button);
			CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(),
					mMediaRouteButton);
		}

		playIcon.setOnClickListener(v->onPlayIconClick());

		// The click listener and top panel are attached as tags on the container rather than set
		// on it directly.
		videoView.setTag(SbtPlayer.VIEW_TAG_CONTAINER_LISTENER, ((View.OnClickListener) this::onVideoViewClick));
		videoView.setTag(SbtPlayer.VIEW_TAG_TOP_PANEL_VIEW, topPanel);
		showTopPanel();
	}

	public VideoPlayerView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		this(context, attrs, defStyleAttr);
	}

	private void onVideoViewClick(View videoView) {
		showTopPanel();
	}

	private void showTopPanel() {
		Ui.setDisplaying(topPanel, true);
		// Each call queues another hide 4000 ms later. Earlier queued hides are not removed, so
		// the panel can fade sooner than 4 s after the latest show.
		handler().postDelayed(this::hideTopPanel, 4000);
	}

	private Handler handler() {
		// Before the view is attached getHandler returns null. A main-looper Handler is used
		// instead so that the constructor can already schedule the hide.
		return getHandler() == null ? new Handler(Looper.getMainLooper()) : getHandler();
	}

	private void hideTopPanel() {
		final Animation fadeOut = AnimationUtils.loadAnimation(topPanel.getContext(), android.R.anim.fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade only animates. GONE is set when it ends so the panel also stops taking
				// space.
				topPanel.setVisibility(GONE);
			}
		});
		topPanel.startAnimation(fadeOut);
	}

	public void setCoverImage(String coverUrl) {
		// A null or empty URL leaves whatever cover is already shown.
		if (LangUtils.isNotEmpty(coverUrl)) {
			ImageLoader.getInstance().displayImage(coverUrl, cover);
		}
	}
	
	public void setOnPlayIconClickListener(Runnable onClickListener) {
		this.onPlayIconClickListener = onClickListener;
	}

	public void registerPlayer(Player player) {
		// Registering the same player again does nothing. Otherwise the previous player is
		// detached first so it stops drawing into videoView and calling back.
		if (this.player == player) {
			return;
		}
		unregisterPlayer();
		this.player = player;
		// The top panel is hidden while the underlying player is YouTube.
		ensureTopPanelVisibility();
		player.setVisualOutContainer(videoView);
		player.addCallback(playerListener);
	}

	public void unregisterPlayer() {
		if (player != null) {
			player.setVisualOutContainer(null);
			player.removeCallback(playerListener);
		}
		player = null;
	}

	public void hideCoverPanel() {
		cover.setVisibility(View.GONE);
		playIcon.setVisibility(View.GONE);
	}

	public void hideVideoPanel() {
		videoView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	public void showVideo() {
		videoView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setShareIntent(Intent shareIntent) {
		// A null intent hides the share icon and clears its listener.
		setShareIconAction(shareIntent == null 
				? null 
				: ()-> startShareChooser(shareIntent));
	}
	
	public void setShareIntentLoader(Single<? extends Intent> shareIntentLoader) {
		setShareIconAction(shareIntentLoader == null 
				? null 
				: ()-> shareIntentLoader.observeOn(AndroidSchedulers.mainThread()).subscribe(this::startShareChooser,
						throwable -> Log.w("VideoPlayerView", "Share intent loading failed", throwable)));
	}

	public void setDisplayCast(boolean isDisplay){
		View castButton = findViewById(R.id.media_route_button);
		// The cast button may be absent from the layout, hence the null check.
		if (castButton != null){
			Ui.setDisplaying(castButton, isDisplay);
		}
	}

	void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	void ensureTopPanelVisibility() {
		Ui.setDisplaying(topPanel, !isYouTube(player));
	}

	private void setShareIconAction(Runnable onClickShareIcon) {
		if (onClickShareIcon != null) {
			shareIcon.setVisibility(VISIBLE);
			shareIcon.setOnClickListener(view -> onClickShareIcon.run());
		} else {
			shareIcon.setVisibility(GONE);
			shareIcon.setOnClickListener(null);
		}
	}

    private void onPlayIconClick() {
        playIcon.setVisibility(View.GONE);
        // With a remote session enabled the cover stays in place and the video panel is not shown.
        if(player == null || !player.isRemoteSessionEnabled()){//to not hide cover image
			cover.setVisibility(View.GONE);
            showVideo();
        }
        if (onPlayIconClickListener != null) {
            onPlayIconClickListener.run();
        }
    }

	private void startShareChooser(Intent shareIntent) {
		getContext().startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	@Deprecated
	private static boolean isYouTube(Player player) {
		return player != null && isYouTube(player.getUnderlyingLocalPlayer());
	}

	/**
	 * Unwraps nested SbtPlayerLocal layers until it reaches a non-local player, which counts as
	 * YouTube only if it is an SbtPlayerYoutube.
	 */
	private static boolean isYouTube(SbtPlayer player) {
		return (player instanceof SbtPlayerLocal)
				? isYouTube(((SbtPlayerLocal) player).getPlayer())
				: (player instanceof SbtPlayerYoutube);
	}

	class MyPlayerCallback implements Player.Callback {

		@Override
		public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
			// READY and PREPARING both hide the progress bar and re-apply top-panel visibility.
			// Other states leave the view as it is.
			if (state == SbtPlayer.PlaybackState.READY) {
				hideProgress();
				ensureTopPanelVisibility();
			} else if (state == SbtPlayer.PlaybackState.PREPARING) {
				hideProgress();
				ensureTopPanelVisibility();
			}
		}
	};
}
