/*
 * Downloads one URL with HttpURLConnection on a new thread for each start call, reads the whole
 * body into memory and decodes it as UTF-8. Results return through a Handler on the main looper,
 * so the listener only runs on the main thread. cancel and the worker share two volatile fields.
 * The read loop polls cancelled, and each posted callback checks both cancelled and the listener
 * again before it calls.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page on a background thread and hands its HTML, with the URL it finally came from
 * as base URL, to the listener on the main thread. A cancelled load calls back nothing.
 */
public class PageLoader {

    /**
     * Used for both the connect timeout and the read timeout, so a stalled server fails after
     * about ten seconds in each phase instead of blocking the thread.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PageLoadListener listener;
    private volatile boolean cancelled;

    public interface PageLoadListener {
        void onPageLoaded(String result, String baseUrl);

        void onTaskFailed(Exception exception);
    }

    public PageLoader(String url) {
        this.url = url;
    }

    public void setListener(PageLoadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::load, "PageLoader").start();
    }

    public void cancel() {
        cancelled = true;
        listener = null;
    }

    private void load() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException, which the catch below reports
            // through onTaskFailed, the same way as a network error.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            String html;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // cancelled is checked before each read, so the download stops early. The partial
                // text is still built, but the posted callback drops it.
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                html = out.toString("UTF-8");
            }
            // Read after the body so that it reflects any redirect the connection followed, which
            // gives relative links in the page the right base.
            String baseUrl = connection.getURL().toString();
            mainHandler.post(() -> {
                // Copied once into a local because cancel may null the field between the check and
                // the call.
                PageLoadListener current = listener;
                if (!cancelled && current != null) {
                    current.onPageLoaded(html, baseUrl);
                }
            });
        } catch (Exception e) {
            mainHandler.post(() -> {
                PageLoadListener current = listener;
                if (!cancelled && current != null) {
                    current.onTaskFailed(e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
