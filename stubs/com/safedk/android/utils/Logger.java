// Stand-in for SafeDK's Logger (an ad-monitoring SDK that no registry serves): it logs the message
// at debug level through android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
  public static void d(String message) {
    Log.d("SafeDK", message);
  }
}
