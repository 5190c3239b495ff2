/*
 * Keeps the Allegsw login state in the "settings" preferences: the username and the time of the
 * last successful membership check. The feature counts as enabled only when
 * "AllegswMembershipLogin" appears in the main or the more menu keys. When it is disabled, the
 * daily check returns at once and isAuthorized is false. Logging in stores the account name, and
 * logging out stores an empty string.
 */
package com.calravel.pra.allegsw.membership;

import com.annimon.stream.Stream;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pra.allegsw.membership.model.MembershipInfo;
import com.calravel.pra.allegsw.membership.model.Model;
import com.calravel.rbm.impl.TimeUtils;

import java.io.IOException;

public class AllegswLoginIntegration {

  /**
   * With no username, only the timestamp is refreshed. Otherwise, once more than a day has passed
   * since the stored time, a blocking membership request runs: an eligible user gets a new
   * timestamp, and any other result clears the username. With the default timestamp of 0, the
   * first check always sends the request.
   */
  public static void ensureUserStatusOnDaylyBasis() throws IOException {
    if (!isAllegswEnabled())
      return;

    final Store store = new Store();
    final String username = store.username.get();
    final long timestamp = System.currentTimeMillis();
    if (username.isEmpty()) {
      store.timestamp.set(timestamp);
    } else if (TimeUtils.days(1) < timestamp - store.timestamp.get()) {
      //request once per day
      final MembershipInfo membershipInfo = Model.requestUserInfo(username).execute().body();

      if (Model.isEligible(membershipInfo)) {
        store.timestamp.set(timestamp);
      } else {
        store.username.clear();
      }
    }
  }

  public static boolean isAuthorized() {
    return isAllegswEnabled() && LangUtils.isNotEmpty(getUsername());
  }

  public static String getUsername() {
    return new Store().username.get();
  }

  public static void setUsername(final String username) {
    new Store().username.setForce(username);
  }

  public static void logout() {
    setUsername("");
  }

  private static boolean isAllegswEnabled() {
    return Stream.concat(
        Stream.of(Ctx.res().getStringArray(R.array.menuMainItemKeys)),
        Stream.of(Ctx.res().getStringArray(R.array.menuMoreItemKeys)))
        .anyMatch("AllegswMembershipLogin"::equals);
  }

  /**
   * Each new Store reads the same preferences file, so short-lived instances still see the stored
   * values.
   */
  public static class Store extends SimplePreferences {
    public final Pref<Long> timestamp = pref("allegsw_timestamp", Long.class, 0L);
    public final Pref<String> username = pref("allegsw_username", String.class, "");

    Store() {
      super("settings");
    }
  }

}
