/*
 * An audio player panel made of two layouts. A collapsed bar is attached inside this view, and an
 * expanded sheet is inflated separately and added to this view's parent on the first attach to a
 * window, so the sheet sits beside this view rather than inside it. PlayerControlPresenter drives
 * both layouts through the Player.View callbacks (goPlay, goPause, goStop, goLive, goOnDemand and
 * the button setters), and button clicks go back to it. The presenter and the seek-bar model start
 * when the window becomes VISIBLE and stop when it becomes GONE. The context must lead to an
 * AppCompatActivity, because the constructor, attach and fragment setup all resolve one.
 */
package com.calravel.pma.feature.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.androidx.viewbinding.ViewBindings;
import com.calravel.databinding.LayoutPlayerCollapsedBinding;
import com.calravel.databinding.LayoutPlayerExpandedBinding;
import com.calravel.pma.feature.player.presenter.PlayerControlPresenter;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stations;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements all four Player.View roles so that one object can be passed to the presenter in each
 * role. It also handles clicks, long clicks, gestures and the end of the expand and collapse
 * animations.
 */
public class PlayerControl extends FrameLayout implements //
        Player.View.LiveOnDemandSwitch, Player.View.StandardControls, Player.View.FfRwControls, //
        Player.View.PlayerBufferView, View.OnClickListener, View.OnLongClickListener, //
        GestureDetector.OnGestureListener, Animation.AnimationListener //
{
    private static final String TAG = "PlayerControl";

    /**
     * Created last in the constructor, after every binding and listener is in place, so callbacks
     * from the presenter find the views ready.
     */
    final PlayerControlPresenter mPresenter;
    /**
     * Taken from an activity-scoped ViewModelProvider, so it lives as long as the activity rather
     * than this view. Its listening follows window visibility.
     */
    private final SeekBarViewModel seekBarVm;

    /**
     * Stored by setTempAudioSegment and passed to playOnDemand when play_on_demand is clicked. It
     * stays null until the first set.
     */
    private Segment mTempAudioSegment;
    /**
     * Created on the thread that constructs the view. The buffer indicator posts its delayed
     * re-checks and hide steps here.
     */
    private final Handler mHandler = new Handler();

    /**
     * While true, updatePanelVisibility keeps the panel shown without checking the station.
     */
    private boolean mForceOnDemandVisibility = false;

    /**
     * Non-null only while a collapse animation runs. collapse() uses it to avoid starting a second
     * one, and onAnimationEnd clears it.
     */
    private Animation mCollapse;
    private Animation mExpand;

    /**
     * Field initializers run after super() and before the constructor body, so the collapsed views
     * already exist when the body wires them.
     */
    private final LayoutPlayerCollapsedBinding collapsed =
            ViewBindings.attach(this, LayoutPlayerCollapsedBinding::inflate);
    /**
     * Inflated without a parent. It is placed in the view tree only in onAttachedToWindow.
     */
    private final LayoutPlayerExpandedBinding expanded;

    public PlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        expanded = ViewBindings.inflate(context, LayoutPlayerExpandedBinding::inflate);

        expanded.header.setOnClickListener(this);

        expanded.switchToLive.setOnClickListener(this);
        Ui.setTint(expanded.switchToLive, R.color.return_to_live_text_color);

        // The seek container's display depends on a boolean resource. displaySeekBarPanel applies
        // the same flag again later.
        Ui.setDisplaying(expanded.seek, Res.bool(R.bool.displayProgressBar));

        {
            // Throws NullPointerException when the context does not resolve to an activity, and
            // ClassCastException when that activity is not an AppCompatActivity. The color
            // observers are bound to the activity's lifecycle, not the view's.
            AppCompatActivity activity = requireActivity();
            ViewModelProvider vms = new ViewModelProvider(activity);
            PlayerControlViewModel model = vms.get(PlayerControlViewModel.class);
            model.getCollapsedBtnFgColor().observe(activity, collapsed.playPause::setColorFilter);
            model.getCollapsedBtnFgColor().observe(activity, collapsed.playOnDemand::setColorFilter);
            model.getCollapsedBtnBgColor().observe(activity, collapsed.playPauseContainer::setBackgroundColor);
            seekBarVm = vms.get(SeekBarViewModel.class);
        }

        // Standard controls
        expanded.playPause.setOnClickListener(this);
        expanded.stop.setOnClickListener(this);

        // Seek controls
        expanded.next.setOnClickListener(this);
        expanded.prev.setOnClickListener(this);

        // Touch listeners swap tints but return false, so the click listeners set above still
        // fire.
        setPlayerControlsTints();
        // Enabling the four expanded buttons at start also gives them the normal tint.
        setPlayerButtonEnabled(expanded.playPause, true);
        setPlayerButtonEnabled(expanded.next, true);
        setPlayerButtonEnabled(expanded.prev, true);
        setPlayerButtonEnabled(expanded.stop, true);

        collapsed.playPause.setOnClickListener(this);
        collapsed.playPause.setOnLongClickListener(this);
        collapsed.expand.setOnClickListener(this);

        collapsed.switchToLive.setOnClickListener(this);

        // The title stays displayed only if the inflated layout already holds non-empty text.
        boolean hasTitle = !collapsed.onDemandInfoTitle.getText().toString().isEmpty();
        Ui.setDisplaying(collapsed.onDemandInfoTitle, hasTitle);
        collapsed.playOnDemand.setOnClickListener(this);
        Ui.setTint(collapsed.playOnDemand, R.color.compressed_play_pause_button_color);

        collapsed.cancel.setOnClickListener(this);

        // The cast button appears only when CastHelper reports casting enabled. Its setup is done
        // on each VISIBLE.
        Ui.setDisplaying(expanded.mediaRouteButton, CastHelper.isEnabled());

        // Passes this view four times, once for each Player.View interface the presenter takes.
        mPresenter = new PlayerControlPresenter(this, this, this, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null-parent check makes the sheet be added and the seek fragment committed only
        // once, even if the view is attached again. It assumes this view's parent is a ViewGroup.
        if(expanded.getRoot().getParent() == null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(expanded.getRoot(), createLayoutParams(parent));
            SeekBarFragment f = new SeekBarFragment();
            // Puts the seek fragment into the expanded seek container, replacing any fragment
            // already there, with the tag "SeekBarFragment".
            requireActivity().getSupportFragmentManager().beginTransaction().replace(expanded.seek.getId(), f, "SeekBarFragment").commit();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE starts the presenter and seek listening. INVISIBLE leaves both running. GONE
        // stops both. Any other value is only logged.
        switch (visibility) {
            case View.VISIBLE: {
                mPresenter.onViewLifecycleStart();
                seekBarVm.startListen();
                if (CastHelper.isEnabled()) {
                    // The route button is looked up by id in the expanded root and set up again
                    // every time the window becomes visible.
                    MediaRouteButton mouteButton = Ui.find(expanded.getRoot(), R.id.media_route_button);
                    CastButtonFactory.setUpMediaRouteButton(getContext(), mouteButton);
                }
                break;
            }
            case View.INVISIBLE: {
                break;
            }
            case View.GONE: {
                mPresenter.onViewLifecycleStop();
                seekBarVm.stopListen();
                break;
            }
            default: {
                Log.wtf(TAG, "unknown visibility flag");
                break;
            }
        }
    }

    @Override
    public void goStart() {
        // Shows the pause icon but disables the button until playback actually starts.
        setPlayPauseButtonPlaying(true);
        setPlayPauseButtonEnabled(false);
    }

    @Override
    public void goPlay() {
        // In live mode the buffer indicator is shown. Otherwise goOnDemand first shows the
        // collapsed switch-to-live, and the next call hides it again because playback is running.
        if (App.getAudioService().isLiveMode()) {
            showLoadingIndicator(true);
        } else {
            goOnDemand();
            displayCollapsedSwitchToLive(false);
        }

        setStopButtonEnabled(true);
        setPlayPauseButtonPlaying(true);
        setPlayPauseButtonEnabled(true);
    }

    @Override
    public void goPause() {
        setStopButtonEnabled(true);
        setPlayPauseButtonPlaying(false);
        setPlayPauseButtonEnabled(true);

        Player audioService = App.getAudioService();
        // Only on-demand playback offers the collapsed switch-to-live while paused.
        if (audioService.isOnDemandMode()) {
            displayCollapsedSwitchToLive(true);
        }
    }

    @Override
    public void goStop() {
        // A boolean resource decides whether stopping plays the draining buffer animation.
        if (Res.bool(R.bool.showBufferProgressBarDecreasing)) {
            showBufferProgressAnimated(true);
        }

        // Stopping disables seek and stop but leaves play enabled, so playback can restart.
        setSeekFrwdButtonEnabled(false);
        setSeekBkwdButtonEnabled(false);
        setStopButtonEnabled(false);
        setPlayPauseButtonPlaying(false);
        setPlayPauseButtonEnabled(true);

        showLoadingIndicator(false);

        Player audioService = App.getAudioService();
        // In live mode, visibility is recomputed from the current station. A null station leaves
        // the panel as it is. In on-demand mode, the collapsed switch-to-live is shown instead.
        if (audioService.isLiveMode()) {
            Station station = audioService.getStation();
            if(station != null) {
                updatePanelVisibility(station);
            }
        } else {
            displayCollapsedSwitchToLive(true);
        }
    }

    @Override
    public void goLive(Station c) {
        // Visibility comes from the station first, and then both switch-to-live controls are
        // hidden.
        updatePanelVisibility(c);

        // compressed
        displayCollapsedSwitchToLive(false);

        // expanded
        Ui.setDisplaying(expanded.switchToLive, false);
    }

    @Override
    public void goOnDemand() {
        // On-demand playback forces the panel and its controls to show without any station checks.
        Ui.setDisplaying(this, true);
        displayPlayerControls(true);
        displayCollapsedSwitchToLive(true);

        // compressed
        Ui.setDisplaying(collapsed.playPauseContainer, true);

        // expanded
        Ui.setDisplaying(expanded.switchToLive, true);
    }

    @Override
    public void setSeekBkwdButtonEnabled(boolean enabled) {
        setPlayerButtonEnabled(expanded.prev, enabled);
    }

    @Override
    public void setSeekFrwdButtonEnabled(boolean enabled) {
        setPlayerButtonEnabled(expanded.next, enabled);
    }

    @Override
    public void showLoadingIndicator(boolean visible) {
        if (visible) {
            int bufferedPercentage = App.getAudioService().getBufferedPercentage();
            // The percentage becomes a fraction for the circular view. For example, 45 gives
            // setProgress(45) on the bar and 0.45f on the circle.
            float fraction = bufferedPercentage / 100.0f;
            // At a full buffer both indicators show full, hide after 400 ms, and no further poll
            // is posted.
            if (fraction >= 1.0f) {
                collapsed.progressBarBufferProgress.setProgress(100);
                expanded.holoCircularBufferProgress.setProgress(1.0f);
                mHandler.postDelayed(() -> {
                    collapsed.progressBarBufferProgress.setVisibility(GONE);
                    expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
                }, 400);
            } else {
                // At 0 percent only the collapsed bar is touched. It becomes indeterminate, and
                // the expanded circle keeps its current state.
                if (bufferedPercentage == 0) {
                    if (!collapsed.progressBarBufferProgress.isIndeterminate()) {
                        collapsed.progressBarBufferProgress.setIndeterminate(true);
                    }
                    Ui.setVisibility(collapsed.progressBarBufferProgress, true);
                } else {
                    if (collapsed.progressBarBufferProgress.isIndeterminate()) {
                        collapsed.progressBarBufferProgress.setIndeterminate(false);
                    }
                    collapsed.progressBarBufferProgress.setVisibility(VISIBLE);
                    expanded.holoCircularBufferProgress.setVisibility(VISIBLE);

                    collapsed.progressBarBufferProgress.setProgress(bufferedPercentage);
                    expanded.holoCircularBufferProgress.setProgress(fraction);
                }

                // The next poll reads the player's state again, so the loop ends on its own once
                // playback begins, pauses or the player stops.
                mHandler.postDelayed(() -> {
                    Player audioService = App.getAudioService();
                    showLoadingIndicator(audioService.isStarted() && (!audioService.isPlaying() && !audioService.isPaused()));
                }, 100);
            }
        } else {
            // Progress is reset before hiding, so the next showing starts from empty.
            collapsed.progressBarBufferProgress.setProgress(0);
            expanded.holoCircularBufferProgress.setProgress(0f);
            collapsed.progressBarBufferProgress.setVisibility(INVISIBLE);
            expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showDisabledPause() {
        // Same button state as goStart: pause icon, disabled.
        setPlayPauseButtonPlaying(true);
        setPlayPauseButtonEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Collapsed and expanded layouts reuse ids such as play_pause and switch_to_live, so one
        // case serves both. Where behaviour differs, the view reference is compared.
        int id = view.getId();
        switch (id) {
            case R.id.cancel: {
                /* закрытие панели ondemand */
                collapsed.onDemandPanel.setVisibility(GONE);
                // The force flag is cleared before the refresh, so the presenter recomputes
                // visibility without it.
                forceOnDemandVisibility(false);
                mPresenter.refreshViewState();
                break;
            }
            case R.id.expand:
                expand();
                break;
            case R.id.header:
                collapse(true);
                break;
            case R.id.next:
                mPresenter.doForward();
                break;
            case R.id.play_on_demand:
                // Plays the segment stored by setTempAudioSegment and then hides the on-demand
                // panel.
                App.getAudioService().playOnDemand(mTempAudioSegment, null, true);
                collapsed.onDemandPanel.setVisibility(GONE);
                break;
            case R.id.play_pause:
                if (view == collapsed.playPause) {
                    mPresenter.doTogglePlayPause();
                    // If the player does not report playing right after the toggle, the collapsed
                    // bar turns indeterminate at once, which gives feedback while playback starts.
                    if (!App.getAudioService().isPlaying()) {
                        if (!collapsed.progressBarBufferProgress.isIndeterminate()) {
                            collapsed.progressBarBufferProgress.setIndeterminate(true);
                        }
                        Ui.setVisibility(collapsed.progressBarBufferProgress, true);
                    }
                } else if (view == expanded.playPause) {
                    mPresenter.doTogglePlayPause();
                }
                break;
            case R.id.prev:
                mPresenter.doBackward();
                break;
            case R.id.stop:
                mPresenter.doStop();
                break;
            case R.id.switch_to_live:
                mPresenter.doSwitchToLive();
                break;
            default:
                // Ids not listed here only produce a warning.
                Log.w(TAG, "onClick is undefined for id=" + id);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only collapsed.playPause registers this listener. Returning true consumes the long
            // press, so the normal click does not also fire.
            case R.id.play_pause:
                mPresenter.doStop();
                return true;
            default:
                Log.w(TAG, "onLongClick is undefined for id=" + id);
                break;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // No gesture is claimed at touch-down.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Collapses once the Y distance reported since the previous scroll event exceeds 10
        // pixels. The return stays false either way.
        if (distanceY > 10) {
            collapse(true);
        }
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // In screen coordinates, a positive Y velocity is a downward fling, which collapses the
        // sheet.
        if (velocityY > 0) {
            collapse(true);
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener is removed first. An identity check then tells which of the two animations
        // ended.
        animation.setAnimationListener(null);
        if (animation == mCollapse) {
            mCollapse = null;
            // The sheet is hidden only after the slide-out finishes, so it stays visible during
            // the animation.
            expanded.getRoot().setVisibility(GONE);
        } else if (animation == mExpand) {
            mExpand = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void expand() {
        // The sheet must be visible before it can animate. It slides up from its own height to 0
        // over 600 ms, and fillAfter keeps the final position. If the sheet has not been laid out
        // yet, its height is 0 and there is no visible slide.
        expanded.getRoot().setVisibility(VISIBLE);
        mExpand = new TranslateAnimation(0, 0, expanded.getRoot().getHeight(), 0);
        mExpand.setDuration(600);
        mExpand.setFillAfter(true);
        mExpand.setAnimationListener(this);
        expanded.getRoot().startAnimation(mExpand);
    }

    public void collapse(boolean animate) {
        // An animated collapse runs only when the sheet is visible and no collapse is already
        // running, so repeated taps or flings do not restart it. Without animation, any running
        // collapse is cancelled and the sheet is hidden at once.
        if (animate) {
            if (Ui.isVisible(expanded.getRoot())) {
                if (mCollapse == null) {
                    mCollapse = new TranslateAnimation(0, 0, 0, expanded.getRoot().getHeight());
                    mCollapse.setDuration(600);
                    mCollapse.setAnimationListener(this);
                    expanded.getRoot().startAnimation(mCollapse);
                }
            }
        } else {
            if (mCollapse != null) {
                mCollapse.cancel();
            }
            expanded.getRoot().setVisibility(GONE);
        }
    }

    public void updatePanelVisibility(Station station) {
        // For example, with the flag off, a started player and a null station, the panel shows but
        // the controls stay hidden, because hasSignedLiveSource remains false.
        if (mForceOnDemandVisibility) {
            Ui.setDisplaying(this, true);
        } else {
            boolean b = isPlayerCanBeShown(station);
            Ui.setDisplaying(this, b);
            if (b) {
                boolean hasSignedLiveSource = false;
                if (station != null) {
                    hasSignedLiveSource = Stations.hasStream(station);
                }
                // Controls are displayed only when Stations.hasStream reports a stream for the
                // station.
                displayPlayerControls(hasSignedLiveSource);
            }
        }
    }

    public void forceOnDemandVisibility(boolean b) {
        // Turning the flag on shows the panel. Turning it off does not hide anything until the
        // next updatePanelVisibility.
        mForceOnDemandVisibility = b;
        if (b) {
            Ui.setDisplaying(this, true);
        }
    }

    /*
     * Экспериментальный интерфейс.
     * */
    private void setupExperimentalUi(AppCompatActivity activity) {
        // The container gets an id generated at run time, and it is inserted at index 1 of the
        // expanded root before the fragment transaction targets that id.
        int id = View.generateViewId();
        FragmentContainerView experimentalFragmentContainer = new FragmentContainerView(activity);
        experimentalFragmentContainer.setId(id);
        expanded.getRoot().addView(experimentalFragmentContainer, 1);
        activity.getSupportFragmentManager().beginTransaction().add(id, ExperimentalFragment.class, null, null).commit();
    }

    private void displayCollapsedSwitchToLive(boolean b) {
        // The switch-to-live and expand controls take turns: showing one sets the other's
        // visibility to the opposite.
        Ui.setVisibility(collapsed.switchToLive, b);
        Ui.setVisibility(collapsed.expand, !b);
    }

    private void displayPlayerControls(boolean b) {
        // Covers the collapsed play area, the expanded controls and the seek panel together.
        Ui.setDisplaying(collapsed.playPauseContainer, b);
        Ui.setDisplaying(expanded.playerControls, b);
        displaySeekBarPanel(b);
    }

    private void displaySeekBarPanel(boolean b) {
        // The seek panel is displayed only when both the resource flag and the argument are true.
        Ui.setDisplaying(expanded.seek, Res.bool(R.bool.displayProgressBar) && b);
    }

    // Audio controls

    public void setPlayPauseButtonEnabled(boolean b) {
        // Unlike setPlayerButtonEnabled, this changes only the enabled state. The tint is left to
        // setPlayPauseButtonPlaying.
        expanded.playPause.setEnabled(b);
        collapsed.playPause.setEnabled(b);
    }

    public void setStopButtonEnabled(boolean b) {
        setPlayerButtonEnabled(expanded.stop, b);
    }

    public void setPlayPauseButtonPlaying(boolean b) {
        int iconResId = b ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
        // Two drawables are obtained so that each ImageView holds its own instance, because the
        // two are tinted with different colors below.
        Drawable draw1 = Ui.getMutableDrawable(getResources(), iconResId);
        Drawable draw2 = Ui.getMutableDrawable(getResources(), iconResId);
        expanded.playPause.setImageDrawable(draw1);
        collapsed.playPause.setImageDrawable(draw2);
        Ui.setTint(expanded.playPause, R.color.player_control_normal);
        Ui.setTint(collapsed.playPause, R.color.compressed_play_pause_button_color);

        // The accessibility text names the action the button now performs: pause while playing,
        // play otherwise.
        String contentDescription = b ? getString(R.string.player_control_pause) : getString(R.string.player_control_play);

        expanded.playPause.setContentDescription(contentDescription);
        collapsed.playPause.setContentDescription(contentDescription);
    }

    public void setTempAudioSegment(Segment segment) {
        // Showing the panel offers the stored segment through the play_on_demand button.
        mTempAudioSegment = segment;
        collapsed.onDemandPanel.setVisibility(VISIBLE);
    }

    private void showBufferProgressAnimated(final boolean decrease) {
        // Runs 30 ticks of 35 ms each, about one second. When decreasing, getAndAdd yields 30, 29
        // and so on down to 1, so progress goes 100, 96 and so on down to 3. When increasing, it
        // goes 0 up to 96. Both indicators hide on termination.
        int middle = 30;
        int start = decrease ? middle : 0;
        int delta = decrease ? -1 : 1;
        AtomicInteger a = new AtomicInteger(start);
        Observable.interval(35, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(middle)
                .doOnSubscribe(disposable -> {
                    collapsed.progressBarBufferProgress.setVisibility(VISIBLE);
                    expanded.holoCircularBufferProgress.setVisibility(VISIBLE);
                })
                .doOnTerminate(() -> {
                    collapsed.progressBarBufferProgress.setVisibility(GONE);
                    expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
                }).forEach(n -> {
                    // getAndAdd returns the value before the step, so the first tick shows the
                    // start value exactly.
                    float fraction = a.getAndAdd(delta) / (float) middle;
                    collapsed.progressBarBufferProgress.setProgress((int) (fraction * 100));
                    expanded.holoCircularBufferProgress.setProgress(fraction);
                });
    }

    private void setPlayerControlsTints() {
        // Down sets the pressed tint and up sets the normal tint. Other actions leave the tint
        // unchanged.
        View.OnTouchListener listener = (view, e) -> {
            ImageView iv = (ImageView) view;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Ui.setTint(iv, R.color.player_control_pressed);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Ui.setTint(iv, R.color.player_control_normal);
                    break;
                }
                default:
            }
            return false; // иначе обработчик не вызывается
        };

        expanded.playPause.setOnTouchListener(listener);
        expanded.stop.setOnTouchListener(listener);
        expanded.next.setOnTouchListener(listener);
        expanded.prev.setOnTouchListener(listener);
    }

    private AppCompatActivity requireActivity() {
        // Throws NullPointerException when Ctx.activity returns null, and ClassCastException for
        // an activity that is not an AppCompatActivity.
        return (AppCompatActivity) Objects.requireNonNull(Ctx.activity(getContext()));
    }

    private Resources requireResources() {
        return Objects.requireNonNull(getResources());
    }

    private String getString(@StringRes int strId) {
        return requireResources().getString(strId);
    }

    private static boolean isPlayerCanBeShown(Station station) {
        // A started player keeps the panel showing even for a null station or one that cannot be
        // shown.
        return App.getAudioService().isStarted() || isStationCanBeShown(station);
    }

    public static boolean isStationCanBeShown(Station station) {
        if (station == null) {
            return false;
        }

        // A user who is not authorized is never shown a station whose live content requires
        // authentication, even if it has streams or a schedule.
        boolean visitorCanOnlyListenToFreeContent = !App.ctx().model().isUserAuthorized() && station.isAuthenticatedLiveContent();
        if (visitorCanOnlyListenToFreeContent) {
            return false;
        }

        // look for an upcoming program. if programs are available, then the player should be visible.
        boolean hasProgam = Stations.hasSchedule(station);

        // look in the streams. if any are present, then the player should be visible.
        boolean hasStream = !station.getStreams().isEmpty();

        // Either a schedule or at least one stream is enough. getStreams() must not return null
        // here.
        return hasStream || hasProgam;
    }

    private static ViewGroup.LayoutParams createLayoutParams(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams;
        // The sheet spans the parent's width at its content height and is pinned to the bottom: by
        // a rule in RelativeLayout and by gravity in FrameLayout. Other parents get plain params
        // with no bottom placement.
        if (parent instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (parent instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    private static void setPlayerButtonEnabled(@NonNull ImageView imageView, boolean enabled) {
        // The enabled state and the tint change together, so a disabled button also looks
        // disabled.
        imageView.setEnabled(enabled);
        Ui.setTint(imageView, enabled ? R.color.player_control_normal : R.color.player_control_disabled);
    }

    /**
     * Returns true for every touch, so any view it is set on consumes all touches itself and no
     * further touch handling, such as clicks, happens.
     */
    static class DummyOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
