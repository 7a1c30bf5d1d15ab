package com.norbevo.game;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

import java.util.regex.Pattern;

public class MainActivity extends BridgeActivity {
  // Background colour behind the system bars; web content is padded by the insets.
  private static final int NIGHT = Color.parseColor("#16121C");

  // LAN server origins accepted from join links (private IPv4 ranges, optional port).
  private static final Pattern LAN_SERVER = Pattern.compile(
      "^http://(10(\\.\\d{1,3}){3}|192\\.168(\\.\\d{1,3}){2}|172\\.(1[6-9]|2\\d|3[01])(\\.\\d{1,3}){2})(:\\d{2,5})?$");
  private static final Pattern ROOM = Pattern.compile("^[A-Za-z0-9]{4,32}$");

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate, which creates the bridge that loads them.
    registerPlugin(LanInfoPlugin.class);
    registerPlugin(AppBarsPlugin.class);
    registerPlugin(AppInfoPlugin.class);

    super.onCreate(savedInstanceState);

    // Keep the screen on while the app is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    View content = findViewById(android.R.id.content);
    content.setBackgroundColor(NIGHT);

    var ctl = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    ctl.setAppearanceLightStatusBars(false);
    ctl.setAppearanceLightNavigationBars(false);

    // Pads the content by the bar and cutout insets; consuming them keeps the WebView from
    // applying the same insets again.
    ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
      Insets bars = insets.getInsets(
          WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
      v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      return WindowInsetsCompat.CONSUMED;
    });

    // A link that launched the app cold.
    openLink(getIntent());

    // Route hardware/gesture "back" into WebView history before letting it
    // exit the app, and only at the very root of the webview's history.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        if (bridge != null && bridge.getWebView().canGoBack()) {
          bridge.getWebView().goBack();
        } else {
          // Disabling first makes the re-dispatch reach the next handler, which exits, instead of
          // this callback again.
          setEnabled(false);
          getOnBackPressedDispatcher().onBackPressed();
          setEnabled(true);
        }
      }
    });
  }

  /** A link that opened the app while it was already running. */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    openLink(intent);
  }

  private void openLink(Intent intent) {
    Uri uri = intent == null ? null : intent.getData();
    // Before the bridge exists there is nowhere to load the link.
    if (uri == null || bridge == null) return;
    String target = null, room = null;
    if ("madafeh".equals(uri.getScheme()) && "join".equals(uri.getHost())) {
      target = uri.getQueryParameter("s");
      room = uri.getQueryParameter("r");
    } else if ("https".equals(uri.getScheme()) && "game.example".equals(uri.getHost())
        && uri.getPathSegments().size() >= 2) {
      target = "online";
      // The room code is the second path segment: for /x/ABCD it is "ABCD".
      room = uri.getPathSegments().get(1);
    }
    // The room goes into the path unencoded, so only 4–32 ASCII letters and digits pass.
    if (target == null || room == null || !ROOM.matcher(room).matches()) return;
    if (!"online".equals(target) && !LAN_SERVER.matcher(target).matches()) return;
    // Consume the link so it is not handled again.
    intent.setData(null);
    bridge.getWebView().loadUrl(
        "http://localhost/r/" + room + "?app=1&target=" + Uri.encode(target));
  }
}
