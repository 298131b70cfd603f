/*
 * A single mutable static slot, read and cleared directly by the tests.
 */
package com.calranor.webview;

/** The app's web-view plugin: holds the completion URL that CustomTabsActivity receives. */
public class CWebViewPlugin {
  public static String mCustomTabsCompletionUrl;
}
