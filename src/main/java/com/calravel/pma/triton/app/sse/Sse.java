/*
 * Opens an HTTP request that asks for an event stream, reads the response body line by line and
 * turns those lines into server-sent events. RxSse.connectTo builds the request, perform runs the
 * call when subscribed and emits the body source, readLines emits one UTF-8 line at a time and
 * closes the source when the line flow ends, Line.parse splits each line into a field and a value,
 * and one Buffer fed through scan gathers fields until a blank line completes a message. Only
 * complete buffer states pass the filter and are copied into MessageEvent objects.
 */
package com.calravel.pma.triton.app.sse;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Objects;
import com.google.common.base.MoreObjects;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Source;

@SuppressWarnings("WeakerAccess")
public class Sse {
  private static final String TAG = "ServerSentEvents";

  public static class RxSse {
    private static final String SSE_MIME_TYPE = "text/event-stream";
    private static final String ACCEPT_HEADER = "Accept";

    private final Call.Factory callFactory;

    public RxSse(final Call.Factory callFactory) {
      this.callFactory = callFactory;
    }

    public Flowable<MessageEvent> connectTo(final String url) {
      return start(prepare(url));
    }

    /**
     * put changes the Buffer and returns that same object, so scan passes one shared instance
     * downstream and filter and map read its state right after each line.
     */
    private Flowable<MessageEvent> start(final Request req) {
      return perform(req)
          .flatMapPublisher(RxSse::readLines)
          .map(Line::parse)
          .scan(new Buffer(), Buffer::put)
          .filter(Buffer::isMessageComplete)
          .map(Buffer::buildMessage);
    }

    /**
     * The call runs on subscription. Exceptional catches failures from execute and from handle, so
     * a network failure, a missing body or an error status reaches the subscriber through onError.
     */
    private Single<BufferedSource> perform(final Request req) {
      return Single.create(emitter ->
      {
        final Call call = callFactory.newCall(req);
        // Disposing the Single cancels the OkHttp call that is still running.
        emitter.setCancellable(call::cancel);
        Exceptional.of(call::execute)
            .map(RxSse::handle)
            .ifPresent(emitter::onSuccess)
            .ifException(e ->
            {
              // Cancelling after a dispose makes execute fail, and this check keeps that failure
              // from being reported to a subscriber that has already gone.
              if (!emitter.isDisposed())
                emitter.onError(e);
            });
      });
    }

    /**
     * A response that is not 2xx is thrown as an error built from its status line. For example,
     * code 404 with message "Not Found" gives "HTTP/1.1 404 Not Found", because %S upper-cases the
     * protocol name.
     */
    private static BufferedSource handle(Response response) {
      final ResponseBody body = Objects.requireNonNull(response.body(), "response's body is null");
      if (!response.isSuccessful())
        throw LangUtils.error(statusLine(response));
      else
        return body.source();
    }

    /**
     * Flowable.using ties the source's life to the line flow, so the source is closed when that
     * flow completes, fails or is cancelled.
     */
    private static Flowable<String> readLines(BufferedSource bufferedSource) {
      return Flowable.using(
          () -> bufferedSource, source -> handleResponse(source), Source::close);
    }

    private static String statusLine(Response response) {
      return String.format(Locale.US, "%S %d %s", response.protocol(), response.code(), response.message());
    }

    private static Flowable<String> handleResponse(final BufferedSource reader) {
      // Each downstream request pulls one line. readUtf8LineStrict throws if the data runs out
      // before a line break.
      return Flowable.generate(emitter -> {
        if (reader.isOpen()) emitter.onNext(reader.readUtf8LineStrict());
        else emitter.onComplete();
      });
    }


    private static Request prepare(final String url) {
      return new Request.Builder()
          .url(url)
          .header(ACCEPT_HEADER, SSE_MIME_TYPE)
          .build();
    }

  }

