package com.calravel.rbm;

import com.annimon.stream.function.IntSupplier;
import com.calravel.commons.func.Consumer;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.User;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public interface RbmApi {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * Config. Its fields stay mutable and are read when they are used, not when the class loads.
     */
    Config config = new Config();

    List<Station> getStationGroup(int groupId, Codec... codecs);

    List<Segment> searchSegments(String query, int offset, int pageSize, String phraseMatch, Integer cacheAge);

    List<Schedule> getSchedules(int stationId, Date date);

    void setCredentials(Credentials credentials);
    Credentials createUser(User user) throws AuthenticationException, IOException, RbmRequestErrorException;
    User getUser() throws AuthenticationException, RbmRequestErrorException, IOException;
    void updateUser(User user) throws IOException, RbmRequestErrorException, AuthenticationException;

    /** Media types of programs and streams, as the RBM web API names them (upper case). */
    enum MediaType {
        MP3,
        AAC,
        REAL,
        WMA,
        FLASH_MP3,
        AUTHENTICATED_MP3,
        AUTHENTICATED_AAC,
        HLS_MP3,
        HLS_AAC
    }

    class Config {
        /**
         * The setting that points the RBM hosts at another server (e.g. the stand-in in stubs/rbm-server):
         * the system property {@code rbm.host}, e.g. {@code -Drbm.host=http://127.0.0.1:8090}.
         */
        public static final String HOST_PROPERTY = "rbm.host";

        /** The host the setting names, or {@code url} when it names none. */
        public static String host(String url) {
            return System.getProperty(HOST_PROPERTY, url);
        }

        /**
         * RbmWebApi.Builder parses this on every build() that has no base URL set. It must
         * therefore hold an absolute http(s) URL before then.
         */
        public String baseUrl;
        public IntSupplier brandStationIdSupplier;
        public Consumer<Throwable> crashReporter;
    }

    interface Factory {
        RbmApi create();
    }
}
