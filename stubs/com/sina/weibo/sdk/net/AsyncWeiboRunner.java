// Stand-in for the Weibo SDK (not the real SDK): performs a real HTTP request on a background
// thread and answers on the main looper. The Weibo hosts (https://api.weibo.com and
// https://open.weibo.cn) are replaced by the setting ikan.weibo.api (a Java system property,
// default https://api.weibo.com), so runs reach the replacement server.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {
    private static final String[] WEIBO_HOSTS = {"https://api.weibo.com", "https://open.weibo.cn"};

    public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                                    final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    final String body = request(url, params, httpMethod);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(body);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(new WeiboException(e.getMessage()));
                        }
                    });
                }
            }
        }, "AsyncWeiboRunner").start();
    }

    static String mapUrl(String url) {
        String base = System.getProperty("ikan.weibo.api", "https://api.weibo.com");
        for (String host : WEIBO_HOSTS) {
            if (url.startsWith(host)) {
                return base + url.substring(host.length());
            }
        }
        return url;
    }

    private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
        String query = params == null ? "" : params.encode();
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        String target = mapUrl(url);
        if (!post && query.length() > 0) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] form = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
