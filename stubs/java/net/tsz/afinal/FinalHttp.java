// Stand-in for afinal's FinalHttp, which no registry serves (it does the real work).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for afinal's FinalHttp, which no registry serves: runs each GET or POST for real over
 * java.net.HttpURLConnection on a background thread (so the JVM's proxy and TLS settings apply),
 * and reports onStart, then onSuccess with the body as a String or onFailure, to the AjaxCallBack
 * on the main thread. A url's non-ASCII characters go percent-encoded as UTF-8. Headers added
 * with addHeader (the cookie too) go with every request of this instance.
 */
public class FinalHttp {

    private static final int TIMEOUT = 15 * 1000;
    private static final String LINE_END = "\r\n";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int mCount;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp #" + (++mCount));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private String mCharset = "UTF-8";

    public void configCharset(String charSet) {
        if (charSet != null && charSet.trim().length() != 0) {
            mCharset = charSet;
        }
    }

    public void addHeader(String header, String value) {
        mHeaders.put(header, value);
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        get(url, null, null, callBack);
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        get(url, null, params, callBack);
    }

    public <T> void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<T> callBack) {
        String fullUrl = url;
        if (params != null) {
            String query = params.getParamString(mCharset);
            if (query.length() > 0) {
                fullUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        send("GET", fullUrl, headers, null, null, callBack);
    }

    /**
     * Sends the string params as a body of the given content type, or as multipart/form-data
     * when the params hold a File.
     */
    public <T> void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<T> callBack) {
        send("POST", url, headers, params, contentType, callBack);
    }

    private <T> void send(final String method, final String url, Header[] headers, final AjaxParams params,
                          final String contentType, final AjaxCallBack<T> callBack) {
        // Copied now, so headers added after this call do not reach this request.
        final List<String[]> requestHeaders = new ArrayList<String[]>();
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            requestHeaders.add(new String[]{entry.getKey(), entry.getValue()});
        }
        if (headers != null) {
            for (Header header : headers) {
                requestHeaders.add(new String[]{header.getName(), header.getValue()});
            }
        }
        final String charset = mCharset;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onStart();
            }
        });
        // This stub reports nothing between onStart and the final onSuccess or onFailure. afinal's
        // AjaxCallBack can also be told download progress through onLoading.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    for (String[] header : requestHeaders) {
                        if (header[0] != null && header[1] != null) {
                            conn.addRequestProperty(header[0], header[1]);
                        }
                    }
                    if ("POST".equals(method)) {
                        writeBody(conn, params, contentType, charset);
                    }
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? conn.getResponseMessage() : read(in, charset);
                    conn.disconnect();
                    if (code < 200 || code >= 300) {
                        error = new IOException("HTTP " + code + " " + url);
                    }
                } catch (Throwable t) {
                    error = t;
                    body = t.toString();
                }
                deliver(callBack, code, body, error);
            }
        });
    }

    private <T> void deliver(final AjaxCallBack<T> callBack, final int code, final String body, final Throwable error) {
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (callBack == null) return;
                if (error == null) {
                    callBack.onSuccess((T) body);
                } else {
                    callBack.onFailure(error, code, body);
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, AjaxParams params, String contentType, String charset)
            throws IOException {
        conn.setDoOutput(true);
        if (params != null && params.hasFiles()) {
            String boundary = "----FinalHttp" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END).getBytes(charset));
                out.write(entry.getValue().getBytes(charset));
                out.write(LINE_END.getBytes(charset));
            }
            for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                File file = entry.getValue();
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(charset));
                copy(new FileInputStream(file), out);
                out.write(LINE_END.getBytes(charset));
            }
            out.write(("--" + boundary + "--" + LINE_END).getBytes(charset));
            out.close();
        } else {
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            byte[] body = params == null ? new byte[0] : params.getParamString(charset).getBytes(charset);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
    }

    /**
     * The url with each non-ASCII character percent-encoded as UTF-8, as an HTTP client sends it.
     */
    private static String asciiUrl(String url) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int end = url.offsetByCodePoints(i, 1);
            if (url.charAt(i) < 0x80) {
                builder.append(url.charAt(i));
            } else {
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    builder.append('%').append(String.format("%02X", b & 0xFF));
                }
            }
            i = end;
        }
        return builder.toString();
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
