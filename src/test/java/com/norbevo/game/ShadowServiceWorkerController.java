/*
 * Replaces ServiceWorkerController.getInstance under Robolectric with an object that hands back no
 * settings and ignores any client set on it, so code that registers a service-worker client can
 * run on the host.
 */
package com.norbevo.game;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in for the device's WebView, which Robolectric lacks: takes the client, does nothing. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        return null;
      }

      public void setServiceWorkerClient(ServiceWorkerClient client) {}
    };
  }
}
