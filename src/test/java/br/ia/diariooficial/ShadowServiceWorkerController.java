/*
 * Robolectric shadow for ServiceWorkerController whose getInstance hands out a controller with no
 * settings and a client setter that does nothing.
 */
package br.ia.diariooficial;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The test host has no WebView provider: this controller ignores the client. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        // Each call builds a new anonymous controller, so nothing set on one instance carries over
        // to the next.
        return new ServiceWorkerController() {
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
            public void setServiceWorkerClient(ServiceWorkerClient client) {}
        };
    }
}
