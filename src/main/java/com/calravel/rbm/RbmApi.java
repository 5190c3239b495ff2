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
    Config config = new Config();

    List<Station> getStationGroup(int groupId, Codec... codecs);

    List<Segment> searchSegments(String query, int offset, int pageSize, String phraseMatch, Integer cacheAge);

    List<Schedule> getSchedules(int stationId, Date date);

    void setCredentials(Credentials credentials);
    Credentials createUser(User user) throws AuthenticationException, IOException, RbmRequestErrorException;
    User getUser() throws AuthenticationException, RbmRequestErrorException, IOException;
    void updateUser(User user) throws IOException, RbmRequestErrorException, AuthenticationException;

    class Config {
        public String baseUrl;
        public IntSupplier brandStationIdSupplier;
        public Consumer<Throwable> crashReporter;
    }

    interface Factory {
        RbmApi create();
    }
}
