/*
 * Registers the torch plugin with the Capacitor bridge activity, then hands any file download that
 * starts in the bridge's WebView to the system DownloadManager. The file is saved to the public
 * Downloads folder, and the user gets a short message when it is queued or when queuing fails.
 */
package br.ia.diariooficial;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugin de lanterna, registrado antes de super.onCreate.
        registerPlugin(TorchPlugin.class);
        // The download listener is attached only after this call, because the bridge and its
        // WebView are read from getBridge() from here on.
        super.onCreate(savedInstanceState);
        // Downloads dentro do WebView sao repassados ao DownloadManager.
        try {
            // If attaching the listener throws, the exception is swallowed and the activity runs
            // without download handling, with nothing shown to the user.
            getBridge().getWebView().setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        // The name comes from Content-Disposition, the URL and the MIME type, so a
                        // URL ending in "edicao.pdf" with no disposition gives "edicao.pdf".
                        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setMimeType(mimetype);
                        // Sends the WebView's own user agent, so the server sees the same client
                        // that started the download.
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setTitle(filename);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // The returned download id is discarded, so the toast below only confirms
                        // queuing, not completion.
                        dm.enqueue(request);
                        Toast.makeText(MainActivity.this, "Baixando " + filename + "...", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // A URL that Request rejects, such as a non-HTTP scheme, lands here and
                        // its exception message is shown.
                        Toast.makeText(MainActivity.this, "Nao consegui baixar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ignored) {}
    }
}
