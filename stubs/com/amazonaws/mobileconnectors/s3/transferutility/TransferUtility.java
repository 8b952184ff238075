// Stand-in for the AWS SDK's TransferUtility (com.amazonaws.mobileconnectors.s3.transferutility): the real one
// uploads to Amazon's S3, which can't be had here. upload(key, file) really sends the file, on a background thread,
// as PUT {base}media/{key} to the backend stand-in's media store (base: the system property norrino.base_url, else
// the app's string resource base_url), then reports IN_PROGRESS, progress and COMPLETED, or onError and FAILED
// when the file is missing or the store fails or answers other than 2xx; all on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final Context context;

    private TransferUtility(Context context) {
        this.context = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Starts the upload of file under key and returns its observer; the events wait for its listener. */
    public TransferObserver upload(final String key, final File file) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        final String url;
        try {
            url = baseUrl() + "media/" + encodeKey(key);
        } catch (Exception e) {
            fail(observer, e);
            return observer;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                put(observer, url, file);
            }
        }, "TransferUtility-upload").start();
        return observer;
    }

    private String baseUrl() {
        String base = System.getProperty("norrino.base_url");
        if (base == null) {
            int res = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
            base = context.getString(res);
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** Percent-encodes each segment of the key, keeping its '/'. */
    private static String encodeKey(String key) throws IOException {
        StringBuilder sb = new StringBuilder();
        String[] segments = key.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            sb.append(i > 0 ? "/" : "").append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }

    private static void put(TransferObserver observer, String url, File file) {
        if (file == null || !file.isFile()) {
            fail(observer, new FileNotFoundException("No file to upload: " + file));
            return;
        }
        final long total = file.length();
        observer.dispatch((listener, id) -> listener.onStateChanged(id, TransferState.IN_PROGRESS));
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(file)) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            try (OutputStream out = conn.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final long current = sent;
                    observer.dispatch((listener, id) -> listener.onProgressChanged(id, current, total));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Upload refused: HTTP " + code + " for " + url);
            }
            observer.dispatch((listener, id) -> listener.onStateChanged(id, TransferState.COMPLETED));
        } catch (Exception e) {
            fail(observer, e.getMessage() != null ? e : new IOException("Upload failed: " + e, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void fail(TransferObserver observer, final Exception e) {
        observer.dispatch((listener, id) -> {
            listener.onError(id, e);
            listener.onStateChanged(id, TransferState.FAILED);
        });
    }

    public static class Builder {

        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(context);
        }
    }
}
