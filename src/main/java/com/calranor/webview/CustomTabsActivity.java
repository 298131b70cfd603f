/*
 * Opens a URL in a Custom Tab on OPEN_ACTION, finishes on CLOSE_ACTION, and treats any other
 * intent as a redirect whose URI is stored in CWebViewPlugin.mCustomTabsCompletionUrl when its
 * scheme matches the completion scheme. mCustomTabsWasLaunched records a successful launch, and
 * both onRestart and a restored saved state use it to finish the activity once the user returns
 * from the tab. The `.CustomTabsIntentFilter` component is switched on in onCreate and off in
 * onDestroy.
 */
package com.calranor.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.safedk.android.utils.Logger;

public class CustomTabsActivity extends Activity {
  private static final String CUSTOM_TABS_WAS_LAUNCHED_KEY = "com.calranor.webview.CUSTOM_TABS_WAS_LAUNCHED_KEY";
  public static final String CLOSE_ACTION                  = "CustomTabsActivity.action_close";
  public static final String OPEN_ACTION                   = "CustomTabsActivity.action_open";
  public static final String URL_EXTRA                     = "url";
  private static final String TAG = "UbiOverlay";

  /**
   * Set only after launchUrl returns without throwing; it is saved in onSaveInstanceState so a
   * recreated activity can tell that a tab was already opened.
   */
  private boolean mCustomTabsWasLaunched;

  // Enables or disables the `.CustomTabsIntentFilter` component of this package.
  // It is enabled when this activity is created and disabled again when it is destroyed.
  private void setIntentFilterEnabled(Context pContext, boolean pEnable) {
    final int enabledSetting  = pEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    final ComponentName name = new ComponentName(getPackageName(), getPackageName() + ".CustomTabsIntentFilter");
    final PackageManager pm = pContext.getPackageManager();
    pm.setComponentEnabledSetting(name, enabledSetting, PackageManager.DONT_KILL_APP);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A recreated activity whose tab was already launched finishes at once instead of reading the
    // intent and opening a second tab.
    if (savedInstanceState != null && savedInstanceState.getBoolean(CUSTOM_TABS_WAS_LAUNCHED_KEY)) {
      finish();
      return;
    }

    setIntentFilterEnabled(this, true);
    onIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    setIntentFilterEnabled(this, false);
  }

  void onIntent(Intent intent) {
    String action = intent.getAction();

    if (OPEN_ACTION.equals(action)) {
      String url = intent.getStringExtra(URL_EXTRA);
      CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

      try {
        launchUrl(customTabsIntent, this, Uri.parse(url));
        // If the url extra is missing, Uri.parse throws NullPointerException before launchUrl
        // runs, so this flag stays false and the activity stays open after the error is logged.
        mCustomTabsWasLaunched = true;
      } catch (NullPointerException e) {
        Log.e(TAG, "[Error] Null URL string");
      }
    } else if (CLOSE_ACTION.equals(action)) {
      finish();
    } else {
      Uri data = intent.getData();
      String scheme = getString(R.string.custom_tabs_completion_scheme);

      // Only a URI whose scheme equals the completion-scheme resource is stored; anything else is
      // logged with its component, action and categories.
      if (data != null && scheme.equals(data.getScheme())) {
        CWebViewPlugin.mCustomTabsCompletionUrl = data.toString();
      } else {
        StringBuilder builder = new StringBuilder(150);
        builder.append("[Error] Invalid intent received.\n");
        if (intent.getComponent() != null) {
          builder.append(" Component Class: ").append(intent.getComponent().getClassName()).append("\n");
        }
        builder.append(" Action: ").append(intent.getAction()).append("\n Categories: ");
        builder.append(String.valueOf(intent.getCategories()));
        Log.e(TAG, builder.toString());
      }

      // Both redirect outcomes finish, so this branch never leaves the activity on screen.
      finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Later intents reach the running instance here and go through the same dispatch as the first
    // one.
    onIntent(intent);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // onRestart runs when the activity becomes visible again after being stopped, such as when the
    // Custom Tab is dismissed; a launched tab then means the activity's work is done.
    if (mCustomTabsWasLaunched) {
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(CUSTOM_TABS_WAS_LAUNCHED_KEY, mCustomTabsWasLaunched);
  }

  // Logs the call, then launches the Custom Tab unless the URI is null.
  public static void launchUrl(CustomTabsIntent customTabsIntent,
      Context context, Uri uri) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
    if (uri == null) {
      return;
    }
    customTabsIntent.launchUrl(context, uri);
  }
}
