/*
 * Shows the live screen: a swipe-refreshable station group view, a tab strip of first-level
 * stations, a fitted background image and an optional banner ad. LiveFragmentViewModel emits
 * StationGroup values. refreshScreen rebuilds the adapter and tabs from each one, and the tab
 * controller's selection then runs populateStation. populateStation stores the choice, toggles
 * pull-to-refresh, syncs the news and on-demand pickers, refreshes the ad and updates the player.
 * onResume registers the scheduler token, starts now-playing tracking and subscribes to
 * underwriting updates, and onPause undoes those three. vb and vm are set in onCreateView and
 * onViewCreated, and every later method reads them.
 */
package com.calravel.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.MainActivity;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentLiveBinding;
import com.calravel.databinding.LayoutPledgeImageBinding;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.app.navigation.NavigationHelper;
import com.calravel.pma.core.view.CurrentBadStationGroupAdapter;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel;
import com.calravel.pma.feature.main.ui.NestedStationPickerController;
import com.calravel.pma.feature.main.ui.StreamPickerAdapter;
import com.calravel.pma.feature.player.view.PlayerControl;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.List;
import java.util.Observer;

/**
 * The annotation argument names BaseBookmarkFragment as the class that Hilt_LiveFragment extends,
 * so that class is this fragment's effective superclass.
 */
@AndroidEntryPoint(BaseBookmarkFragment.class)
public class LiveFragment extends Hilt_LiveFragment {
    private static final String TAG = LiveFragment.class.getSimpleName();
    /**
     * One static object shared by every instance. It is registered with the default Scheduler in
     * onResume and unregistered in onPause.
     */
    @Deprecated
    public static final Object SCHEDULER_TOKEN = new Object();

    private FragmentLiveBinding vb;
    private LiveFragmentViewModel vm;
    /**
     * Starts as true but is overwritten from a resource in onViewCreated. onStart reads it to
     * decide whether to schedule periodic ad refreshes.
     */
    private boolean mShowLeaderboardOnLivePage = true;
    public static boolean updateStationsTable = false;
    /**
     * True only when both AdWizz metadata flags are on. Either this or mShowLeaderboardOnLivePage
     * lets reloadLeaderboard show the banner.
     */
    private boolean showAdWizzLeaderboard;
    /**
     * Kept in a field so onPause can remove the same instance it added in onResume. Each update
     * re-renders the banner without an animated transition.
     */
    private final Observer leaderboardUpdObserver = (observable, parameter) -> refreshAdvertisementContent(false);
    /**
     * Id of the current now-playing request, -1 until onResume or populateStation stores one.
     * checkAndSwitch receives the old id and returns its replacement.
     */
    private int npSrvReqId = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        vb = FragmentLiveBinding.inflate(inflater);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vb.stationGroupSwipeLayout.setNestedScrollingEnabled(true);
        // The spinner is driven by the view model's progress LiveData, which goes true when the
        // fetch subscribes and false when it ends.
        vb.stationGroupSwipeLayout.setOnRefreshListener(() -> vm.refreshScreen());

        setupBackgroundImage();