  /**
   * Holds the event being built. Data lines are joined with '\n'. lastEventId and retry carry over
   * from one message to the next, while data and eventType are reset when a message is followed by
   * a new line.
   */
  static class Buffer {
    private static final String DEFAULT_EVENT = "";
    private static final String DEFAULT_ID = "";
    private static final long DEFAULT_RETRY = 3000;

    private String lastEventId = DEFAULT_ID;
    private String eventType = DEFAULT_EVENT;
    private StringBuffer data = new StringBuffer();
    private long retry = DEFAULT_RETRY;

    private boolean messageComplete = false;

    boolean isMessageComplete() {
      return messageComplete;
    }

    Buffer put(final Line line) {
      // Identity comparison works because parse returns the shared BLANK instance for every empty
      // line.
      if (Line.BLANK == line) {
          /*
           * If the line is blank (a blank line AFTER a valid line)
           * Trigger the event.
           */
        if (!messageComplete && data.length() > 0) { // means that line before is valid
          // Drops the newline added after the last data line. For example, "data: a", "data: b"
          // and then a blank line give "a\nb". A blank line with no data, or a second blank line,
          // changes nothing.
          if (data.charAt(data.length() - 1) == '\n') {
            data.deleteCharAt(data.length() - 1);
          }
          messageComplete = true;
        }
      } else {
        // The reset waits for the next non-blank line so that buildMessage can still read the
        // finished message after the blank line.
        if (messageComplete) {
          data = new StringBuffer();
          eventType = DEFAULT_EVENT;
          messageComplete = false;
        }

        final String value = line.value();
        // Unknown fields are ignored. So are comment lines such as ":ping", which parse to an
        // empty field.
        switch (line.field()) {
          case Line.FIELD_DATA:
            data.append(value).append('\n');
            break;
          case Line.FIELD_ID:
            lastEventId = value;
            break;
          case Line.FIELD_EVENT:
            eventType = value;
            break;
          case Line.FIELD_RETRY:
            retry = LangUtils.check(LangUtils.parseLongQuietly(value), DEFAULT_RETRY);
            break;
        }
      }
      return this;
    }

    MessageEvent buildMessage() {
      // Must only be called after a blank line has completed a message.
      if (!messageComplete) throw new IllegalStateException("event is not ready");
      return new MessageEvent(lastEventId, retry, eventType, data.toString());
    }
  }

  public static class Line {
    static final String FIELD_DATA = "data";
    static final String FIELD_EVENT = "event";
    static final String FIELD_ID = "id";
    static final String FIELD_RETRY = "retry";
    private static final char SPACE = ' ';
    private static final char COLON = ':';

    public static final Line BLANK = new Line("", "");

    private final String field;
    private final String value;

    private Line(String field, String value) {
      this.field = field;
      this.value = value;
    }

    public String field() {
      return field;
    }

    public String value() {
      return value;
    }

    /**
     * Splits on the first colon and strips every leading space from the value. For example, "data:
     * a:b" gives field "data" and value "a:b". A line without a colon becomes a field with an
     * empty value.
     */
    public static Line parse(String line) {
      Log.d(TAG, "parse() called with: line = [" + line + "]");
      if (line.isEmpty())
        return Line.BLANK;
      int colonIndex = line.indexOf(COLON);
      boolean isColonFound = colonIndex != -1;

      final String f = isColonFound ? line.substring(0, colonIndex) : line;
      final String v = isColonFound ? removeSpaceAtBeginning(line.substring(colonIndex + 1)) : "";

      return new Line(f, v);
    }

    private static String removeSpaceAtBeginning(String str) {
      int index = 0;
      while (index < str.length() && str.charAt(index) == SPACE) {
        ++index;
      }
      return str.substring(index);
    }

  }

  public static class MessageEvent {
    public final String lastId;
    public final Long retry;
    public final String event;
    public final String data;

    MessageEvent(String lastId, Long retry, String event, String data) {
      this.lastId = lastId;
      this.retry = retry;
      this.event = event;
      this.data = data;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("lastId", lastId)
          .add("retry", retry)
          .add("event", event)
          .add("data", data)
          .toString();
    }
  }
}
