/*
 * Robolectric tests that start MainActivity with a fake WebView provider and check what the app
 * wires into its Capacitor bridge: the Torch plugin, the start URL and a download listener.
 * Downloads are driven by calling the WebView's download listener directly, then reading the
 * shadow DownloadManager and the latest toast. Torch calls go through the same JavaScript
 * interface the page uses, after fake cameras are added to the shadow CameraManager. Their answers
 * are read back from the last JavaScript the WebView evaluated, and each test gets a fresh
 * activity from start.
 */
package br.ia.diariooficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Pair;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView webView;
    private ShadowCameraManager cameras;

    /** Starts the app on a host that names its WebView. */
    @Before
    public void start() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.google.android.webview";
        provider.versionName = "120.0";
        // The provider is set before setup() so it is already in place while the activity is
        // created and its WebView is built.
        ShadowWebView.setCurrentWebViewPackage(provider);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf(activity.getBridge().getWebView());
        cameras = shadowOf(activity.getSystemService(CameraManager.class));
    }

    @Test
    public void startLoadsTheAppWithTheTorchPluginAndTheDownloadListener() {
        assertNotNull(activity.getBridge().getPlugin("Torch"));
        assertEquals("https://localhost", webView.getLastLoadedUrl());
        assertNotNull(webView.getDownloadListener());
    }

    @Test
    public void aFileLinkIsQueuedInTheDownloadManagerAndARefusedOneIsTold() {
        // The arguments are the URL, the user agent, no content disposition, the MIME type and a
        // length of 100. The title expected below is the URL's last path segment, and the user
        // agent comes back as a request header.
        webView.getDownloadListener().onDownloadStart("https://localhost/edicao.pdf", "Navegador", null, "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("edicao.pdf", request.getTitle());
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "Navegador")));
        assertTrue(request.getDestination().getPath().endsWith("/Download/edicao.pdf"));
        assertEquals("Baixando edicao.pdf...", ShadowToast.getTextOfLatestToast());

        // An ftp URL is refused: the request count stays at 1, and only a toast reports it.
        webView.getDownloadListener().onDownloadStart("ftp://localhost/edicao.pdf", "Navegador", null, "application/pdf", 100);
        assertEquals(1, downloads.getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nao consegui baixar: "));
    }

    /**
     * Registers a fake camera whose lens facing and flash flag are the only characteristics the
     * torch tests set.
     */
    private void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        cameras.addCamera(id, characteristics);
    }

    /** Calls the plugin as the page does and returns the page's answer. */
    private String callTorch(String method) throws InterruptedException {
        MessageHandler page = (MessageHandler) webView.getJavascriptInterface("androidBridge");
        // The message has the same JSON shape the page sends: callback id, plugin id and method
        // name.
        page.postMessage("{\"callbackId\":\"1\",\"pluginId\":\"Torch\",\"methodName\":\"" + method + "\"}");
        CountDownLatch done = new CountDownLatch(1);
        // Waits until a task passed to the bridge's execute has run. The wait lasts at most 5
        // seconds, and a timeout is not checked.
        activity.getBridge().execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        // Idling the main looper lets tasks posted to the main thread run, such as evaluating the
        // answer's JavaScript, before that JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        return webView.getLastEvaluatedJavascript();
    }

    @Test
    public void torchEnableThenDisableSwitchesTheBackCameraWithFlashBeforeAnEarlierFrontOne() throws InterruptedException {
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK, true);
        // Camera "1" gets the torch although "0" comes first and also has a flash, so a back
        // camera is chosen before a front one.
        callTorch("enable");
        assertTrue(cameras.getTorchMode("1"));
        callTorch("disable");
        assertFalse(cameras.getTorchMode("1"));
    }

    @Test
    public void torchIsAvailableAndEnableTakeAnyCameraWithFlashElseAnswerNone() throws InterruptedException {
        // With only a back camera without flash, isAvailable answers false and enable fails with
        // "sem_flash". Once a front camera with flash is added, both calls use it.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, false);
        assertTrue(callTorch("isAvailable").contains("\"data\":{\"available\":false}"));
        assertTrue(callTorch("enable").contains("\"error\":{\"message\":\"sem_flash\"}"));
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        assertTrue(callTorch("isAvailable").contains("\"data\":{\"available\":true}"));
        callTorch("enable");
        assertTrue(cameras.getTorchMode("1"));
    }
}
