/*
 * Holds the on-demand screen's state as LiveData and loads a station's programs off the main
 * thread. selectStation clears the list, sets sort-menu visibility and starts a load whose result
 * is sorted with the stored sort method and published. Only one load is kept in request; starting
 * another disposes the previous one, and onCleared disposes whatever remains. Interruptions caused
 * by disposal come back as an empty list instead of an error.
 */
package com.calravel.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Stream;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.Exceptions;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.ProgramsComposer;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.schedulers.Schedulers;

import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class OnDemandFragmentViewModel extends ViewModel {
    private static final String TAG = "OnDemandFragmentViewMod";

    /**
     * Shared by the fragment's side index and the list decoration, so both use the same 26 letters
     * in the same order.
     */
    static final String[] ALPHABET
            = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * DisposableHelper.set disposes the previous load, so a station switched away from cannot
     * publish late results.
     */
    private final AtomicReference<Disposable> request = new AtomicReference<>();
    private final OnDemandFragmentModel model = new OnDemandFragmentModel();
    /**
     * Read from preferences when the view model is created.
     */
    private OnDemandFragmentModel.SortMethod sortMethod = model.getSortMethod();

    private Station station;
    final ProgramsComposer programsComposer = new ProgramsComposer();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    /**
     * The starting mode comes from a boolean resource.
     */
    private final MutableLiveData<Boolean> gridMode = new MutableLiveData<>(Res.bool(R.bool.showOnDemandAsGridByDefault));
    private final MutableLiveData<Boolean> navigation = new MutableLiveData<>(false);
    private final MutableLiveData<List<Program>> programs = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<Boolean> progress = new MutableLiveData<>(false);

    public OnDemandFragmentViewModel() {
    }

    public LiveData<Throwable> error() {
        return error;
    }

    public LiveData<Boolean> gridMode() {
        return gridMode;
    }

    public LiveData<Boolean> navigation() {
        return navigation;
    }

    public LiveData<List<Program>> programs() {
        return programs;
    }

    public LiveData<Boolean> progress() {
        return progress;
    }

    public void toggleGridMode() {
        gridMode.setValue(!isGrid());
    }

    public void selectSortMethod(int methodIndex) {
        sortMethod = model.selectSortMethod(methodIndex);
        // Re-sorts the programs already shown without reloading; a null value is treated as an
        // empty list.
        populateData(sortMethod, LangUtils.listOrEmpty(programs.getValue()));
    }

    public void selectStation(Station station) {
        // Reference comparison, so only the same instance is skipped.
        if (this.station == station) {
            return;
        }
        this.station = station;
        // Cleared at once so the previous station's programs do not stay visible while loading.
        programs.setValue(Collections.emptyList());

        final String type = station.getOnDemandSource();
        // The sort menu is shown only for the "RBMOnDemand" and "None" sources.
        navigation.setValue("RBMOnDemand".equals(type) || "None".equals(type));

        // Loads on the io scheduler and delivers on the main thread; progress goes true on
        // subscribe and false on success or error, results go to onDataLoaded, and failures go to
        // the error LiveData.
        DisposableHelper.set(
                request,
                Single.fromCallable(allowInterruption(() -> model.loadPrograms(station.getId()), Collections.<Program>emptyList()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> progress.setValue(true))
                        .doOnTerminate(() -> progress.setValue(false))
                        .subscribe(this::onDataLoaded, error::setValue)
        );
    }

    /**
     * Runs the source and, when the exception's cause chain contains an interruption, returns the
     * fallback instead; all other exceptions are rethrown.
     */
    private <T> Callable<T> allowInterruption(Callable<? extends T> source, final T onInterrupted) {
        return () -> {
            try {
                return source.call();
            } catch (Exception x) {
                if (causedBySomeInterruption(x)) {
                    return onInterrupted;
                }
                throw x;
            }
        };
    }

    private static boolean causedBySomeInterruption(Throwable t) {
        // Checks the whole cause chain, so an interruption wrapped in another exception still
        // counts.
        return Exceptions.findCause(t, InterruptedIOException.class) != null
                || Exceptions.findCause(t, InterruptedException.class) != null;
    }

    public List<String> getSortMethodLabels() {
        return Stream.of(OnDemandFragmentModel.SortMethod.values())
                .map(OnDemandFragmentModel.SortMethod::toString)
                .toList();
    }

    public OnDemandFragmentModel.SortMethod getSortMethod() {
        return sortMethod;
    }

    boolean isGrid() {
        // A null value counts through LangUtils.booleanValue.
        return LangUtils.booleanValue(gridMode().getValue());
    }

    List<?> decorateWithAlphabet(List<Program> programs) {
        // Only the ALL sort is composed with top programs, the alphabet and the station name, with
        // an empty name when no station is set; other sorts return the list unchanged.
        return model.getSortMethod() == OnDemandFragmentModel.SortMethod.ALL
                ? programsComposer.aggregate(programs, topPrograms(programs), ALPHABET, station == null ? "" : station.getName())
                : programs;
    }

    @Override
    protected void onCleared() {
        DisposableHelper.dispose(request);
    }

    private void onDataLoaded(List<Program> programs) {
        // Uses the sort stored in preferences, not the sortMethod field.
        populateData(model.getSortMethod(), programs);
    }

    private void populateData(OnDemandFragmentModel.SortMethod sort, List<Program> programs) {
        programs = sort.apply(programs);
        this.programs.setValue(programs);
    }

    /**
     * Keeps programs whose display order is above the lowest one, highest first; orders 0, 0, 3, 7
     * give [7, 3], while an empty list or equal orders give an empty list.
     */
    private static List<Program> topPrograms(List<Program> programs) {
        return Stream.ofNullable(programs).mapToInt(Program::getDisplayOrder).min()
                .mapToObj(threshold -> Stream.ofNullable(programs)
                        .filter(p -> p.getDisplayOrder() > threshold)
                        .sorted((p1, p2) -> LangUtils.compare(p2.getDisplayOrder(), p1.getDisplayOrder()))
                        .toList())
                .orElse(Collections.emptyList());
    }
}
