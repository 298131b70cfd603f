/*
 * A manual harness run as a JUnit test: it builds one launch intent, lets Robolectric bring
 * CustomTabsActivity to resumed, then prints the outcome.
 */
package com.calranor.webview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Android's part for CustomTabsActivity with an intent built from the system
 * properties action, url and data, and prints what the activity did. Run with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void run() {
    // Without an action property the intent uses OPEN_ACTION. The url extra and the data are added
    // only when their properties are set.
    Intent intent = new Intent(System.getProperty("action", CustomTabsActivity.OPEN_ACTION));
    if (System.getProperty("url") != null) {
      intent.putExtra(CustomTabsActivity.URL_EXTRA, System.getProperty("url"));
    }
    if (System.getProperty("data") != null) {
      intent.setData(Uri.parse(System.getProperty("data")));
    }
    // Sends Robolectric's log output to stdout before setup, so the activity's own log lines
    // appear alongside the report.
    ShadowLog.stream = System.out;
    CustomTabsActivity activity = Robolectric.buildActivity(CustomTabsActivity.class, intent).setup().get();
    // Only the first started intent is read; any later ones stay queued and are not printed.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    System.out.println("Started: " + (started == null ? "nothing"
        : started.getAction() + " " + started.getDataString()));
    System.out.println("Finishing: " + activity.isFinishing());
    System.out.println("Completion URL: " + CWebViewPlugin.mCustomTabsCompletionUrl);
  }
}
