/*
 * Static Android logger. Debug lines and tagged warnings print only when enabled is true, untagged
 * warnings from logWarning always print, and verbose output follows a level set from outside.
 * Errors always print, but with logging disabled they show a generic message instead of the
 * detail.
 */
package com.lanbetix.sdk;

import android.util.Log;

public class Logging {
  private enum LogLevel {
    LOGGING_OFF, LOGGING_ON, LOGGING_VERBOSE
  };
  private static boolean         enabled           = false;
  private static LogLevel        verbosity         = LogLevel.LOGGING_OFF;
  private static String          tag               = "GWSDK";

  /**
   * level indexes LogLevel in declaration order: 0 is off, 1 is on and 2 is verbose. Any value
   * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  public static void SetVerbosity(int level)
  {
    verbosity = LogLevel.values()[level];
  }
  /**
   * Checks verbosity rather than enabled, so it prints at levels 1 and 2 whatever enabled is.
   */
  public static void logVerbose(String message) {
    if (verbosity != LogLevel.LOGGING_OFF)
       Log.d(tag, message);    
  }
  /**
   * An error line is written even when logging is disabled, but the message is hidden.
   */
  public static void logError(String fromClass, String message) {
    if (enabled) {
      String errTag = tag + "/" + fromClass;
      writeError(errTag, message);
    } else {
      writeError(tag, "An internal error occurred");
    }
  }

  private static void writeError(String errTag, String message) {
    Log.e(errTag, "\n*\n*\n* LanbeTixSDK ERROR: " + message + "\n*\n*\n");
  }

  public static void logDebug(String message) {
    if (enabled) {
      Log.d(tag, message);
    }
  }
  public static void logDebugWithTag(String fromClass, String message) {
    if (enabled) {
      String dbgTag = tag + "/" + fromClass;
      Log.d(dbgTag, message);
    }
  }

  public static void logWarning(String message) {
    writeWarning(tag, message);
  }
  public static void logWarningIfEnabled(String message) {
    if(enabled)
      Log.w(tag,message);
    }
  

  public static void logWarningWithTag(String fromClass, String message) {
    if (enabled) {
      String warnTag = tag + "/" + fromClass;
      writeWarning(warnTag, message);
    }
  }

  private static void writeWarning(String warnTag, String message) {
    Log.w(warnTag, "LanbeTixSDK Warning: " + message);
  }
}
