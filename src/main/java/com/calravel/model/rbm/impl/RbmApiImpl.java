/*
 * Runs the account, station-group, schedule and metrics calls against the remote service over
 * HTTP, sending and parsing XML. The current login is kept in mCredentials, which setCredentials
 * sets and which a successful updateUser replaces. getUser, updateUser and postMetrics first pass
 * it through check, which throws AuthenticationException while it is null. createUser returns
 * credentials but does not store them, so the caller must pass them to setCredentials. Where an
 * error response is handled, a 400 body is parsed into Errors and thrown as
 * RbmRequestErrorException.
 */
package com.calravel.model.rbm.impl;

import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.common.serialization.SerDes;
import com.solvevia.connection.http.Httpx;
import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.exception.AuthenticationException;
import com.calravel.model.rbm.Credentials;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.RbmRequestErrorException;
import com.calravel.model.rbm.data.Errors;
import com.calravel.model.rbm.data.Schedule;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.User;
import com.calravel.pra.metrics.Data;
import com.calravel.utils.LogUtils;
import com.calravel.utils.TimeUtils;
import com.calravel.utils.xml.SimpleXmlHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.jetbrains.annotations.Contract;

class RbmApiImpl implements RbmApi {
    public static final String PATH_METRICS = "/user/metrics.xml";
    private static final String TAG = "RbmApiImpl";
    /**
     * Basic-auth login used by the authenticated calls; null means not logged in.
     */
    @Nullable private Credentials mCredentials;

    @Override public void setCredentials(@Nullable Credentials credentials) {
        mCredentials = credentials;
    }

    /**
     * Sends the serialized user without authentication. Any 2xx status yields credentials built
     * from the submitted login and password, a 400 yields the parsed Errors, and any other status
     * is reported as AuthenticationException.
     */
    @Override public Credentials createUser(User user) throws IOException, AuthenticationException, RbmRequestErrorException {
        String baseUrl = "https://www.radiobookmark.com/user.xml";

        SerDes serdes = SerDes.XML.get();
        String data = serdes.serialize(user);

        Response response = Httpx.request(baseUrl).post(Httpx.MEDIA_TYPE_XML, data).execute();
        if (response.isSuccessful())
            return new Credentials(user.login, user.password);
        if (response.code() == 400)
            throw new RbmRequestErrorException(serdes.deserialize(response.body().string(), Errors.class));

        throw new AuthenticationException();
    }

    @Override public User getUser() throws IOException, AuthenticationException, RbmRequestErrorException {
        check(mCredentials);

        String baseUrl = "https://www.radiobookmark.com/user.xml";

        // Authenticates with the stored credentials; check above guarantees they are non-null
        // here.
        Response response = Httpx.request(baseUrl).authBasic(mCredentials.username, mCredentials.password).execute();
        int status = response.code();
        LogUtils.d(TAG, "Login status: " + status);

        User resultUser;
        switch (status) {
        case HttpURLConnection.HTTP_OK:
            resultUser = parseUser(response.body().string());
            // The password on the returned user is taken from the stored credentials, not from the
            // response.
            if (resultUser != null)
                resultUser.password = mCredentials.password;
            else {
                Log.e(TAG, "Issues with parsing user info.");
                // If the body cannot be parsed, a user is built from the stored credentials and
                // the station id in settings, so a 200 response never returns null.
                resultUser = RadioBookmarkClient.createUserInfo(
                        mCredentials.username, mCredentials.password,
                        App.getSettings().getStationId());
            }
            break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
            throw new RbmRequestErrorException(SerDes.XML.get().deserialize(response.body().string(), Errors.class));
        // Every status other than 200 or 400, such as 401 or 500, is reported as
        // AuthenticationException.
        default:
            throw new AuthenticationException();
        }

        return resultUser;
    }

    @Override public void updateUser(User user) throws IOException, RbmRequestErrorException, AuthenticationException {
        check(mCredentials);
        String baseUrl = "https://www.radiobookmark.com/user.xml";

        SerDes serdes = SerDes.XML.get();
        String data = serdes.serialize(user);

        Response response = Httpx.request(baseUrl).put(Httpx.MEDIA_TYPE_XML, data).authBasic(mCredentials.username, mCredentials.password).execute();
        // The body is read before the status check because the 400 branch needs it, and an OkHttp
        // body can be consumed only once.
        String responseStr = response.body().string();
        // On success the stored login switches to the user's new login and password, so later
        // calls authenticate with the updated values. A 401 maps to AuthenticationException and
        // any other failure maps to IOException.
        if (response.isSuccessful())
            mCredentials = new Credentials(user.login, user.password);
        else if (response.code() == 400)
            throw new RbmRequestErrorException(serdes.deserialize(responseStr, Errors.class));
        else if (response.code() == 401)
            throw new AuthenticationException();
        else
            throw new IOException();
    }

    /**
     * Media types are joined with commas in their string form; for example, station 42 produces
     * "/v2/station_group.xml?station_id=42&accepts_media_types=" followed by the joined list.
     */
    @Override public List<Station> getStationGroup(int stationId, MediaType... accepts_media_types) {
        return SimpleXmlHttpClient.doRequestForList(StationInfoList.class,
            url("/v2/station_group.xml?station_id=%d&accepts_media_types=%s", stationId, Joiner.on(',').join(accepts_media_types))
        );
    }

    @Override public List<Schedule> getSchedules(int stationId, Date date) {
        List<Schedule> list = (List<Schedule>) SimpleXmlHttpClient.doRequestForList(
                ScheduleList.class,
                String.format("https://www.radiobookmark.com/stations/%d/schedules.xml?date=%s", stationId, TimeUtils.getDateFormat().format(date))
            );
        // Each schedule gets its program id copied from the nested program schedule when one
        // exists, and is stamped with the requested date.
        for (Schedule schedule : list) {
            if (schedule.getProgramSchedule() != null)
                schedule.setProgramId(schedule.getProgramSchedule().getId());
            schedule.setDay(date);
        }
        return list;
    }

    @Override public void postMetrics(Data data) throws IOException, AuthenticationException {
        check(mCredentials);

        String url = url(PATH_METRICS);
        String body = SerDes.XML.get().serialize(data);

        // TODO: Process HTTP status code
        Httpx.request(url).post(Httpx.MEDIA_TYPE_XML, body).authBasic(mCredentials.username, mCredentials.password).execute();
    }

    /**
     * The contract tells static analysis that a null argument always throws, so callers can
     * dereference mCredentials after calling check.
     */
    @Contract("null -> fail")
    private static void check(@Nullable Credentials credentials) throws AuthenticationException {
        if (credentials == null)
            throw new AuthenticationException("RBM API client is not logged-in");
    }

    /**
     * The path is appended to the base before formatting, so format specifiers in the path consume
     * args; url(PATH_METRICS) uses no args and returns the base followed by "/user/metrics.xml".
     */
    private static String url(String path, Object... args) {
        return String.format("https://www.radiobookmark.com" + path, args);
    }

    /**
     * Any deserialization failure is logged and turned into null, which is what getUser checks to
     * decide on its fallback user.
     */
    @Nullable public static User parseUser(String xml) {
        try {
            return SerDes.XML.get().deserialize(xml, User.class);
        }
        catch (Exception e) {
            Log.w(TAG, "UserInfo. Parser error.", e);
            return null;
        }
    }
}
