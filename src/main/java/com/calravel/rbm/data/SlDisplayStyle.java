/*
 * Wraps a raw display-style string for a station page and answers layout questions from it:
 * aspect-ratio checks, and an image height by size with the width derived from that height. The
 * parsed style is cached in a transient field, so it is rebuilt lazily after deserialization. A
 * value that fails to parse falls back to the result of parse(null).
 */
package com.calravel.rbm.data;

import com.annimon.stream.Exceptional;

import java.io.Serializable;

/**
 * Display style of station page.
 */
public class SlDisplayStyle implements Serializable {

  private static final long serialVersionUID = -3284877327617272648L;

  String value;
  transient private StationLayout.DisplayStyle parsedValue;

  public SlDisplayStyle(String value) {
    this.value = value;
  }

  public boolean is4x3() {
    return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.RATIO_4x3;
  }

  public boolean isRect() {
    return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.RECT;
  }

  public boolean isFitWidth() {
    return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.FIT_WIDTH;
  }

  /**
   * SMALL, MEDIUM and LARGE map to 140, 196 and 238; any other size gives 0.
   */
  public int getImageHeight() {
    switch (getDisplayStyle().size) {
      case SMALL:
        return 140;
      case MEDIUM:
        return 196;
      case LARGE:
        return 238;
      default:
        return 0;
    }
  }

  public int getImageWidth() {
    return getDisplayStyle().aspectRatio.applyToHeightSafe(getImageHeight());
  }

  /**
   * Tests the raw string case-insensitively, not the parsed style.
   */
  public boolean isVisualSchedule() {
    return "medVisualSchedule".equalsIgnoreCase(value)
           || "largeVisualSchedule".equalsIgnoreCase(value);
  }

  public String getValue() {
    return value;
  }

  public StationLayout.DisplayStyle getDisplayStyle() {
    if (parsedValue == null) {
      parsedValue = Exceptional.of(() -> StationLayout.DisplayStyle.parse(value)).getOrElse(StationLayout.DisplayStyle.parse(null));
    }
    return parsedValue;
  }
}
