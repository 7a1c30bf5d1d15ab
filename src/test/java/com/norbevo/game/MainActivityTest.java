/*
 * Drives MainActivity under Robolectric through Start.launch and Start.step, then checks the
 * WebView URL, window state and plugin answers: the start page and inset padding, deep links to
 * rooms, back navigation, and the AppBars, LanInfo and AppInfo plugins.
 */
package com.norbevo.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * JUnit builds a new test instance for each test method, so every test gets its own Start and
   * activity.
   */
  final Start app = new Start();

  @Test
  public void launchStartsTheBridgeAndPadsByTheInsets() {
    MainActivity activity = app.launch(null);
    for (String id : List.of("LanInfo", "AppBars", "AppInfo")) assertNotNull(activity.getBridge().getPlugin(id));
    // ff16121c is the content view's ARGB background as Integer.toHexString gives it, and
    // keepScreenOn reads the window's FLAG_KEEP_SCREEN_ON bit.
    assertEquals("url=http://localhost background=#ff16121c keepScreenOn=true finishing=false", app.report());
    View content = activity.findViewById(android.R.id.content);
    // Left 1, top 2, right 3 and bottom 4 must come back as the content view's padding in the same
    // order.
    activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
    assertEquals(List.of(1, 2, 3, 4), List.of(content.getPaddingLeft(), content.getPaddingTop(),
        content.getPaddingRight(), content.getPaddingBottom()));
  }

  @Test
  public void launchLinksOpenTheRoomOrAreIgnored() {
    app.launch("madafeh://join?s=http://192.168.1.5:8080&r=ABCD");
    assertEquals("http://localhost/r/ABCD?app=1&target=http%3A%2F%2F192.168.1.5%3A8080", app.url());
    app.launch("https://game.example/x/ROOM7");
    assertEquals("http://localhost/r/ROOM7?app=1&target=online", app.url());
    app.launch("madafeh://join?s=http://192.168.1.5&r=ABC");
    assertEquals("http://localhost", app.url());
    app.launch("madafeh://join?s=http://172.32.0.1&r=ABCD");
    assertEquals("http://localhost", app.url());
  }

  @Test
  public void linkWhileRunningOpensTheRoom() throws Exception {
    app.launch(null);
    app.step("madafeh://join?s=http://10.0.0.2&r=ROOM7");
    assertEquals("http://localhost/r/ROOM7?app=1&target=http%3A%2F%2F10.0.0.2", app.url());
  }

  @Test
  public void backGoesBackInHistoryThenFinishes() throws Exception {
    app.launch(null);
    app.step("https://game.example/x/ROOM7");
    app.step("back");
    // Back from the room returns to the start page, and a second back there finishes the activity;
    // a later link still opens and backs out the same way.
    assertEquals("http://localhost", app.url());
    assertFalse(app.activity.isFinishing());
    app.step("back");
    assertTrue(app.activity.isFinishing());
    app.step("https://game.example/x/ROOM7");
    app.step("back");
    assertEquals("http://localhost", app.url());
  }

  @Test
  public void setColorPaintsTheBarsAndRejectsBadColours() throws Exception {
    MainActivity activity = app.launch(null);
    assertTrue(app.step("AppBars.setColor {\"color\":\"#112233\"}").contains("\"success\":true"));
    assertTrue(app.step("AppBars.setColor {\"color\":\"zzz\"}").contains("\"message\":\"BAD_COLOR\""));
    assertTrue(app.step("AppBars.setColor {}").contains("\"message\":\"BAD_COLOR\""));
    // The rejected colours in between leave the first accepted colour on both the content view and
    // the decor view.
    assertEquals(0xFF112233, Start.color(activity.findViewById(android.R.id.content)));
    assertEquals(0xFF112233, Start.color(activity.getWindow().getDecorView()));
    assertTrue(app.step("AppBars.setColor {\"color\":\"#445566\"}").contains("\"success\":true"));
  }

  @Test
  public void getAddressesListsSiteLocalIpv4OfLiveInterfaces() throws Exception {
    app.launch(null);
    // The regex keeps only the list string and appends a comma, so an empty list becomes "," and
    // splits into no entries, while each entry splits at the bar into address and interface name.
    String list = app.step("LanInfo.getAddresses").replaceAll(".*\"success\":true.*\"list\":\"(.*)\".*", "$1,");
    for (String entry : list.split(",")) {
      String[] p = entry.split("\\|");
      assertTrue(entry, p[0].matches("[\\d.]+") && InetAddress.getByName(p[0]).isSiteLocalAddress());
      assertFalse(entry, NetworkInterface.getByName(p[1]).isLoopback());
    }
  }

  @Test
  public void getInfoAnswersTheManifestVersion() throws Exception {
    MainActivity activity = app.launch(null);
    assertTrue(app.step("AppInfo.getInfo {}").contains("\"data\":{\"version\":\"1.0\",\"build\":1}"));
    // With the package gone, getPackageInfo throws NameNotFoundException, and the rejection
    // carries its message, which here is the package name.
    shadowOf(activity.getPackageManager()).removePackage("com.norbevo.game");
    assertTrue(app.step("AppInfo.getInfo").contains("\"error\":{\"message\":\"com.norbevo.game\"}"));
  }
}
