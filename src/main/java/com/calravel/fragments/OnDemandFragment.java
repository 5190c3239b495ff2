/*
 * Shows the on-demand programs of the station picked in a tab strip, either as a grid or as a list
 * with an alphabet side index. Tab, sort-menu and grid-toggle actions go to
 * OnDemandFragmentViewModel, and its LiveData for errors, grid mode, sort-menu visibility,
 * programs and progress drive the views back through the update methods. Program clicks from
 * either view reach mListener, which onAttach sets before onViewCreated hands it to the grid
 * adapter. The options menu reads viewModel, which onViewCreated creates, and search text filters
 * both adapters at once.
 */
package com.calravel.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;
import com.calravel.R;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.adapters.OnDemandGridAdapter;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.MathUtils;
import com.calravel.component.CirclePageIndicator;
import com.calravel.component.OnDemandListAdapter;
import com.calravel.exception.ExceptionHandler;
import com.calravel.pma.feature.main.ui.PagedTabsView;
import com.calravel.pma.feature.main.ui.StreamPickerAdapter;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import java.util.List;

public class OnDemandFragment extends BaseBookmarkFragment {
    private static final String TAG = "OnDemandFragment";

    private ProgressBar progressBar;
    private Station mSelectedStation;

    private View listViewContainer;
    private ListView listView;

    private LinearLayout indexView;
    private RecyclerView gridView;
    private PagedTabsView stationIndicator;
    private CirclePageIndicator dotPageIndicator;
    private final StreamPickerAdapter pickerAdapter = StreamPickerAdapter.getOnDemandInstance();
    private OnProgramSelectListener mListener;
    private MenuItem menuItemMode;
    private MenuItem menuItemSort;

