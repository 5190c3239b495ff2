/*
 * Holds a StationService and an Initialization built from it. It also gives static access to the
 * app-wide Model through App.ctx().
 */
package com.calravel.pma;

import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.model.Model;
import com.calravel.pra.initialization.Initialization;

public class Pma {

    public static final String ALARM_TARGET_PROGRAM_MANAGER =  "ProgramManager";
    public static final String ALARM_TARGET_SLEEP_TIMER =      "SleepTimer";
    public static final String ALARM_TARGET_ALARM =            "Alarm";

    /**
     * The supplier calls App.ctx() each time, so model() always reads the current application
     * object.
     */
    private static final Supplier<App> APP_CTX_PROVIDER = App::ctx;

    private final StationService stationService;

    public static Model model() {
        return APP_CTX_PROVIDER.get()
            .model();
    }

    private final Initialization initialization;

    public Pma(StationService stationService) {
        this.stationService = stationService;
        // Initialization gets the same StationService instance that this object exposes.
        this.initialization = new Initialization(this.stationService);
    }

    public Initialization getInitialization() {
        return initialization;
    }

    public StationService getStationService() {
        return stationService;
    }
}
