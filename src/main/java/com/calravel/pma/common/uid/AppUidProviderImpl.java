/*
 * Supplies two identifiers. The installation id is a random UUID stored in the default shared
 * preferences and read once per instance through a memoizing supplier. The session id is a random
 * UUID created once per process when first requested.
 */
package com.calravel.pma.common.uid;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.UUID;

public class AppUidProviderImpl implements AppUidProvider {

    private static final String GUID = "GUID";

    private final Application app;
    private final Supplier<String> guid = Suppliers.memoize(this::getGuid);

    public AppUidProviderImpl(Application app) {
        this.app = app;
    }

    @Override
    public String getInstallationUid() {
        return guid.get();
    }

    @Override
    public String getSessionUid() {
        return Holder.uuid.toString();
    }

    private String getGuid() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String guid = prefs.getString(GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is returned.
            prefs.edit().putString(GUID, guid).commit();
        }
        return guid;
    }

    private static final class Holder {
        static UUID uuid = UUID.randomUUID();
    }
}
