/*
 * Retrofit definition for the PBS TV schedule service, which returns one day's Schedule for a call
 * sign as an RxJava Single. The response body is parsed with Gson. A custom converter writes the
 * DateTime path value in yyyyMMdd form, so the time of day never reaches the URL.
 */
package com.calravel.pra.pbs.schedule;

import com.calravel.pra.pbs.schedule.model.Schedule;

import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface PbsScheduleApi {

  String BASE_URL = "https://services.pbs.org/tvss/";

  @GET("{callSign}/day/{date}/")
  Single<Schedule> schedule(
      @Header("X-PBSAUTH") String authKey,
      @Path("callSign") String callSign,
      @Path("date") DateTime date
  );

  /**
   * Every call builds a new Retrofit instance and a new service.
   */
  static PbsScheduleApi get() {
    return new Retrofit.Builder()
        .baseUrl(PbsScheduleApi.BASE_URL)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addConverterFactory(new DateTimeConverterFactory())
        .build()
        .create(PbsScheduleApi.class);
  }

  class DateTimeConverterFactory extends Converter.Factory {

    @Nullable
    @Override
    public Converter<DateTime, String> stringConverter(
        Type type, Annotation[] annotations, Retrofit retrofit) {
      // Returning null for other types lets Retrofit try its other converters.
      return type == DateTime.class
          ? value -> value.toString("yyyyMMdd")
          : null;
    }

  }

}
