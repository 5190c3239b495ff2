/*
 * Checks the signed-in PBS Passport membership once a day and emits its expiration time when the
 * user should be warned. execute first requires the manager to report the feature enabled and the
 * user authorized, then ticks immediately and every day after. Each tick reads the stored email,
 * asks MVault for the membership, logs the user off if it has expired, saves the expiry in
 * settings and decides whether to emit. The one-time 30-day prompt depends on a flag persisted in
 * SettingsProvider, which must be set before the emission it guards.
 */
package com.calravel.pma.feature.pbs.passport.interactor;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.common.arch.UseCaseGetter;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.time.ZonedDateTime;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;

public class CheckPassportEveryDayUseCase implements UseCaseGetter<Observable<ZonedDateTime>> {
    private static final String TAG = "CheckPassportEveryDay";
    /**
     * One day, 86,400,000 ms, used as the interval period.
     */
    private static final long PERIOD_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    private static final Duration EXPIRATION_WARN_FIRST_PERIOD = Duration.ofDays(30);
    private static final Duration EXPIRATION_WARN_SECOND_PERIOD = Duration.ofDays(7);

    private final SettingsProvider settingsProvider;
    private final PbsPassportManager pbsPassportManager;
    private final MVault mVault;

    @Inject
    public CheckPassportEveryDayUseCase(final SettingsProvider settingsProvider,
                                        final MVault mVault,
                                        final PbsPassportManager pbsPassportManager) {
        this.settingsProvider = settingsProvider;
        this.pbsPassportManager = pbsPassportManager;
        this.mVault = mVault;
    }

    @Override
    public Observable<ZonedDateTime> execute() {
        // Both flags are read once at subscription time; a change afterwards does not stop a
        // running stream.
        if (!pbsPassportManager.isPassportEnabled()) return Observable.empty();
        if (!pbsPassportManager.isUserAuthorized()) return Observable.empty();

        // An initial delay of 0 runs the first check at subscribe time. observeOn moves each tick
        // to the IO scheduler, so the blocking HTTP call in processing runs there. Any exception
        // thrown by processing reaches the subscriber as onError and ends the stream.
        return Observable.interval(0, PERIOD_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .flatMapMaybe(i -> processing());
    }

    private Maybe<ZonedDateTime> processing() throws IOException, JSONException {
        final String email = settingsProvider.getPbsCovePassportAuthorizedEmail();

        // Blocking network call; it also replaces MVault's cached lastInfo.
        final ZonedDateTime expireDate = mVault.check(email).getExpireDate();
        final ZonedDateTime now = ZonedDateTime.now();
        final Duration duration = Duration.between(now, expireDate);
        // Expired membership: the user is logged off, nothing is emitted and the expiry is not
        // saved.
        if (now.isAfter(expireDate)) {
            pbsPassportManager.logoff();
            return Maybe.empty();
        }

        // Saved on every check of a membership that has not expired, whether or not anything is
        // emitted.
        settingsProvider.setPbsMvaulExpirationTime(expireDate);

        // emit always within the last week, and once within the last month
        final Maybe<ZonedDateTime> maybeSubscriptionInOneWeekAhead = Maybe.just(expireDate);
        // Worked cases: an expiry 5 days ahead is under 7 days, so it emits on every daily tick.
        // One 20 days ahead emits once, after which the flag keeps later ticks silent until fewer
        // than 7 days remain. One 40 days ahead emits nothing.
        if (duration.compareTo(EXPIRATION_WARN_SECOND_PERIOD) < 0) return maybeSubscriptionInOneWeekAhead;
        if (duration.compareTo(EXPIRATION_WARN_FIRST_PERIOD) < 0
                && !settingsProvider.isPbsMvaulExpirationPromptShown()) {
            // The flag is set before emitting so the next tick sees it; nothing here resets it.
            settingsProvider.setPbsMvaulExpirationPromptShown(true);
            return maybeSubscriptionInOneWeekAhead;
        }
        return Maybe.empty();
    }
}
