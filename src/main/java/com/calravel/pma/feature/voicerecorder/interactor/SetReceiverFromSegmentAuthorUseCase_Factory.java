/*
 * Dagger factory for the use case: create hands out one shared factory from a lazily loaded holder
 * class, and each get builds a new use case instance because the constructor needs no
 * dependencies.
 */
package com.calravel.pma.feature.voicerecorder.interactor;

import dagger.internal.Factory;

public final class SetReceiverFromSegmentAuthorUseCase_Factory implements Factory<SetReceiverFromSegmentAuthorUseCase> {
    @Override
    public SetReceiverFromSegmentAuthorUseCase get() {
        return newInstance();
    }

    public static SetReceiverFromSegmentAuthorUseCase_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SetReceiverFromSegmentAuthorUseCase newInstance() {
        return new SetReceiverFromSegmentAuthorUseCase();
    }

    /**
     * The JVM initializes INSTANCE on first access to this class, without explicit locking.
     */
    private static final class InstanceHolder {
        private static final SetReceiverFromSegmentAuthorUseCase_Factory INSTANCE = new SetReceiverFromSegmentAuthorUseCase_Factory();
    }
}
