/*
 * Answers the web app's AppInfo.getInfo call with the installed package's versionName and
 * versionCode, or rejects the call with the lookup error's message when the package manager cannot
 * find this package.
 */
package com.norbevo.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/** Tells the web app this app's own version, as the installed package reports it. */
@CapacitorPlugin(name = "AppInfo")
public class AppInfoPlugin extends Plugin {
  @PluginMethod
  public void getInfo(PluginCall call) {
    PackageInfo info;
    try {
      info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      call.reject(e.getMessage());
      return;
    }
    JSObject result = new JSObject();
    result.put("version", info.versionName);
    // The build is the integer versionCode, so it reaches the web app as a number beside the
    // version string.
    result.put("build", info.versionCode);
    call.resolve(result);
  }
}
