/*
 * Drives a media player panel with two views: a compact bar inflated into this layout and an
 * expanded panel that is attached beside it in the parent and slid in and out. A player presenter
 * reports state changes through the go* methods, seek-position setters, time displays and buffer
 * setters. These set button states, icons, tints, seek-bar bounds and panel visibility. User
 * clicks, long presses and seek-bar drags go the other way, to the presenter or straight to the
 * app's audio service. Live and on-demand modes are read from that audio service on each call, so
 * the same state callback can lay out the panel differently.
 */
package com.calravel.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;

import com.solvevia.android.util.Ui;
import com.solvevia.common.MathUtils;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.Stations;
import com.calravel.pra.player.CastHelper;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.PlayerControlPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;

/**
 * Acts as the presenter's view and as the listener for clicks, long clicks, gestures and its own
 * slide animations. The expanded panel lives outside this view's hierarchy, so its visibility is
 * handled separately from this layout's.
 */
public class PlayerControl extends FrameLayout implements Player.View,
        View.OnClickListener, View.OnLongClickListener, GestureDetector.OnGestureListener, Animation.AnimationListener {
	private static final String TAG = PlayerControl.class.getSimpleName();

	/**
	 * Posts the delayed hide of the buffer rings once buffering reaches 100 percent.
	 */
	private final Handler mHandler = new Handler();

    private final Player.Presenter mPresenter;

    private final ImageButton mSwitchToLiveStreamButton;
    private final TextView mProgressLeftTextView;
    private final TextView mProgressRightTextView;
    private final SeekBar mProgressSeekBar;
    private final View mPlayerSeekBarPanel;
    private final View mPlayerControlsPanel;
    private final HoloCircularProgressBar mBufferProgress;
    private final ImageButton mPlayButton;
    private final ImageButton mStopButton;
    private final ImageButton mNextButton;
    private final ImageButton mPrevButton;

    private final View mExpandableView;
    private final View mPlayPauseMainBtnContainer;
    private final ImageButton mPlayPauseMainButton;
    private final HoloCircularProgressBar mBufferProgressMain;
    private final ImageButton mExpandButton;
    private final View mSwitchToLiveCompressedButton;

    /**
     * Non-null only while an expand animation is in progress; onAnimationEnd clears it.
     */
    @Nullable
    private Animation mExpand;
    @Nullable
    private Animation mCollapse;

    /**
     * Segment picked for on-demand play, held until the user taps play in the extra panel.
     */
    private Segment mTempAudioSegment;
    private final View mOnDemandExtraPanelView;
    /**
     * While set, updatePanelVisibility keeps the panel displayed whatever the station's state.
     */
    private boolean mForceOnDemandVisibility;

    /**
     * Inflates both panels, finds every view and wires listeners, then creates the presenter. The
     * expanded panel is inflated without a parent and added to the parent later, in
     * onAttachedToWindow.
     */
    public PlayerControl(final Context context, AttributeSet attrs) {
        super(context, attrs);

		inflate(context, R.layout.player__panel_collapsed, this);
        // No parent here: the parent of this control is not known until it is attached to a
        // window.
        mExpandableView = View.inflate(context, R.layout.player__panel_expanded, null);

        Ui.find(mExpandableView, R.id.expanded_panel_header).setOnClickListener(this);

		mSwitchToLiveStreamButton = Ui.find(mExpandableView, R.id.switchToLive);
		mSwitchToLiveStreamButton.setOnClickListener(this);
        Ui.setTint(mSwitchToLiveStreamButton, R.color.return_to_live_text_color);

        mPlayerSeekBarPanel = Ui.find(mExpandableView, R.id.progress_control);
        // The seek-bar row shows only when the app config allows a progress panel.
        Ui.setDisplaying(mPlayerSeekBarPanel, App.cfg().player.displayProgressPanel);

        // seek bar
		mProgressLeftTextView = Ui.find(mExpandableView, R.id.progress_text_left);

        mProgressRightTextView = Ui.find(mExpandableView, R.id.progress_text_right);

        mProgressSeekBar = Ui.find(mExpandableView, R.id.progress);
        // The listener clamps drags to the loaded range and pauses timeline updates while the user
        // drags.
        mProgressSeekBar.setOnSeekBarChangeListener(onProgressSeekBarChanged);

        // player controls
        mPlayerControlsPanel = Ui.find(mExpandableView, R.id.bottomPlayerView);

        mBufferProgress = Ui.find(mExpandableView, R.id.bufferProgress);


        mPlayButton =      Ui.find(mExpandableView, R.id.play_pause);
		mStopButton =      Ui.find(mExpandableView, R.id.stop);
		mNextButton =      Ui.find(mExpandableView, R.id.next);
		mPrevButton =      Ui.find(mExpandableView, R.id.prev);

        mPlayButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mPrevButton.setOnClickListener(this);


        setPlayerControlsTints();

        setPlayerButtonEnabled(mPlayButton, true);
		setPlayerButtonEnabled(mNextButton, true);
		setPlayerButtonEnabled(mPrevButton, true);
		setPlayerButtonEnabled(mStopButton, true);


        // compressed player controls
        mPlayPauseMainBtnContainer = Ui.find(this, R.id.playMainButtonView);
        mPlayPauseMainButton = Ui.find(this, R.id.play_pause_main);
        mPlayPauseMainButton.setOnClickListener(this);
        mPlayPauseMainButton.setOnLongClickListener(this);

        mBufferProgressMain = Ui.find(this, R.id.bufferProgressMain);
        mExpandButton = Ui.find(this, R.id.expandButton);
        mExpandButton.setOnClickListener(this);

        mSwitchToLiveCompressedButton = findViewById(R.id.switchToLiveCompressed);
        mSwitchToLiveCompressedButton.setOnClickListener(this);

        mOnDemandExtraPanelView = findViewById(R.id.onDemandExtraPanel);
        TextView titleTextView = Ui.find(mOnDemandExtraPanelView, R.id.ondemand_info_title);
        // Hides the on-demand title when the layout supplies no text for it.
        Ui.setDisplaying(titleTextView, !titleTextView.getText().toString().isEmpty());

        ImageButton playOnDemandButton = Ui.find(PlayerControl.this, R.id.play_on_demand);
        playOnDemandButton.setOnClickListener(this);
        Ui.setTint(playOnDemandButton, R.color.compressed_play_pause_button_color);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        // cast button
        Ui.setDisplaying(Ui.find(mExpandableView, R.id.media_route_button), CastHelper.isEnabled());

		// Created after all view fields are assigned, so any view call made through the presenter
		// finds them set.
		mPresenter = new PlayerControlPresenter(this);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach the expanded panel already has a parent, and this check keeps it from being
        // added twice. On first attach it becomes a sibling of this control, anchored to the
        // parent's bottom.
        if (mExpandableView.getParent() == null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(mExpandableView, createLayoutParams(parent));
        }
    }

    /**
     * VISIBLE starts the presenter's lifecycle and GONE stops it. INVISIBLE leaves it running.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
        case VISIBLE:
            mPresenter.onViewLifecycleStart();
            if (CastHelper.isEnabled()) {
                MediaRouteButton mediaRouteButton = Ui.find(mExpandableView, R.id.media_route_button);
                // Cast button setup runs on every return to VISIBLE, and only when casting is
                // enabled.
                CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), mediaRouteButton);
            }
            break;

        case GONE:
            mPresenter.onViewLifecycleStop();
            break;

        case INVISIBLE:
            // nothing
            break;

        default:
            Log.wtf(TAG, "unknown visibility flag");
        }
    }

    /**
     * While playback starts, shows the pause icon but disables the button, and shows the
     * indeterminate loader in place of buffer progress.
     */
    @Override
	public void goStart() {
		setPlayPauseButtonPlaying(true);

		setPlayPauseButtonEnabled(false);
        showIndeterminateLoading(true);
	}

	@Override
	public void goPlay() {
		setStopButtonEnabled(true);
		setPlayPauseButtonPlaying(true);

		setPlayPauseButtonEnabled(true);
		setSeekProgressEnable(SEEK_BAR_STATE_ENABLED);
        // Live playback marks the buffer full, which hides the rings 400 ms later, and clears the
        // remaining-time text. On-demand playback swaps the compact switch-to-live button back to
        // the expand button.
        if (App.getAudioService().isLiveMode()) {
            setBufferProgress(100);
            mProgressRightTextView.setText("");
        } else {
            displayCollapsedSwitchToLive(false);
        }
        showIndeterminateLoading(false);
	}

	/**
	 * A paused seek bar stays enabled but ignores touches; see setSeekProgressEnable.
	 */
	@Override
	public void goPause() {
		setStopButtonEnabled(true);
		setPlayPauseButtonPlaying(false);

		setPlayPauseButtonEnabled(true);
		// In on-demand mode a pause also offers the compact switch-to-live button.
		setSeekProgressEnable(SEEK_BAR_STATE_PAUSED);

        if (App.getAudioService().isOnDemandMode())
            displayCollapsedSwitchToLive(true);
	}

	@Override
	public void goResume() {
		goPlay();
	}

	/**
	 * Resets the panel to its stopped state. The buffer rings may first animate from full to
	 * empty, if the config asks for that.
	 */
	@Override
	public void goStop() {
        if (App.cfg().player.showBufferDecreasing)
            showBufferProgressAnimated(true);
        setSeekFrwdButtonEnabled(false);
		setSeekBkwdButtonEnabled(false);
		setStopButtonEnabled(false);

		setPlayPauseButtonPlaying(false);
		setPlayPauseButtonEnabled(true);
		setSeekProgressEnable(SEEK_BAR_STATE_DISABLED);

		mProgressRightTextView.setText("");
		mProgressSeekBar.setProgress(0);
		setBufferProgress(0);

        // Live mode re-evaluates whether the station still warrants a panel and zeroes the
        // seek-bar range. On-demand mode keeps the panel and offers a return to live.
        if (App.getAudioService().isLiveMode()) {
            Station station = App.getAudioService().getStation();
            if (station != null) {
                updatePanelVisibility(station);
            }
            mProgressSeekBar.setSecondaryProgress(0);
            mProgressSeekBar.setMax(0);
        } else {
            displayCollapsedSwitchToLive(true);
            mProgressLeftTextView.setText("");
        }
	}

	/**
	 * Sets the seek-bar max from the service's current duration. INVISIBLE keeps the space of the
	 * passed-time label so the row layout does not shift.
	 */
	@Override
	public void goLive(@Nullable final Station station) {
		updatePanelVisibility(station);
		setProgressMax(App.getAudioService().getDuration());
        displayCollapsedSwitchToLive(false);
        Ui.setDisplaying(mSwitchToLiveStreamButton, false);
		mProgressLeftTextView.setVisibility(INVISIBLE);
	}

	/**
	 * Forces the whole control and the compact play button visible, even where station checks
	 * would hide them.
	 */
	@Override
	public void goOnDemand(Segment segment) {
        Ui.setDisplaying(PlayerControl.this, true);
		setProgressMax(App.getAudioService().getDuration());

        displayCollapsedSwitchToLive(true);
        Ui.setDisplaying(mPlayPauseMainBtnContainer, true);
        Ui.setDisplaying(mSwitchToLiveStreamButton, true);
		mProgressLeftTextView.setVisibility(VISIBLE);
	}

	@Override
	public void setSeekCurrentPos(int pos) {
		mProgressSeekBar.setProgress(pos);
	}

	/**
	 * A value of -1 leaves the current max unchanged.
	 */
	@Override
	public void setSeekMaxPos(int pos) {
		if (pos != -1) {
			mProgressSeekBar.setMax(pos);
		}

	}

	@Override
	public void setSeekAvailablePos(int pos) {
		mProgressSeekBar.setSecondaryProgress(pos);
	}

	@Override
	public void setSeekBkwdButtonEnabled(boolean b) {
		setPlayerButtonEnabled(mPrevButton, b);
	}

	@Override
	public void setSeekFrwdButtonEnabled(boolean b) {
		setPlayerButtonEnabled(mNextButton, b);
	}

    /**
     * Takes a percentage: 0 hides both rings at once, 100 or more fills them and hides them after
     * 400 ms, and anything in between shows them at that fraction.
     */
    @Override
    public void setBufferProgress(int progress) {
        if (progress == 0) {
            mBufferProgressMain.setProgress(0);
            mBufferProgress.setProgress(0);
            mBufferProgressMain.setVisibility(INVISIBLE);
            mBufferProgress.setVisibility(INVISIBLE);
        } else {
            // Converts the percentage to the 0..1 scale the rings use, e.g. 45 becomes 0.45.
            final float scaledProgress = progress / 100f;
            if (scaledProgress >= 1) {
                mBufferProgressMain.setProgress(1);
                mBufferProgress.setProgress(1);
                // After the delay the compact ring is removed from layout (GONE), while the
                // expanded ring only turns INVISIBLE.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBufferProgressMain.setVisibility(GONE);
                        mBufferProgress.setVisibility(INVISIBLE);
                    }
                }, 400);
            } else {
                mBufferProgressMain.setVisibility(VISIBLE);
                mBufferProgress.setVisibility(VISIBLE);
                mBufferProgressMain.setProgress(scaledProgress);
                mBufferProgress.setProgress(scaledProgress);
            }
        }
    }

    /**
     * In live mode an offset within 5 seconds either side of the live edge shows the live label
     * instead of a time, e.g. -3 shows the label and -42 shows "-00:42".
     */
    @Override
    public void showRemainingTime(int diff) {
        if (App.getAudioService().isLiveMode()) {
            // The absolute value lets offsets of either sign count as near live.
            int diffAbs = Math.abs(diff);
            if (diffAbs <= 5)
                mProgressRightTextView.setText(getContext().getString(R.string.player_control_live));
            else
                mProgressRightTextView.setText(ChainFormatter.format(diff));
        } else
            mProgressRightTextView.setText(ChainFormatter.format(diff));
    }

    @Override
    public void showPassedTime(int seconds) {
        mProgressLeftTextView.setText(ChainFormatter.format(seconds));
    }

    @Override
    public void showDisabledPause() {
        setPlayPauseButtonPlaying(true);
        setPlayPauseButtonEnabled(false);
    }

    /**
     * Routes each clickable view by id; both panels' play/pause and switch-to-live buttons share a
     * case.
     */
    @Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.play_on_demand:
			App.getAudioService().playOnDemand(mTempAudioSegment);
			mOnDemandExtraPanelView.setVisibility(GONE);
			break;
        // Dismissing the extra panel drops the forced visibility, then asks the presenter to
        // redraw so normal station rules apply again.
        case R.id.cancelButton:
            mOnDemandExtraPanelView.setVisibility(GONE);
            forceOnDemandVisibility(false);
            ((PlayerControlPresenter) mPresenter).refreshViewState();
            break;
		case R.id.switchToLive:
        case R.id.switchToLiveCompressed:
            mPresenter.doSwitchToLive();
			break;
		case R.id.play_pause:
        case R.id.play_pause_main:
			mPresenter.doTogglePlayPause();
			break;
		case R.id.next: {
			mPresenter.doForward();
		}
			break;
		case R.id.prev: {
			mPresenter.doBackward();
		}
			break;
		case R.id.stop: {
			mPresenter.doStop();
		}
			break;
        case R.id.expandButton:
            expand();
            break;

        case R.id.expanded_panel_header:
            collapse(true);
            break;

		default: {
			Log.w(TAG, "onClick is undefined for id=" + id);
		}
		}
	}

	/**
	 * Long press on the compact play/pause stops playback and returns true, which consumes the
	 * event. Other ids return false.
	 */
	@Override
	public boolean onLongClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.play_pause_main: {
                mPresenter.doStop();
            } return true;

			default: {
				Log.w(TAG, "onLongClick is undefined for id=" + id);
			}
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Collapses the expanded panel once a scroll step moves more than 10 pixels vertically in the
	 * positive direction.
	 */
	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
		if (distanceY > 10) {
            collapse(true);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	/**
	 * Any fling with positive vertical velocity collapses the expanded panel.
	 */
	@Override
	public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
		if (velocityY > 0) {
            collapse(true);
		}
		return false;
	}

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Detaches the listener and clears the matching field, so a later expand or collapse can start
     * a fresh animation. A finished collapse also hides the expanded panel.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        animation.setAnimationListener(null);
        // Identity comparison: an animation that is no longer referenced by either field is
        // ignored.
        if (animation == mCollapse) {
            mCollapse = null;
            mExpandableView.setVisibility(GONE);
        } else if (animation == mExpand) {
            mExpand = null;
        } else
            return;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Shows the panel, then slides it up from one panel height below over 600 ms. fillAfter keeps
     * it at its final position.
     */
    public void expand() {
        mExpandableView.setVisibility(VISIBLE);
        // Uses the height from the last layout; a panel that has never been laid out reports 0 and
        // does not slide.
        mExpand = new TranslateAnimation(0, 0, mExpandableView.getHeight(), 0);
        mExpand.setDuration(600);
        mExpand.setFillAfter(true);
        mExpand.setAnimationListener(this);
        mExpandableView.startAnimation(mExpand);
    }

    /**
     * Animated collapse slides the panel down by its own height over 600 ms, and onAnimationEnd
     * hides it. Without animation, any running collapse is cancelled and the panel is hidden at
     * once.
     */
    public void collapse(boolean animation) {
        if (animation) {
            // Skips the request when the panel is already hidden or a collapse is running, so
            // repeated scroll or fling events do not restart it.
            if (Ui.isVisible(mExpandableView) && mCollapse == null) {
                mCollapse = new TranslateAnimation(0, 0, 0, mExpandableView.getHeight());
                mCollapse.setDuration(600);
                mCollapse.setAnimationListener(this);
                mExpandableView.startAnimation(mCollapse);
            }
        } else {
            if (mCollapse != null) {
                mCollapse.cancel();
            }
            mExpandableView.setVisibility(GONE);
        }
    }

    /**
     * Forced on-demand visibility wins. Otherwise the panel shows when the service has started or
     * the station qualifies. Player controls show only when the station has a stream.
     */
    public void updatePanelVisibility(Station station) {
        if (mForceOnDemandVisibility) {
            Ui.setDisplaying(this, true);
            return;
        }
        boolean show = isPlayerCanBeShown(station);
        Ui.setDisplaying(this, show);
        if (show) {
            displayPlayerControls(Stations.hasStream(station));
        }
    }

    /**
     * Setting false does not hide the panel here; the next updatePanelVisibility call decides.
     */
    public void forceOnDemandVisibility(boolean showOnDemandPanel) {
        mForceOnDemandVisibility = showOnDemandPanel;
        if (mForceOnDemandVisibility)
            Ui.setDisplaying(this, true);
    }

    /**
     * Swaps the compact switch-to-live button with the expand button, so exactly one of them is
     * visible.
     */
    private void displayCollapsedSwitchToLive(boolean enabled) {
        Ui.setVisibility(mSwitchToLiveCompressedButton, enabled);
        Ui.setVisibility(mExpandButton, !enabled);
    }

    /**
     * Play button container, transport controls and seek-bar row share one visibility.
     */
    private void displayPlayerControls(boolean visible) {
        Ui.setDisplaying(mPlayPauseMainBtnContainer, visible);
        Ui.setDisplaying(mPlayerControlsPanel, visible);
        displaySeekBarPanel(visible);
    }

    /**
     * The seek-bar row also depends on the config flag, so visible=true can still leave it hidden.
     */
    private void displaySeekBarPanel(boolean visible) {
        Ui.setDisplaying(mPlayerSeekBarPanel, App.cfg().player.displayProgressPanel && visible);
    }

    private void setProgressMax(int max) {
		mProgressSeekBar.setMax(max);
	}

	/**
	 * Seek-bar modes: disabled (greyed and untouchable), paused (enabled look but untouchable) and
	 * enabled (draggable).
	 */
	private static final int SEEK_BAR_STATE_DISABLED = 0;
	private static final int SEEK_BAR_STATE_PAUSED   = 1;
	private static final int SEEK_BAR_STATE_ENABLED  = 2;

    /**
     * SOURCE retention makes this a lint check on callers only; it is not kept at runtime.
     */
    @IntDef({SEEK_BAR_STATE_DISABLED, SEEK_BAR_STATE_PAUSED, SEEK_BAR_STATE_ENABLED})
	@Retention(RetentionPolicy.SOURCE)
    private @interface SeekBarState { }

    /**
     * Touch is blocked by a listener that consumes every event, rather than by disabling the bar,
     * so a paused bar keeps its enabled look.
     */
    @SuppressLint("ClickableViewAccessibility")
	public void setSeekProgressEnable(@SeekBarState int state) {
		mProgressSeekBar.setEnabled(state != SEEK_BAR_STATE_DISABLED);
		// A null listener gives touch handling back to the SeekBar itself.
		mProgressSeekBar.setOnTouchListener(state == SEEK_BAR_STATE_ENABLED ? null : new DummyOnTouch());
	}

	public void setPlayPauseButtonEnabled(boolean b) {
		mPlayButton.setEnabled(b);
        mPlayPauseMainButton.setEnabled(b);
    }

	public void setStopButtonEnabled(boolean b) {
		setPlayerButtonEnabled(mStopButton, b);
	}

	/**
	 * Shows the pause icon when b is true and the play icon otherwise on both play/pause buttons.
	 * The content description is updated to match.
	 */
	public void setPlayPauseButtonPlaying(boolean b) {
		@DrawableRes
        int buttonDrawableId = b
                ? R.drawable.ic_action_pause
                : R.drawable.ic_action_play;
        // Two separate drawables are loaded, one per button, because each button is tinted with a
        // different color right after.
        Drawable playPauseDrawable1 = Ui.getMutableDrawable(getResources(), buttonDrawableId);
        Drawable playPauseDrawable2 = Ui.getMutableDrawable(getResources(), buttonDrawableId);
        mPlayButton.setImageDrawable(playPauseDrawable1);
        mPlayPauseMainButton.setImageDrawable(playPauseDrawable2);
        Ui.setTint(mPlayButton, R.color.player_control_normal);
        Ui.setTint(mPlayPauseMainButton, R.color.compressed_play_pause_button_color);


        String contentDescription = b
                ? getContext().getString(R.string.player_control_pause)
                : getContext().getString(R.string.player_control_play);
        mPlayButton.setContentDescription(contentDescription);
        mPlayPauseMainButton.setContentDescription(contentDescription);
	}

    /**
     * Stores the segment for the play_on_demand click and shows the panel that offers it.
     */
    public void setTempAudioSegment(Segment segmentItem) {
        this.mTempAudioSegment = segmentItem;
        mOnDemandExtraPanelView.setVisibility(VISIBLE);
    }

    private void showIndeterminateLoading(boolean b) {
        Ui.setVisibility(findViewById(R.id.bufferProgressMainREPLACEMENT), b);
    }

    /**
     * Animates both buffer rings from full to empty (reverse) or empty to full, in 31 steps 35 ms
     * apart, about 1.1 s in all. When done it hides them the same way setBufferProgress does. The
     * update callbacks run on the UI thread, the sleeping loop does not.
     */
    private void showBufferProgressAnimated(final boolean reverse) {
        Log.d(TAG, "showBufferProgressAnimated() called with: reverse = [" + reverse + "]");
        new AsyncTask<Void, Float, Void>() {
            @Override
            protected void onPreExecute() {
                mBufferProgressMain.setVisibility(VISIBLE);
                mBufferProgress.setVisibility(VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Reverse counts 30 down to 0, so the published fractions run 1.0, 0.967 ... 0.0.
                int counter = reverse ? 30 : 0;
                int inc = reverse ? -1 : 1;
                // Runs 31 times (0..30 inclusive) so both end values, 0 and 30, are published.
                for (int i = 0; i <= 30; i++) {
                    try {
                        Thread.sleep(35);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(counter / 30f);
                    counter += inc;
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Float... floats) {
                float f = floats[0];
                mBufferProgressMain.setProgress(f);
                mBufferProgress.setProgress(f);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mBufferProgressMain.setVisibility(GONE);
                mBufferProgress.setVisibility(INVISIBLE);
            }
        }.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * One shared touch listener tints each transport button pressed on ACTION_DOWN and normal on
     * ACTION_UP. Other actions leave the tint as it is.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setPlayerControlsTints() {
        View.OnTouchListener playerControlsOnTouchListener = (v, event) -> {
            @ColorRes
            int pressedColorId = 0;
            final ImageView button = (ImageView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedColorId = R.color.player_control_pressed;
                // ACTION_DOWN falls through on purpose: the pressed color is already set, so the
                // zero check only picks the normal color on ACTION_UP.
                case MotionEvent.ACTION_UP:
                    if (pressedColorId == 0)
                        pressedColorId = R.color.player_control_normal;
                    Ui.setTint(button, pressedColorId);
            }
            // Returns false so the button still receives the touch and its click fires.
            return false;
        };
        mPlayButton.setOnTouchListener(playerControlsOnTouchListener);
        mStopButton.setOnTouchListener(playerControlsOnTouchListener);
        mNextButton.setOnTouchListener(playerControlsOnTouchListener);
        mPrevButton.setOnTouchListener(playerControlsOnTouchListener);
    }

    /**
     * A started audio service keeps the panel showable even for a station that fails the station
     * checks, including a null one.
     */
    private static boolean isPlayerCanBeShown(Station station) {
        return App.getAudioService().isStarted() || isStationCanBeShown(station);
    }

    /**
     * A station qualifies when the user may access it and it has either a stream or a schedule.
     * Access needs authorization only for authenticated live content. Null never qualifies.
     */
    public static boolean isStationCanBeShown(Station station) {
        boolean result;
        if (station == null) {
            result = false;
        } else {
            boolean authorized = App.ctx().model().isUserAuthorized();
            boolean accessAllowed = authorized || !station.isAuthenticatedLiveContent();
            boolean hasUpcomingShows = Stations.hasSchedule(station);
            boolean hasStreams = !station.getStreams().isEmpty();
            result = accessAllowed && (hasStreams || hasUpcomingShows);
        }
        return result;
    }

    /**
     * Same access rule as isStationCanBeShown, but a schedule alone is not enough: the station
     * must have at least one stream.
     */
    public static boolean isStationPlayable(Station station) {
        boolean result;
        if (station == null) {
            result = false;
        } else {
            boolean authorized = App.ctx().model().isUserAuthorized();
            boolean accessAllowed = authorized || !station.isAuthenticatedLiveContent();
            boolean hasStreams = !station.getStreams().isEmpty();
            result = accessAllowed && hasStreams;
        }
        return result;
    }

    /**
     * Builds layout params that span the parent's width and wrap the height, pinned to the bottom
     * in RelativeLayout and FrameLayout parents. Other parents get plain params with no bottom
     * alignment.
     */
    @NonNull
    private static ViewGroup.LayoutParams createLayoutParams(ViewGroup parent) {
        ViewGroup.LayoutParams result;
        if (parent instanceof RelativeLayout) {
            result = new RelativeLayout.LayoutParams(-1, -2);
            ((RelativeLayout.LayoutParams) result).addRule(12);  // align to the parent's bottom
        } else if (parent instanceof FrameLayout) {
            result = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        } else {
            result = new ViewGroup.LayoutParams(-1, -2);
        }
        return result;
    }

    /**
     * Keeps enabled state and tint in step, so a disabled transport button also looks disabled.
     */
    private static void setPlayerButtonEnabled(ImageView button, boolean enabled) {
        button.setEnabled(enabled);
        Ui.setTint(button, enabled ? R.color.player_control_normal : R.color.player_control_disabled);
    }

    /**
     * Consumes every touch so the view it is set on never handles gestures.
     */
    private static class DummyOnTouch implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Keeps the thumb within the loaded range and pauses presenter timeline updates while the user
     * drags, so updates do not fight the thumb.
     */
    SeekBar.OnSeekBarChangeListener onProgressSeekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Clamps to secondary progress, e.g. with 120 loaded a drag to 150 snaps back to 120.
            // The setProgress call fires this callback again, but the new value no longer exceeds
            // the limit, so it stops there.
            if (seekBar.getProgress() > seekBar.getSecondaryProgress()) {
                seekBar.setProgress(seekBar.getSecondaryProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPresenter.listenToTimelineChange(false);
        }

        // Seeks the audio service to the dropped position before timeline updates resume.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
			App.getAudioService().seekTo(seekBar.getProgress());
            mPresenter.listenToTimelineChange(true);
        }
    };

    /**
     * Formats a signed second count as units from seconds up to days, each unit formatted and
     * joined by its separator. Size is how many of the unit make the next one. DAY's size of 1
     * means it takes whatever remains.
     */
    public enum ChainFormatter {
        SEC(60, "%02d", ""),
        MIN(60, "%02d", ":"),
        HOUR(24, "%02d", ":"),
        DAY(1, "%dd", "\n");

        private final String mSep;
        private final int mSize;
        private final String mFormat;

        ChainFormatter(int size, String format, String sep) {
            mSize = size;
            mFormat = format;
            mSep = sep;
        }

        /**
         * Always prints seconds and minutes, adds hours and days only when nonzero. E.g. 45 gives
         * "00:45", 3725 gives "01:02:05" and -45 gives "-00:45".
         */
        public static String format(int seconds) {
            return DAY.chainFormat(seconds, MIN);
        }

        /**
         * Fills units from SEC up to just below this unit, taking remainders and dividing down,
         * and prepends each one. The loop continues while value remains or until the last unit is
         * reached, whichever is later. Whatever is left is printed in this unit.
         */
        public String chainFormat(int diff, ChainFormatter last) {
            StringBuilder sb = new StringBuilder("");
            int signum = MathUtils.signum(diff);
            diff = Math.abs(diff);
            int i = 0;
            int end = last.ordinal();
            int start = ordinal();
            // For 90061 seconds: SEC takes 1 leaving 1501, MIN takes 1 leaving 25, and HOUR takes
            // 25 % 24 = 1 leaving 1 day, giving "01:01:01".
            while((diff > 0 || i <= end) && i < start) {
                ChainFormatter e = values()[i];
                int b = e.mSize;
                // A size of 1 or less keeps the whole remaining value rather than taking a
                // remainder.
                int div = b > 1 ? diff % b : diff;
                diff = diff / b;
                sb.insert(0, String.format(e.mFormat + e.mSep, div));
                i++;
            }
            // Leftover value is printed in this unit, with its separator only when lower units
            // exist, e.g. 90061 becomes "1d\n01:01:01".
            if(diff > 0) {
                String s = sb.length() != 0 ? mSep : "";
                sb.insert(0, String.format(this.mFormat + s, diff));
            } else if(end >= start) {
                sb.insert(0, String.format(this.mFormat + this.mSep, diff));
            }
            // The sign is taken before the absolute value is used and is added back only once, at
            // the front.
            if(signum < 0) {
                sb.insert(0, "-");
            }
            return sb.toString();
        }
    }

}
