/*
 * Turns a day text and start and end time texts into a DateTimeInterval. The times are read in the
 * from zone on either the given day or the default day, and both ends are converted to local
 * date-times in the to zone. An end time earlier than the start time is placed on the next day.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers;

import com.google.common.base.MoreObjects;
import com.calravel.pra.common.DateTimeInterval;

import java.text.ParsePosition;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;

import static org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;
import static org.threeten.bp.temporal.ChronoField.HOUR_OF_DAY;
import static org.threeten.bp.temporal.ChronoField.MINUTE_OF_HOUR;
import static org.threeten.bp.temporal.ChronoField.SECOND_OF_MINUTE;
import static org.threeten.bp.temporal.ChronoUnit.DAYS;

class DailyTimeParser implements TimeParser {

  private final ZoneId from;
  private final ZoneId to;
  private final ZonedDateTime defaultDay;

  DailyTimeParser(ZoneId from, ZoneId to, ZonedDateTime defaultDay) {
    this.from = from;
    this.to = to;
    this.defaultDay = defaultDay;
  }

  @Override
  public DateTimeInterval parseTimeInterval(String day, String startTime, String endTime) {
    LocalTime tstart = parseLocalTime(startTime, 0);
    // Missing seconds default to 0 for the start and 59 for the end, so 12:00 to 12:05 covers
    // 12:00:00 through 12:05:59.
    LocalTime tend = parseLocalTime(endTime, 59);

    ZonedDateTime date = day.isEmpty()
      ? useDefaultDay(defaultDay, from)
      : parseDayDate(day, from);

    LocalDateTime start = withTime(date, tstart)
      .withZoneSameInstant(to)
      .toLocalDateTime();
    // Example: 23:30 to 00:15 ends at 00:15:59 on the following day. Equal times stay on the same
    // day.
    LocalDateTime end = withTime(tend.isBefore(tstart) ? date.plusDays(1) : date, tend)
      .withZoneSameInstant(to)
      .toLocalDateTime();

    return new DateTimeInterval(start, end);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("from", from)
      .add("to", to)
      .add("defaultDay", defaultDay)
      .toString();
  }

  // INTERNALS

  /*
   * A time like 12:21 has no seconds, so the given default is used for them.
   */
  static LocalTime parseLocalTime(CharSequence text, int ss) {
    // ss is checked to be within 0–59 before parsing. parseUnresolved reports failure through pos
    // rather than by throwing, so the error index is turned into a DateTimeParseException here.
    // Any fraction of a second that is parsed is not used.
    final int sec = SECOND_OF_MINUTE.checkValidIntValue(ss);
    final ParsePosition pos = new ParsePosition(0);
    final TemporalAccessor temporal = DateTimeFormatter.ISO_LOCAL_TIME.parseUnresolved(text, pos);

    int errorIndex = pos.getErrorIndex();
    if (errorIndex >= 0)
      throw new DateTimeParseException("Text '" + text + "' could not be parsed at index " + errorIndex, text,
        errorIndex);

    return temporal.query(tta -> LocalTime.of(
        getIntFieldValue(tta, HOUR_OF_DAY, 0),
        getIntFieldValue(tta, MINUTE_OF_HOUR, 0),
        getIntFieldValue(tta, SECOND_OF_MINUTE, sec)
      )
    );
  }

  /**
   * The default instant is moved into zone before truncating, so the day taken is the calendar day
   * in that zone.
   */
  static ZonedDateTime useDefaultDay(final ZonedDateTime defaultDay, ZoneId zone) {
    return defaultDay
      .withZoneSameInstant(zone)
      .truncatedTo(DAYS);
  }

  static ZonedDateTime parseDayDate(String text, ZoneId zone) {
    // The text must be a full ISO date-time. A zone or offset after it overrides zone, which is
    // used otherwise. Only the date survives the truncation to midnight.
    DateTimeFormatter f = new DateTimeFormatterBuilder()
      .append(ISO_LOCAL_DATE_TIME)
      .optionalStart()
      .appendZoneOrOffsetId()
      .toFormatter()
      .withZone(zone);
    TemporalAccessor tta = f.parse(text);
    return ZonedDateTime.from(tta).truncatedTo(DAYS);
  }

  private static int getIntFieldValue(TemporalAccessor tta, ChronoField field, int defaultValue) {
    return tta.isSupported(field) ? tta.get(field) : field.checkValidIntValue(defaultValue);
  }

  private static ZonedDateTime withTime(ZonedDateTime date, LocalTime time) {
    return date
      .withHour(time.getHour())
      .withMinute(time.getMinute())
      .withSecond(time.getSecond());
  }
}
