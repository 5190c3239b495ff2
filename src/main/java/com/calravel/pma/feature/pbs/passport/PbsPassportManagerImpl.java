/*
 * Keeps a passport login and checks whether its membership access is still current. The stored
 * authorized email in SettingsProvider is the login state: login writes it, and logoff clears it
 * along with the last successful check time. checkAccess asks MVault about that email and saves
 * the elapsed-realtime clock only on a positive answer, and isAccessExpired measures a one-day
 * window from that saved time.
 */
package com.calravel.pma.feature.pbs.passport;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.calravel.App;
import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.data.MVault;
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo;
import com.calravel.rbm.impl.TimeUtils;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONException;

public class PbsPassportManagerImpl implements PbsPassportManager {

  private static final String TAG = PbsPassportManagerImpl.class.getSimpleName();

  private final MVault mVault;
  private final SettingsProvider mSettings;

  @Inject
  public PbsPassportManagerImpl(MVault mVault, SettingsProvider settings) {
    this.mVault = mVault;
    mSettings = settings;
  }

  @Override public boolean isPassportEnabled() {
    // Whether the feature is on comes from a boolean resource, not from stored settings.
    return App.ctx().getResources().getBoolean(R.bool.pbs__passport);
  }

  @Nullable @Override public String getUserEmail() {
    return mSettings.getPbsCovePassportAuthorizedEmail();
  }

  @Override public boolean isUserAuthorized() {
    // Any non-null stored email counts as authorized, and MVault is not asked.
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
    // A stored 0 means no successful check since logoff or ever. With a check saved at time T,
    // access expires once the clock passes T plus TimeUtils.days(1).
    return elapsedTimestamp == 0 || currentTimestamp - elapsedTimestamp > TimeUtils.days(1);
  }

  @WorkerThread @Override public boolean checkAccess() throws IOException {
    String email = mSettings.getPbsCovePassportAuthorizedEmail();
    try {
      // With no login the email is null and goes to MVault unchanged. An IOException reaches the
      // caller, while a JSONException gives false.
      MembershipInfo info = mVault.check(email);
      boolean checked = info != null && info.hasAccess();
      // A null or denied result leaves the old timestamp alone, so it does not restart the window.
      if (checked) {
        mSettings.setPbsMvaultLastRequestTime(SystemClock.elapsedRealtime());
      }
      return checked;
    } catch (JSONException e) {
      Log.w(TAG, "MVault check error", e);
      return false;
    }
  }

}
