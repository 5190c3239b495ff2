package com.calravel.pra.pbs.passport;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.solvevia.connection.http.Httpx;
import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.utils.TimeUtils;

import java.io.IOException;
import java.net.URLEncoder;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PbsPassportManagerImpl implements PbsPassportManager {

  private static final String TAG = PbsPassportManagerImpl.class.getSimpleName();

  private final MVault mVault;
  private final SettingsProvider mSettings;

  public PbsPassportManagerImpl() {
    Context c = App.ctx();
    mSettings = SettingsProvider.getInstance();
    mVault = new MVault(
        c.getString(R.string.pbs__mvault_station_id),
        c.getString(R.string.pbs__mvault_api_key),
        c.getString(R.string.pbs__mvault_api_secret)
    );
  }

  @Override public boolean isPassportEnabled() {
    return App.ctx().getResources().getBoolean(R.bool.pbs__passport);
  }

  @Nullable @Override public String getUserEmail() {
    return mSettings.getPbsCovePassportAuthorizedEmail();
  }

  @Override public boolean isUserAuthorized() {
    return mSettings.getPbsCovePassportAuthorizedEmail() != null;
  }

  @Override public void login(String email) {
    mSettings.setPbsCovePassportAuthorizedEmail(email);
  }

  @Override public void logoff() {
    mSettings.setPbsMvaultLastRequestTime(0);
    mSettings.setPbsCovePassportAuthorizedEmail(null);
  }

  @Override public boolean isAccessExpired() {
    long elapsedTimestamp = mSettings.getPbsMvaultLastRequestTime();
    long currentTimestamp = SystemClock.elapsedRealtime();
    return elapsedTimestamp == 0 || currentTimestamp - elapsedTimestamp > TimeUtils.days(1);
  }

  @WorkerThread @Override public boolean checkAccess() throws IOException {
    String email = mSettings.getPbsCovePassportAuthorizedEmail();
    try {
      boolean checked = mVault.check(email);
      if (checked) {
        mSettings.setPbsMvaultLastRequestTime(SystemClock.elapsedRealtime());
      }
      return checked;
    } catch (JSONException e) {
      Log.w(TAG, "MVault check error", e);
      return false;
    }
  }



  public static class MVault {

    final static String TPL_API_CALL = "https://mvault.services.pbs.org/api/%s/memberships/filter/active?email=%s";

    private String mVaultStationId;
    private String mVaultApiKay;
    private String mVaultApiSecret;

    public MVault(String stationId, String apiKey, String apiSecret) {
      mVaultStationId = stationId;
      mVaultApiKay = apiKey;
      mVaultApiSecret = apiSecret;
    }

    boolean check(String email) throws IOException, JSONException {
      String url = String.format(TPL_API_CALL, mVaultStationId,
          email == null ? null : URLEncoder.encode(email, "UTF-8"));
      String response = Httpx.request(url)
          .authBasic(mVaultApiKay, mVaultApiSecret)
          .execute()
          .body().string();

      JSONObject json = new JSONObject(response);
      String error = LangUtils.optString(json, "errors");
      if (error != null) {
        Log.i(TAG, "MVault check error: " + error);
        return false;
      }
      JSONObject status = json.getJSONArray("objects").getJSONObject(0);
      String statusValue = status.getString("status");
      DateTime startDate = DateTime.parse(status.getString("start_date"));
      DateTime gracePeriod = DateTime.parse(status.getString("grace_period"));
      return statusValue.equals("On") && startDate.isBeforeNow() && gracePeriod.isAfterNow();
    }

  }

}
