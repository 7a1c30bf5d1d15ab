package com.norbevo.game;

import android.graphics.Color;
import android.view.View;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/** Sets the background colour shown behind the system bars. */
@CapacitorPlugin(name = "AppBars")
public class AppBarsPlugin extends Plugin {
  @PluginMethod
  public void setColor(PluginCall call) {
    String hex = call.getString("color", "");
    int color;
    try {
      // Accepts forms such as "#RRGGBB" and "#AARRGGBB"; an empty one throws out of range.
      color = Color.parseColor(hex);
    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
      call.reject("BAD_COLOR");
      return;
    }
    // Views may only be touched on the UI thread, and plugin methods are not called on it.
    getActivity().runOnUiThread(
      () -> {
        // Paint both the activity content view and the window's decor view.
        View content = getActivity().findViewById(android.R.id.content);
        content.setBackgroundColor(color);
        View decor = getActivity().getWindow().getDecorView();
        decor.setBackgroundColor(color);
      }
    );
    // Resolves at once, before the queued repaint has run.
    call.resolve();
  }
}
