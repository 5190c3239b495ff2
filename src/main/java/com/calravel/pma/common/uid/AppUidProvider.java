package com.calravel.pma.common.uid;

/**
 * Ids of this installation of the app and of this run of it.
 */
public interface AppUidProvider {

    /** Made on the first run, kept until the app is uninstalled. */
    String getInstallationUid();

    /** New on each start of the app's process. */
    String getSessionUid();
}
