/*
 * Logs a caught exception, with its stack trace, to Android's error log under one tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
   public static void log(Exception ex) {
      Log.e("wellaren", "Caught exception", ex);
   }
}
