/*
 * Formats a millisecond duration as a clock label.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

  /**
   * A time label: mm:ss, with the hours in front (h:mm:ss) when there are any. 65000 ms gives
   * 01:05, 3725000 ms gives 1:02:05.
   */
  public static String generateTime(long time) {
    // Fractions of a second are dropped: 59999 ms gives 00:59.
    long totalSeconds = time / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    // Hours are not wrapped into days: 90000000 ms gives 25:00:00.
    long hours = totalSeconds / 3600;
    return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        : String.format(Locale.US, "%02d:%02d", minutes, seconds);
  }
}
