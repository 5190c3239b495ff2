/*
 * Gives code that Hilt does not inject a way to fetch three objects from the application-level
 * (SingletonComponent) graph. get() looks up HiltEntryPoint from the application context returned
 * by App.ctx(), and each call performs that lookup again.
 */
package com.calravel.pma._refactoring;

import com.calravel.App;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.underwriting.interactor.SendAnalyticOnPrerollUseCase;
import com.calravel.pma.feature.voicerecorder.interactor.SetReceiverFromSegmentAuthorUseCase;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * Access to the application's Hilt graph from code that Hilt does not create.
 */
public final class Dependencies {

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface HiltEntryPoint {
        PbsPassportManager pbsPassportManager();

        SendAnalyticOnPrerollUseCase useCaseSendAnalyticOnPrerollUseCase();

        SetReceiverFromSegmentAuthorUseCase useCaseSetReceiverFromSegmentAuthor();
    }

    /**
     * Not instantiable; the class only offers the static get().
     */
    private Dependencies() {
    }

    /**
     * Works only once the application's Hilt component exists, since the entry point is read from
     * it.
     */
    public static HiltEntryPoint get() {
        return EntryPointAccessors.fromApplication(App.ctx(), HiltEntryPoint.class);
    }
}
