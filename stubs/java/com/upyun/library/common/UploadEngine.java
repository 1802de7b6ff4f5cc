/*
 * Stand-in for the UpYun SDK's UploadEngine (com.upyun.library, not served; UpYun's own server
 * can't be had). A form upload POSTs the file's bytes to "upyun" on the app's server (AppConfig's
 * base URL) with the upload's parameters in the query; the backend stand-in stores them under the
 * bucket and save-key and answers JSON with the stored file's url. The listeners are told on the
 * main thread.
 */
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.tormeren.AppConfig;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UploadEngine {

    /** The upload path on the app's base URL. */
    public static final String UPLOAD_PATH = "upyun";

    private static final UploadEngine INSTANCE = new UploadEngine();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * @param password the operator's password as UpYunUtils.md5 gives it
     */
    public void formUpload(final File file, final Map<String, Object> params, final String operator,
                           final String password, final UpCompleteListener completeListener,
                           final UpProgressListener progressListener) {
        // The password is never used here, whereas the UpYun SDK signs the upload with it.
        new Thread(() -> {
            boolean success = false;
            String result;
            try {
                result = post(file, params, operator, progressListener);
                success = new JSONObject(result).optInt("code") == 200;
            } catch (Exception e) {
                result = String.valueOf(e.getMessage());
            }
            final boolean ok = success;
            final String answer = result;
            if (completeListener != null) {
                main.post(() -> completeListener.onComplete(ok, answer));
            }
        }, "upyun-upload").start();
    }

    private String post(File file, Map<String, Object> params, String operator,
                        final UpProgressListener progressListener) throws IOException {
        String baseUrl = AppConfig.getInstance().getBaseUrl();
        if (baseUrl == null) {
            throw new IOException("no base URL");
        }
        StringBuilder query = new StringBuilder("operator=").append(URLEncoder.encode(String.valueOf(operator), "UTF-8"));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            query.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + UPLOAD_PATH + "?" + query).openConnection();
        try {
            final long total = file.length();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                long written = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    written += n;
                    if (progressListener != null) {
                        final long done = written;
                        main.post(() -> progressListener.onRequestProgress(done, total));
                    }
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = stream.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
