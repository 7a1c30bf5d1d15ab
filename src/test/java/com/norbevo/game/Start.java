/*
 * Boots MainActivity with a real Capacitor bridge under Robolectric and replays steps against it:
 * links as new intents, "back" as a back press, and "Plugin.method {json}" as bridge messages. The
 * run test reads the steps from the steps system property and prints the URL, background,
 * keep-screen-on flag and finishing state after each one. launch must run first, since the other
 * methods read the controller and activity it sets.
 */
package com.norbevo.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The start (host only): runs MainActivity with the real bridge and -Dsteps. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Set by launch; step sends later links through it as new intents.
   */
  ActivityController<MainActivity> controller;
  MainActivity activity;
  /**
   * Counter for callback ids, so each plugin call in a run gets its own, starting at 1.
   */
  int calls;

  @Test
  public void run() throws Exception {
    String[] steps = System.getProperty("steps", "").split(";");
    int i = steps[0].contains("://") ? 1 : 0;
    launch(i == 1 ? steps[0].trim() : null);
    System.out.println("launch: " + report());
    for (; i < steps.length; i++) {
      if (steps[i].isBlank()) continue;
      String answer = step(steps[i].trim());
      System.out.println(steps[i] + ": " + report() + (answer == null ? "" : "\n  answer: " + answer));
    }
  }

  MainActivity launch(String link) {
    // The device's WebView, whose version Capacitor checks.
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120";
    ShadowWebView.setCurrentWebViewPackage(webView);
    controller = Robolectric.buildActivity(MainActivity.class, intent(link)).setup();
    activity = controller.get();
    // Records the first loaded page, so a later back press has an entry to return to.
    shadowOf(webView()).pushEntryToHistory(url());
    return activity;
  }

  /** Returns a plugin call's answer to the web app. */
  String step(String step) throws InterruptedException {
    String url = url();
    if (step.equals("back")) {
      activity.onBackPressed();
    } else if (step.contains("://")) {
      controller.newIntent(intent(step));
      // Robolectric's WebView keeps no history: a page loaded enters it, as on a device.
      if (!url.equals(url())) shadowOf(webView()).pushEntryToHistory(url());
    } else {
      // The limit of 3 keeps dots and spaces inside the options: "AppBars.setColor {...}" gives
      // plugin, method and JSON, and "LanInfo.getAddresses" falls back to "{}".
      String[] p = step.split("[. ]", 3);
      ((MessageHandler) shadowOf(webView()).getJavascriptInterface("androidBridge")).postMessage(
          "{\"callbackId\":\"" + ++calls + "\",\"pluginId\":\"" + p[0] + "\",\"methodName\":\""
              + p[1] + "\",\"options\":" + (p.length > 2 ? p[2] : "{}") + "}");
      // Waits for Capacitor's plugin thread.
      CountDownLatch done = new CountDownLatch(1);
      // Queued on the plugin thread behind the posted call, this task counts down once that thread
      // reaches it; the wait's outcome is not checked, and idling the main looper then lets the
      // answer reach the WebView.
      activity.getBridge().execute(done::countDown);
      done.await(10, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
      return shadowOf(webView()).getLastEvaluatedJavascript();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return null;
  }

  WebView webView() {
    return activity.getBridge().getWebView();
  }

  String url() {
    return webView().getUrl();
  }

  static int color(View view) {
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  String report() {
    return "url=" + url() + " background=#" + Integer.toHexString(color(activity.findViewById(android.R.id.content)))
        + " keepScreenOn=" + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
        + " finishing=" + activity.isFinishing();
  }

  static Intent intent(String link) {
    return link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
  }
}
