package com.norbevo.game;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Exposes this device's site-local IPv4 addresses to the web app. */
@CapacitorPlugin(name = "LanInfo")
public class LanInfoPlugin extends Plugin {
  @PluginMethod
  public void getAddresses(PluginCall call) {
    List<String> out = new ArrayList<>();
    try {
      // getNetworkInterfaces may return null; the resulting exception is caught and the list stays
      // empty.
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (!nif.isUp() || nif.isLoopback()) continue;
        for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
          // Private IPv4 only: 10/8, 172.16/12 and 192.168/16.
          if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
            out.add(addr.getHostAddress() + "|" + nif.getName());
          }
        }
      }
    } catch (Exception ignored) {
      // On failure the addresses found so far are returned.
    }
    JSObject result = new JSObject();
    // One "address|interface" entry per address, comma-joined.
    result.put("list", String.join(",", out));
    call.resolve(result);
  }
}
