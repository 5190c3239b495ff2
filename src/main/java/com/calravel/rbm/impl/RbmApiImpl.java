/*
 * Calls the RBM web service over HTTP and maps its XML replies to data objects: it creates, reads
 * and updates the user, and fetches station groups, schedules and segment search results.
 * Credentials live in mCredentials. getUser and updateUser require setCredentials to have been
 * called first, or check throws. A 400 reply is turned into RbmRequestErrorException carrying the
 * deserialized Errors body. Other failures become AuthenticationException, or IOException in
 * updateUser.
 */
package com.calravel.rbm.impl;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.google.common.base.Joiner;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.serialization.SerDes;
import com.calravel.rbm.AuthenticationException;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.RbmRequestErrorException;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Errors;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.User;

import java.io.IOException;
import java.io.Reader;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class RbmApiImpl implements RbmApi {
    private static final String TAG = "RbmApiImpl";

    public static final String PATH_METRICS = "/user/metrics.xml";

    /**
     * Null until setCredentials is called. A successful updateUser replaces it.
     */
    private Credentials mCredentials;

    @Override
    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    @Override
    public Credentials createUser(User user) throws IOException, AuthenticationException, RbmRequestErrorException {
        final SerDes serializer = SerDes.XML.get();
        final String content = serializer.serialize(user);
        final Response resp = Httpx.request(RadioBookmarkClient.USER_URL)
                .post(Httpx.MEDIA_TYPE_XML, content)
                .execute();
        // On success the returned credentials come from the submitted user, not from the reply
        // body.
        if (resp.isSuccessful()) {
            return new Credentials(user.login, user.password);
        } else {
            // Every failure other than 400 is reported as an authentication error.
            if (resp.code() != 400) {
                throw new AuthenticationException();
            }
            throw new RbmRequestErrorException(serializer.deserialize(resp.body().string(), Errors.class));
        }
    }

    @Override
    public User getUser() throws IOException, AuthenticationException, RbmRequestErrorException {
        check(mCredentials);
        final Response resp = Httpx
                .request(RadioBookmarkClient.USER_URL)
                .authBasic(mCredentials.username, mCredentials.password)
                .execute();
        switch (resp.code()) {
            case 200:
                User u = parseUser(resp.body().string());
                // The password is copied from the stored credentials onto the parsed user.
                if (u != null) u.password = mCredentials.password;
                else {
                    Log.e(TAG, "Issues with parsing user info.");
                    // parseUser returns null on any parse error. A user is then built from the
                    // stored credentials and the configured brand station id, so a 200 reply never
                    // yields null.
                    u = RadioBookmarkClient.createUserInfo(mCredentials.username, mCredentials.password,
                            RbmApi.config.brandStationIdSupplier.getAsInt());
                }
                return u;
            case 400:
                throw new RbmRequestErrorException(SerDes.XML.get().deserialize(resp.body().string(), Errors.class));
            default:
                throw new AuthenticationException();
        }
    }

    @Override
    public void updateUser(User user) throws IOException, RbmRequestErrorException, AuthenticationException {
        check(mCredentials);
        final SerDes serializer = SerDes.XML.get();
        final String content = serializer.serialize(user);
        final Response resp = Httpx
            .request(RadioBookmarkClient.USER_URL)
            .put(Httpx.MEDIA_TYPE_XML, content)
            .authBasic(mCredentials.username, mCredentials.password)
            .execute();
        // The body is read before branching so that the 400 branch can deserialize the errors from
        // it.
        final String respContent = resp.body().string();
        if (resp.isSuccessful()) {
            // Later calls authenticate with the new login and password.
            mCredentials = new Credentials(user.login, user.password);
        } else if (resp.code() == 400) {
            throw new RbmRequestErrorException(serializer.deserialize(respContent, Errors.class));
        } else if (resp.code() == 401) {
            throw new AuthenticationException();
        } else {
            throw new IOException();
        }
    }

    @Override
    public List<Station> getStationGroup(int brandStationId, Codec... mediaTypes) {
        // Each codec's string form is joined with commas. Brand station 12 with two codecs gives
        // station_id=12&accepts_media_types=first,second.
        return SimpleXmlHttpClient.doRequestForList(StationInfoList.class,
                url("/v2/station_group.xml?station_id=%d&accepts_media_types=%s", brandStationId,
                        Joiner.on(',').join(mediaTypes)));
    }

    @Override
    public List<Schedule> getSchedules(int stationId, Date day) {
            // The day is sent in yyyyMMdd form.
            final List<Schedule> list = SimpleXmlHttpClient.doRequestForList(ScheduleList.class,
                String.format(RbmApi.config.baseUrl + "/stations/%d/schedules.xml?date=%s", stationId,
                        TimeUtils.getDateFormat().format(day)));
            // Each schedule gets its program id from its program schedule when there is one, and
            // gets the requested day.
            for (Schedule s : list) {
                if (s.getProgramSchedule() != null) s.setProgramId(s.getProgramSchedule().getId());
                s.setDay(day);
            }
            return list;
    }

    @Override
    public List<Segment> searchSegments(String keywords, int offset, int limit, String program, Integer stationId) {
        final String url = RbmApi.config.baseUrl + "/v2/segments/search.xml";
        final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // source and station_group_id are only added when given. search, offset and limit are
        // always sent.
        if (LangUtils.isNotEmpty(program)) uriBuilder.appendQueryParameter("source", program);
        if (stationId != null) uriBuilder.appendQueryParameter("station_group_id", stationId.toString());

        uriBuilder.appendQueryParameter("search", keywords)
                  .appendQueryParameter("offset", String.valueOf(offset))
                  .appendQueryParameter("limit", String.valueOf(limit));
        // The reader is closed by try-with-resources, even when parsing fails.
        try (Reader r = Httpx.get(uriBuilder.build().toString()).charStream()) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(r);
            return SegmentParser.readSearchResults(parser);
        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O errors are rethrown unchecked, because the method declares no checked
            // exceptions.
            return LangUtils.throwUnchecked(e);
        }
    }

    private static void check(Credentials credentials) throws AuthenticationException {
        if (credentials == null) throw new AuthenticationException("RBM API client is not logged-in");
    }

    /**
     * baseUrl is put in front of the spec, and the whole string is then formatted with args.
     */
    private static String url(String spec, Object ... args) { return String.format(RbmApi.config.baseUrl + spec, args); }

    /**
     * Returns null instead of throwing when deserialization fails, after logging a warning.
     */
    public static User parseUser(String content) {
        User info = null;
        try {
            final SerDes serializer = SerDes.XML.get();
            info = serializer.deserialize(content, User.class);
        } catch (Exception e) {
            Log.w(TAG, "UserInfo. Parser error.", e);
        }
        return info;
    }
}