        // When auto-hide is on, any scroll gesture over the station group collapses the player
        // panel.
        if (isAutoHideEnabled()) {
            GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    getPlayerControl().executeIfPresent(p -> p.collapse(true));
                    return true;
                }
            });
            vb.stationGroupView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                // Returns false so the station group view still receives and handles the touch
                // itself; the detector only watches.
                return false;
            });
        }

        // Read here rather than in a field initializer so the resource lookup happens once the
        // fragment is attached, before onStart uses the value.
        mShowLeaderboardOnLivePage = Res.bool(R.bool.showLiveUnderwritingAd);
        showAdWizzLeaderboard = Res.bool(R.bool.streamMetadataAdWizz) && Res.bool(R.bool.streamMetadataAdWizzDisplayFixedTopBanner);

        // Scoped to this fragment, so the view model and its timers survive a view rebuild. Adding
        // it as a lifecycle observer lets it start and stop its timers on resume and pause.
        vm = new ViewModelProvider(this).get(LiveFragmentViewModel.class);
        getLifecycle().addObserver(vm);

        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // Observes through the view lifecycle, so updates stop when the view is destroyed and
        // never reach a stale vb.
        vm.getStationGroupUpdates().observe(lifecycleOwner, this::refreshScreen);
        vm.getProgress().observe(lifecycleOwner, vb.stationGroupSwipeLayout::setRefreshing);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mShowLeaderboardOnLivePage) {
            scheduleUnderwritingRefreshing();
        }
        // If the first child is a RecyclerView, its rows are rebound whenever the fragment becomes
        // visible again.
        View view = vb.stationGroupView.getChildAt(0);
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PlayerControlHelper.autoplayIfNeeded();
        Scheduler.getDefault().register(SCHEDULER_TOKEN);

        CurrentBadStationGroupAdapter adapter = vb.stationGroupView.getAdapter();
        if (adapter != null) {
            adapter.onResume();
        }

        // Now-playing tracking starts only in live mode and only after a station group has
        // arrived. Otherwise npSrvReqId keeps its previous value.
        Station currentStation = getCurrentStation();
        if (App.getAudioService().isLiveMode() && currentStation != null) {
            npSrvReqId = App.ctx().nowPlayingLiveData().start(currentStation);
        }

        // Subscribes before the immediate refresh, so any underwriting change after this point
        // also re-renders the banner.
        App.ctx().getUnderwritingManager().getUpdates().addObserver(leaderboardUpdObserver);
        refreshAdvertisementContent(false);
    }

    @Override
    public void onPause() {
        App.ctx().getUnderwritingManager().getUpdates().deleteObserver(leaderboardUpdObserver);

        CurrentBadStationGroupAdapter adapter = vb.stationGroupView.getAdapter();
        if (adapter != null) {
            adapter.onPause();
        }
        Scheduler.getDefault().unregister(SCHEDULER_TOKEN);
        App.ctx().nowPlayingLiveData().stop(npSrvReqId);

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The background matrix depends on the view size, so it is recomputed for the new
        // configuration.
        setupBackgroundImage();
        vb.stations.tabs.notifyDataSetChanged();

        // A new adapter is built for the same group so its rows are inflated under the new
        // configuration.
        CurrentBadStationGroupAdapter adapter = new CurrentBadStationGroupAdapter(
                this.requireContext(), getModel().getStationGroup());
        vb.stationGroupView.setAdapter(adapter);
        vb.stationGroupView.updateCurrentStation();

        // Posted to the current thread's looper with a 100 ms delay instead of being run inline.
        // reloadLeaderboard returns early if the fragment has been detached by then.
        new Handler().postDelayed(() -> reloadLeaderboard(false), 100);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only live_menu's items, even if other menu owners added items
        // earlier.
        menu.clear();
        inflater.inflate(R.menu.live_menu, menu);
        initActionBar();
    }

    /**
     * Periodic callback scheduled in scheduleUnderwritingRefreshing. It passes true so the banner
     * change is animated.
     */
    protected void onRefreshAds() {
        refreshAdvertisementContent(true);
    }

    void refreshScreen(StationGroup stationGroup) {
        try {
            // An empty group only shows a toast, and the previous adapter and tabs stay in place.
            if (stationGroup.getStations().isEmpty()) {
                App.toast("Empty data");
                return;
            }
            CurrentBadStationGroupAdapter adapter = new CurrentBadStationGroupAdapter(this.requireContext(), stationGroup);
            vb.stationGroupView.setAdapter(adapter);

            // The index is into the group's station list. getParentIndexByChildIndex maps it to
            // the matching tab among the first-level stations.
            int stationToShow = selectStationIndexToShow(stationGroup);
            List<Station> primaries = stationGroup.getFirstLevelStations();
            StreamPickerAdapter tabsAdapter = new StreamPickerAdapter(primaries, true);
            // The tab strip is hidden when there is at most one first-level station.
            vb.stations.tabs.setVisibility(tabsAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            vb.stations.tabs.setDataAdapter(tabsAdapter, vb.stations.pageIndicator);
            int currentPrimaryStationIndex = stationGroup.getParentIndexByChildIndex(stationToShow);
            Station miniPlayerUpdaterStation = stationGroup.get(stationToShow);

            vb.stations.tabs.setCurrentItem(currentPrimaryStationIndex);
            // The listener is set before performSelectStation, so the initial selection also runs
            // populateStation.
            NestedStationPickerController stationPickerController = new NestedStationPickerController(vb.stations.tabs, stationGroup, stationToShow);
            stationPickerController.setListener(this::populateStation);
            stationPickerController.performSelectStation(miniPlayerUpdaterStation);
            vb.stationGroupView.updateCurrentView();
        } catch (IndexOutOfBoundsException ex) {
            Log.w(TAG, "No stations data available, reload app");
            App.restart(requireContext());
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutPledgeImageBinding viewBinding = LayoutPledgeImageBinding.inflate(getLayoutInflater());
        NavigationHelper.setupHeaderLogo(viewBinding.getRoot(), R.id.header_logo);
        ImageView pledgeImageView = viewBinding.pledgeImageView;
        pledgeImageView.setOnClickListener(v -> onPledgeClicked());
        boolean showPledgeButton = getResources().getBoolean(R.bool.showPledgeButton);
        Ui.setDisplaying(pledgeImageView, showPledgeButton);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(viewBinding.getRoot(), params);

        PledgeIconViewModel pledgeIconViewModel = new ViewModelProvider(this).get(PledgeIconViewModel.class);
        // This runs each time the options menu is created, so old observers are removed first to
        // avoid stacking color updates on the same view lifecycle.
        pledgeIconViewModel.getPledgeIconColorUpdates().removeObservers(getViewLifecycleOwner());
        pledgeIconViewModel.getPledgeIconColorUpdates().observe(getViewLifecycleOwner(), pledgeImageView::setColorFilter);
    }

    private void scheduleUnderwritingRefreshing() {
        Station station = getModel().getPrimaryStation();
        // A delay of zero or less disables periodic ad refresh. Otherwise the first run comes
        // after one delay and then repeats every delay.
        long delay = station.getRefreshUnderwritingDelayMillis();

        if (delay > 0) {
            Scheduler.getDefault().schedulePeriodically(this, this::onRefreshAds, delay, delay);
        }
    }

    private Station getCurrentStation() {
        // Returns null until the view model's first emission. An unselected view (-1) falls back
        // to the first station, and get throws if the group has no stations.
        StationGroup stationGroup = vm.getStationGroupUpdates().getValue();
        if (stationGroup == null) {
            return null;
        }
        int idx = vb.stationGroupView.getSelectedStationPosition();
        if (idx == -1) {
            idx = 0;
        }
        return stationGroup.getStations().get(idx);
    }

    /**
     * Tries station ids in order: the "stationId" argument, the remembered live station when
     * rememberLastSelectedStation is set, the stationToShow resource, then the settings value.
     * Each id is mapped with getIndexById, and the first index above -1 wins, else 0.
     * Bundle.getInt yields 0 when the key is missing. Example: with no arguments, remembering off,
     * a resource id not in the group (-1) and a settings id at index 3, the result is 3.
     */
    private int selectStationIndexToShow(StationGroup stationGroup) {
        return Stream.<Supplier<OptionalInt>>of(
                () -> Optional.ofNullable(getArguments()).mapToInt(bundle -> bundle.getInt("stationId")),
                () -> Ctx.resBool(R.bool.rememberLastSelectedStation) ?
                        Optional.ofNullable(getModel().getLiveSelectedStation()).mapToInt(Station::getId) :
                        OptionalInt.empty(),
                () -> OptionalInt.of(Ctx.resInt(R.integer.stationToShow)),
                () -> OptionalInt.of(App.getSettings().getStationId())
        )
        .flatMapToInt(supplier -> supplier.get().stream())
        .map(stationGroup::getIndexById)
        .filter(idx -> idx > -1)
        .findFirst()
        .orElse(0);
    }

    private void reloadLeaderboard(boolean animateTransition) {
        // Guards delayed and observer callbacks that arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        // With both banner flags off the container is left untouched.
        if (!mShowLeaderboardOnLivePage && !showAdWizzLeaderboard) {
            return;
        }

        Underwriting underwriting = App.ctx().getUnderwritingManager().getLiveBannerUnderwriting();
        // The container is visible only while the manager has a live banner.
        Ui.setDisplaying(vb.adContainer, underwriting != null);
        if (underwriting != null) {
            vb.underwritingAdView.setUnderwriting(underwriting, "Fixed_Top", animateTransition);
        }
    }

    private void populateStation(Station station) {
        getModel().setLiveSelectedStation(station);
        // The index comes from the app model's group, not the LiveData value. If the station is
        // missing there, a fresh group is requested and the rest of the selection work is skipped.
        int stationIndex = vm.getStationGroup().getStations().indexOf(station);
        if (stationIndex == -1) {
            vm.refreshScreen();
            return;
        }

        Iterable<StationLayout> layouts = App.ctx().model().getLiveStationLayouts(station);
        // True only when the station has neither a fit-width nor a grid-schedule layout, and
        // pull-to-refresh is enabled only in that case. The layouts are iterated up to twice, so
        // the Iterable must be re-iterable.
        boolean hasUiSpecificLayouts = Stream.of(layouts)
                .filter(StationLayout::isFitWidth)
                .findFirst()
                .or(() -> Stream.of(layouts).filter(StationLayout::isGridSchedule).findFirst())
                .isEmpty();
        vb.stationGroupSwipeLayout.setEnabled(hasUiSpecificLayouts);

        vb.stationGroupView.setSelectedStationPosition(stationIndex);

        CurrentBadStationGroupAdapter adapter = vb.stationGroupView.getAdapter();
        // refreshScreen sets a new adapter before it creates the controller that calls this
        // method.
        LangUtils.assertion(adapter != null, "adapter should be already initialized");
        int viewType = adapter.getItemViewType(stationIndex);
        if (viewType == CurrentBadStationGroupAdapter.StationViewType.SINGLE_PBS_SCHEDULE_GRID.ordinal()) {
            App.ctx().metrics().setScreenName(getActivity(), "Schedule");
        }

        switchNewsOnDemandStreamPickers(stationIndex);
        refreshAdvertisementContent(false);

        Player audioService = App.getAudioService();
        // While live mode is idle, the player panel is updated to match the newly selected
        // station.
        if (audioService.isLiveMode() && !audioService.isPlaying()) {
            getPlayerControl().executeIfPresent(p -> p.updatePanelVisibility(station));
        }

        // Now-playing is switched except when on-demand mode has already started. The returned id
        // replaces the stored one so onPause stops the right request.
        if (!audioService.isOnDemandMode() || !audioService.isStarted()) {
            npSrvReqId = App.ctx().nowPlayingLiveData().checkAndSwitch(getCurrentStation(), npSrvReqId);
        }

        // Re-read through the view's selection, which was set to stationIndex above.
        Station currentStation = getCurrentStation();
        if (currentStation == null) {
            return;
        }
        PlayerControlHelper.updatePlayerState(currentStation);
        PlayerControlHelper.autoplayIfNeeded();
    }

    /**
     * Does nothing until a station group exists. Otherwise the manager refreshes the live
     * underwriting for the current station, and forceRotation becomes the banner's
     * animateTransition.
     */
    private void refreshAdvertisementContent(boolean forceRotation) {
        Station station = getCurrentStation();
        if (station == null) {
            return;
        }
        App.ctx().getUnderwritingManager().refreshLiveUnderwriting(station);
        reloadLeaderboard(forceRotation);
    }

    /**
     * Empty when the fragment is detached or hosted outside MainActivity. Otherwise it holds the
     * activity's R.id.player view cast to PlayerControl.
     */
    private Optional<PlayerControl> getPlayerControl() {
        FragmentActivity activity = getActivity();
        return Optional.ofNullable(activity)
                .executeIfAbsent(() -> {})
                .filter(a -> a instanceof MainActivity)
                .executeIfAbsent(() -> {})
                .map(a -> (PlayerControl) a.findViewById(R.id.player))
                .executeIfAbsent(() -> {});
    }

    private void setupBackgroundImage() {
        ImageView backgroundView = vb.background;
        backgroundView.setImageResource(R.drawable.bg_live_screen);
        // Posted so the view has been laid out and getWidth/getHeight are nonzero.
        backgroundView.post(() -> {
            Drawable drawable = backgroundView.getDrawable();
            int targetWidth  = backgroundView.getWidth();
            int targetHeight = backgroundView.getHeight();
            float dx = 0;
            float dy = 0;
            float scale;
            // A picture relatively wider than the view is scaled to the view height and centered
            // horizontally. Example: 2000x1000 in a 1000x1000 view gives scale 1.0 and dx -500.
            // Otherwise it is scaled to the view width and top-aligned. Example: 1000x2000 in
            // 1000x1000 gives scale 1.0 with the bottom cropped.
            if (drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight() >= targetWidth / (float)targetHeight) {
                scale = targetHeight / (float)drawable.getIntrinsicHeight();
                dx = (targetWidth - drawable.getIntrinsicWidth() * scale) * 0.5f;
            } else {
                scale = targetWidth / (float) drawable.getIntrinsicWidth();
                dy = 0;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            // The image matrix takes effect only when the ImageView's scale type is MATRIX.
            backgroundView.setImageMatrix(matrix);
        });
    }

    /**
     * Uses the app model's station list and the shared news and on-demand picker instances, so it
     * can run without a fragment instance.
     */
    public static void switchNewsOnDemandStreamPickers(int position) {
        setAnyAvailable(App.ctx().model().getStations(), position, StreamPickerAdapter.getNewsInstance());
        setAnyAvailable(App.ctx().model().getStations(), position, StreamPickerAdapter.getOnDemandInstance());
    }

    private static void setAnyAvailable(List<Station> stations, int position, StreamPickerAdapter pickerAdapter) {
        // Walks back from position toward 0, and the first station the picker knows sets its
        // selection. Example: position 3, where station 3 is unknown and station 2 sits at picker
        // index 5, selects 5. position must be below stations.size().
        for (int i = position; i >= 0; i--) {
            int index = pickerAdapter.getStationInfoIndex(stations.get(i));
            if (index != -1) {
                pickerAdapter.setSelectedIndex(index);
                return;
            }
        }
        // No station at or before position is known to the picker, so it falls back to its first
        // entry.
        pickerAdapter.setSelectedIndex(0);
    }

    public static boolean isAutoHideEnabled() {
        boolean isTablet = Ctx.resBool(R.bool.isTablet);
        boolean allowInTablet = Ctx.resBool(R.bool.allowScheduleAutohideInTablet);
        boolean allowInPhone = Ctx.resBool(R.bool.allowScheduleAutohideInPhone);
        // Picks the tablet or the phone flag according to the isTablet resource.
        return (isTablet && allowInTablet) || (!isTablet && allowInPhone);
    }
}