    private OnDemandListAdapter listAdapter;
    private OnDemandGridAdapter gridAdapter;
    private OnDemandFragmentViewModel viewModel;
    /**
     * -1 means no sort choice has been made yet, so the first choice from the menu always reaches
     * the view model.
     */
    private int lastSelectedSortMethodIndex = -1;
    /**
     * Read each time it is called, so the grid adapter sees the current station rather than the
     * one present when the adapter was built; false while no station is selected.
     */
    private final Supplier<Boolean> isPbsSupplier = () -> mSelectedStation != null && mSelectedStation.isPbsOnDemand();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host activity that implements the listener receives selections; otherwise the
        // fragment's own onProgramSelect opens the show or details screen.
        this.mListener = context instanceof OnProgramSelectListener
                ? (OnProgramSelectListener) context
                : this::onProgramSelect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_on_demand, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progress_bar);

        listViewContainer = view.findViewById(R.id.listContainer);
        listView = view.findViewById(R.id.list);
        indexView = view.findViewById(R.id.sideIndex);
        gridView = view.findViewById(R.id.news_grid);

        stationIndicator = view.findViewById(R.id.indicator);
        dotPageIndicator = view.findViewById(R.id.pageIndicator);

        // Must run before the final onTabSelect call, because it can move the picker's selected
        // index to the station named in the arguments.
        initTabs(getArguments());
        populateAlphabet(indexView);
        gridAdapter = new OnDemandGridAdapter(isPbsSupplier, mListener);
        gridView.setAdapter(gridAdapter);
        listAdapter = new OnDemandListAdapter(view.getContext());
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(this::onListItemClick);
        indexView.setOnTouchListener(this::onTouchAlphabetPanel);
        stationIndicator.setOnTabSelectListener(this::onTabSelect);

        // Scoped to this fragment, so the view model and its loaded data outlive view recreation,
        // while the observers below are bound to the view's lifecycle.
        viewModel = new ViewModelProvider(this).get(OnDemandFragmentViewModel.class);
        viewModel.error().observe(getViewLifecycleOwner(), this::updateError);
        viewModel.gridMode().observe(getViewLifecycleOwner(), this::updateGridMode);
        viewModel.navigation().observe(getViewLifecycleOwner(), this::updateNavigation);
        viewModel.programs().observe(getViewLifecycleOwner(), this::updatePrograms);
        viewModel.progress().observe(getViewLifecycleOwner(), this::updateProgress);

        // Loads the initially selected station; selectStation returns early when given the Station
        // instance it already holds.
        onTabSelect(pickerAdapter.getSelectedIndex());
    }

    private void initTabs(Bundle args) {
        // Passes true only when the picker has more than one stream, so a single station gets no
        // tab strip.
        Ui.setDisplaying(stationIndicator, pickerAdapter.getCount() > 1);

        // For example, arguments with stationId 42 that the picker lists at index 3 select index
        // 3; null arguments, a missing key, or an id the picker does not know (-1 at either step)
        // leave the current selection unchanged.
        Optional.ofNullable(args)
                .mapToInt(a -> a.getInt("stationId", -1))
                .filter(id -> id != -1)
                .map(pickerAdapter::getStationIndexById)
                .filter(i -> i != -1)
                .executeIfPresent(pickerAdapter::setSelectedIndex);

        stationIndicator.setSelectedTabIndex(pickerAdapter.getSelectedIndex());
        stationIndicator.setDataAdapter(pickerAdapter, dotPageIndicator);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the title
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_on_demand_title);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The width changes on rotation, so the tabs are refreshed and the grid's column count is
        // recomputed.
        stationIndicator.notifyDataSetChanged();
        setupGridView(mSelectedStation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items inflated by others so only this fragment's menu remains.
        menu.clear();
        inflater.inflate(R.menu.ondemand_menu, menu);

        menuItemMode = menu.findItem(R.id.menu_mode);
        menuItemSort = menu.findItem(R.id.menu_sort);

        // updateMenuIcon returns early while menuItemMode is null, so a grid-mode change observed
        // before the menu existed is caught up here.
        updateMenuIcon(viewModel.isGrid());

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every text change, so submit is left to
                // SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both adapters are filtered so the query applies to whichever view is showing.
                if (gridAdapter != null) {
                    gridAdapter.getFilter().filter(newText);
                }
                if (listAdapter != null) {
                    listAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * A repeat of the current index is ignored, so choosing the same sort twice does not re-sort;
     * every path returns true.
     */
    private boolean onNavigationItemSelected(int position) {
        if (lastSelectedSortMethodIndex == position) {
            return true;
        }
        lastSelectedSortMethodIndex = position;
        viewModel.selectSortMethod(position);
        return true;
    }

    private void onTabSelect(int id) {
        mSelectedStation = pickerAdapter.get(id);
        viewModel.selectStation(mSelectedStation);
    }

    private void onListItemClick(AdapterView<?> list, View view, int position, long id) {
        Object item = list.getAdapter().getItem(position);
        final Program program;

        // The list may hold rows that are not programs, such as the alphabet entries added by
        // decorateWithAlphabet; clicks on those do nothing.
        if (item instanceof Program) {
            program = ((Program) item);

            mListener.onProgramSelect(program);
        }
    }

    private void updateMenuIcon(boolean gridMode) {
        if (menuItemMode == null) {
            return;
        }
        final Drawable icon;
        // Grid mode uses the headline icon and list mode the module icon.
        if (gridMode) {
            icon = requireContext().getDrawable(R.drawable.ic_view_headline_24);
        } else {
            icon = requireContext().getDrawable(R.drawable.ic_view_module_24);
        }
        // Mutating first keeps the color filter on this drawable instance instead of the state
        // shared with other users of the same resource.
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
        menuItemMode.setIcon(icon);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_all:
                onNavigationItemSelected(OnDemandFragmentModel.SortMethod.ALL.ordinal());
                break;
            case R.id.menu_popular:
                onNavigationItemSelected(OnDemandFragmentModel.SortMethod.POPULAR.ordinal());
                break;
            case R.id.menu_recent:
                onNavigationItemSelected(OnDemandFragmentModel.SortMethod.RECENT.ordinal());
                break;
            case R.id.menu_mode:
                viewModel.toggleGridMode();
                break;
        }
        // Handled items still report super's result.
        return super.onOptionsItemSelected(item);
    }

    private boolean onTouchAlphabetPanel(View view, MotionEvent event) {
        displayListItem(event.getY());
        // Returns false so the touch is not consumed; every event, including moves, jumps the list
        // to the letter under the finger.
        return false;
    }

    private void toggleGrid(boolean gridVisible) {
        // Grid mode hides the list and its index and recomputes columns; list mode shows the index
        // only for the ALL sort, the only sort that decorateWithAlphabet groups by letter.
        if (gridVisible) {
            listViewContainer.setVisibility(View.GONE);
            Ui.setDisplaying(indexView, false);
            gridView.setVisibility(View.VISIBLE);
            setupGridView(mSelectedStation);
        } else {
            gridView.setVisibility(View.GONE);
            listViewContainer.setVisibility(View.VISIBLE);
            Ui.setDisplaying(indexView, viewModel.getSortMethod() == OnDemandFragmentModel.SortMethod.ALL);
        }
    }

    private void onProgramSelect(Program program) {
        // Shows open ShowActivity by show id; other programs open ProgramDetailsActivity with the
        // whole program.
        if (program.isShow()) {
            ShowActivity.starter(program.getShowId()).start(this);
        } else {
            ProgramDetailsActivity.start(requireActivity(), program);
        }
    }

    /**
     * The parameter shadows the field of the same name; a null station leaves the layout manager
     * unchanged.
     */
    private void setupGridView(Station mSelectedStation) {
        if (mSelectedStation == null) {
            return;
        }
        final Resources res = getResources();
        // PBS stations use the box width plus padding on both sides; other stations use a single
        // box size.
        final float displayOnDemandSize = mSelectedStation.isPbsOnDemand()
                ? res.getDimension(R.dimen.ondemand_pbs_box_width) + res.getDimension(R.dimen.ondemand_pbs_padding) * 2
                : res.getDimension(R.dimen.ondemand_box_size);
        // Posted so the width is read after layout; for example, width 1080 px and size 300 px
        // give 3 columns, and a zero width still yields 1 column through Math.max.
        gridView.post(() -> {
            int numItems = Math.max(1, (int) (gridView.getWidth() / displayOnDemandSize));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numItems);
            gridView.setLayoutManager(gridLayoutManager);
        });
    }

    private void populateAlphabet(LinearLayout alphabetIndexView) {
        Context context = alphabetIndexView.getContext();
        // Weight 1 makes every letter share the panel height equally; the one params object is
        // reused for all letters.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        for (String letter : OnDemandFragmentViewModel.ALPHABET) {
            TextView tv = new TextView(context);
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(10);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(alphabetIndexView.getResources().getColor(R.color.gray));
            tv.setLayoutParams(param);
            alphabetIndexView.addView(tv);
        }
    }

    /**
     * Maps a touch height to a letter: a 520 px panel gives 20 px per letter, so y = 130 gives
     * index 6, "G"; touches above or below the panel clamp to "A" or "Z".
     */
    private void displayListItem(float sideIndexY) {
        int alphabetCount = OnDemandFragmentViewModel.ALPHABET.length;
        float listHeight = indexView.getHeight();
        float onePercent = listHeight / alphabetCount;
        int selectedIndex = MathUtils.clamp((int) ((double) sideIndexY / onePercent), 0, alphabetCount - 1);

        String selectedLetter = OnDemandFragmentViewModel.ALPHABET[selectedIndex];
        // The letter's position comes from the composer's alphabet indexer and goes through
        // LangUtils.intValue before use as the list position.
        int nextItemIndex = LangUtils.intValue(viewModel.programsComposer.getAlphabetIndexer().get(selectedLetter));

        listView.setSelection(nextItemIndex);
    }

    private void updateError(Throwable throwable) {
        // Ignores a null error and errors that arrive while the fragment has no activity.
        if (getActivity() == null || throwable == null) {
            return;
        }
        ExceptionHandler.handle(getActivity(), throwable);
    }

    private void updateGridMode(Boolean isGrid) {
        // Boolean.TRUE.equals treats a null value as list mode.
        toggleGrid(Boolean.TRUE.equals(isGrid));
        updateMenuIcon(Boolean.TRUE.equals(isGrid));
    }

    private void updateNavigation(Boolean show) {
        // Before the menu is built there is no sort item, so the value is not applied.
        if (menuItemSort == null) {
            return;
        }
        menuItemSort.setVisible(show);
    }

    private void updatePrograms(List<Program> programs) {
        // Visibility is set first; the grid gets the flat sorted list, while the list gets the
        // version decorated with alphabet entries.
        toggleGrid(viewModel.isGrid());
        gridAdapter.setItems(programs);
        listAdapter.setItems(viewModel.decorateWithAlphabet(programs));
    }

    private void updateProgress(Boolean show) {
        Ui.setDisplaying(progressBar, show);
    }

    /**
     * Implemented by a host activity that wants to handle program selection itself.
     */
    public interface OnProgramSelectListener {
        void onProgramSelect(Program program);
    }
}
