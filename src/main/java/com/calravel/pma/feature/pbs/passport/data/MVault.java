/*
 * Client for the PBS mVault active-membership filter. check sends a basic-auth GET for one email,
 * parses the JSON reply into a MembershipInfo and caches it in lastInfo, which
 * lastCheckedExpirationTime reads back. The request step is protected, so a subclass can replace
 * the network call while keeping the parsing, and the API host is fixed once, when the class
 * loads, from a system property.
 */
package com.calravel.pma.feature.pbs.passport.data;

import android.util.Log;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo;

import java.time.ZonedDateTime;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MVault {

    private static final String TAG = MVault.class.getSimpleName();

    /** The setting {@code pbs.host} points the PBS hosts at another server (e.g. the stand-in in stubs/pbs-server). */
    static final String TPL_API_CALL = System.getProperty("pbs.host", "https://mvault.services.pbs.org")
            + "/api/%s/memberships/filter/active?email=%s";

    /**
     * The station id fills the first %s of the URL template; the key and secret become the
     * basic-auth user and password.
     */
    private final String mVaultStationId;
    private final String mVaultApiKay;
    private final String mVaultApiSecret;

    public MVault(final String vaultStationId, final String vaultApiKay, final String vaultApiSecret) {
        mVaultStationId = vaultStationId;
        mVaultApiKay = vaultApiKay;
        mVaultApiSecret = vaultApiSecret;
    }

    /**
     * Last parse result, overwritten on every completed check, including with null when the reply
     * carries errors; access to it is not synchronized.
     */
    private MembershipInfo lastInfo;

    /**
     * The assignment happens only if both the request and the parse succeed; a thrown IOException
     * or JSONException leaves the previous value in place.
     */
    public MembershipInfo check(final String email) throws IOException, JSONException {
        return lastInfo = parse(peformRequest(email));
    }

    public ZonedDateTime lastCheckedExpirationTime() {
        // Reads the field once into a local so the null check and the getter see the same object.
        final MembershipInfo info = lastInfo;
        return info == null ? null : info.getExpireDate();
    }

    protected String peformRequest(final String email) throws IOException {
        // the e-mail goes into the query string, so it is URL-encoded
        final String encodedEmail = email == null ? null : URLEncoder.encode(email, "UTF-8");
        return Httpx.request(String.format(TPL_API_CALL, mVaultStationId, encodedEmail))
                .authBasic(mVaultApiKay, mVaultApiSecret)
                .execute().body().string();
    }

    /**
     * Returns null when LangUtils.optString finds a non-null errors value; otherwise it reads only
     * the first element of objects. An empty objects array or a missing key throws JSONException,
     * and a malformed date throws DateTimeParseException.
     */
    private MembershipInfo parse(final String response) throws JSONException {
        final JSONObject root = new JSONObject(response);
        final String error = LangUtils.optString(root, "errors");
        if (error != null) {
            Log.i(TAG, "MVault check error: " + error);
            return null;
        }
        final JSONObject firstObject = root.getJSONArray("objects").getJSONObject(0);
        final String strStatus = firstObject.getString("status");
        final ZonedDateTime startDate = ZonedDateTime.parse(firstObject.getString("start_date"));
        final ZonedDateTime gracePeriod = ZonedDateTime.parse(firstObject.getString("grace_period"));
        final ZonedDateTime expireDate = ZonedDateTime.parse(firstObject.getString("expire_date"));
        return new MembershipInfo(strStatus, startDate, gracePeriod, expireDate);
    }
}
