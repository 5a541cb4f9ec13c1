package br.ia.diariooficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.pm.PackageInfo;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView webView;

    /** Starts the app on a host that names its WebView. */
    @Before
    public void start() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.google.android.webview";
        provider.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(provider);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf(activity.getBridge().getWebView());
    }

    @Test
    public void startLoadsTheAppWithTheTorchPluginAndTheDownloadListener() {
        assertNotNull(activity.getBridge().getPlugin("Torch"));
        assertEquals("https://localhost", webView.getLastLoadedUrl());
        assertNotNull(webView.getDownloadListener());
    }

    @Test
    public void aFileLinkIsQueuedInTheDownloadManagerAndARefusedOneIsTold() {
        webView.getDownloadListener().onDownloadStart("https://localhost/edicao.pdf", "Navegador", null, "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("edicao.pdf", request.getTitle());
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "Navegador")));
        assertTrue(request.getDestination().getPath().endsWith("/Download/edicao.pdf"));
        assertEquals("Baixando edicao.pdf...", ShadowToast.getTextOfLatestToast());

        webView.getDownloadListener().onDownloadStart("ftp://localhost/edicao.pdf", "Navegador", null, "application/pdf", 100);
        assertEquals(1, downloads.getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nao consegui baixar: "));
    }
}
