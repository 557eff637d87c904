/*
 * Sends player log lines to YLog under one tag, formatting each message with String.format first.
 * If the format needs more arguments than were given, the exception is logged as an error in place
 * of the message.
 */
package io.vov.vitamio.utils;

import com.yy.android.educommon.log.YLog;

import java.util.MissingFormatArgumentException;

public class Log {
  public static final String TAG = "Vitamio[Player]";

  public static void i(String msg, Object... args) {
    try {
      YLog.info(TAG, String.format(msg, args));
    } catch (MissingFormatArgumentException e) {
      YLog.error(TAG, "vitamio.Log", e);
    }
  }

  public static void d(String msg, Object... args) {
    try {
      YLog.debug(TAG, String.format(msg, args));
    } catch (MissingFormatArgumentException e) {
      YLog.error(TAG, "vitamio.Log", e);
    }
  }

  public static void e(String msg, Object... args) {
    try {
      YLog.error(TAG, String.format(msg, args));
    } catch (MissingFormatArgumentException e) {
      YLog.error(TAG, "vitamio.Log", e);
    }
  }

  /**
   * When the second argument is a Throwable, Java picks this non-varargs overload, so msg is
   * logged unformatted along with the stack trace.
   */
  public static void e(String msg, Throwable t) {
    YLog.error(TAG, msg, t);
  }
}
