/*
 * Robolectric tests that run CustomTabsActivity through its lifecycle and check only its outside
 * effects: the intents it starts, whether it finishes, the enabled state of the
 * CustomTabsIntentFilter alias, CWebViewPlugin's static URL, and log lines. Started intents come
 * from a queue on the application shadow, so each read consumes one, and later reads see only
 * newer launches.
 */
package com.calranor.webview;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Built from the runtime package name: for example, package a.b gives
   * a.b.CustomTabsIntentFilter, which is queried as a component of this app.
   */
  private final String alias = app.getPackageName() + ".CustomTabsIntentFilter";

  private static ActivityController<CustomTabsActivity> start(Intent intent) {
    return Robolectric.buildActivity(CustomTabsActivity.class, intent).setup();
  }

  private static Intent open(String url) {
    return new Intent(CustomTabsActivity.OPEN_ACTION).putExtra(CustomTabsActivity.URL_EXTRA, url);
  }

  private int aliasState() {
    // Returns a PackageManager COMPONENT_ENABLED_STATE_* value. An alias that was never set
    // explicitly reports the default state, so the tests check it only after a launch or destroy.
    return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, alias));
  }

  private boolean logged(String text) {
    // This is a substring match over every message logged under that tag so far, so a longer line
    // that contains the text also passes.
    return ShadowLog.getLogsForTag("UbiOverlay").stream().anyMatch(l -> l.msg.contains(text));
  }

  @Test
  public void openLaunchesTheUrlAndEnablesTheFilter() {
    start(open("https://example.org/a"));
    Intent tab = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, tab.getAction());
    assertEquals("https://example.org/a", tab.getDataString());
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, aliasState());

    start(open(null));
    // The earlier read already took the first launch off the queue, so null here means the
    // null-URL launch started nothing.
    assertNull(shadowOf(app).getNextStartedActivity());
    assertTrue(logged("[Error] Null URL string"));
  }

  @Test
  public void closeFinishesAndDestroyDisablesTheFilter() {
    ActivityController<CustomTabsActivity> controller = start(open("https://example.org/a"));
    // CLOSE_ACTION goes to the running instance as a new intent; no second activity is created.
    controller.newIntent(new Intent(CustomTabsActivity.CLOSE_ACTION));
    assertTrue(controller.get().isFinishing());
    // The alias is expected to be disabled only after destroy, not at finish, so the full teardown
    // runs before the check.
    controller.pause().stop().destroy();
    assertEquals(COMPONENT_ENABLED_STATE_DISABLED, aliasState());
  }

  @Test
  public void completionRedirectThroughTheAliasIsStored() {
    String url = app.getString(R.string.custom_tabs_completion_scheme) + "://done?code=42";
    Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    start(open("https://example.org/a"));
    // This lookup runs after the launch above, which the first test shows enables the alias.
    assertEquals(alias, app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
    assertTrue(start(redirect).get().isFinishing());
    assertEquals(url, CWebViewPlugin.mCustomTabsCompletionUrl);
  }

  @Test
  public void otherIntentsAreRejected() {
    // The static field can keep a value from an earlier launch, so it is cleared here to let the
    // final assertNull prove that these intents stored nothing.
    CWebViewPlugin.mCustomTabsCompletionUrl = null;
    assertTrue(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.org"))).get().isFinishing());
    assertTrue(start(new Intent()).get().isFinishing());
    assertNull(CWebViewPlugin.mCustomTabsCompletionUrl);
    // Only the VIEW launch's message is matched. The empty Intent has no action, so its log line
    // would read differently.
    assertTrue(logged("[Error] Invalid intent received.\n Component Class: "
        + CustomTabsActivity.class.getName() + "\n Action: android.intent.action.VIEW"));
  }

  @Test
  public void leavingTheTabFinishesAndARestoredInstanceOpensNothing() {
    Bundle state = new Bundle();
    ActivityController<CustomTabsActivity> controller = start(open("https://example.org/a"));
    // Saving state and then stopping and restarting models the user coming back from the tab, and
    // the activity is expected to finish on that return.
    controller.saveInstanceState(state).pause().stop().restart();
    assertTrue(controller.get().isFinishing());
    // This drains the intent from the first launch so that the final assertNull checks only the
    // restored instance.
    shadowOf(app).getNextStartedActivity();
    // Passing the saved Bundle recreates the activity from state, and it must not reopen the URL
    // even though the intent still carries one.
    assertTrue(Robolectric.buildActivity(CustomTabsActivity.class, open("https://example.org/a"))
        .setup(state).get().isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
