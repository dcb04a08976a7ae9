// Stand-in for the Baidu map SDK's AsyncHttpClient: an HTTP GET on a background thread whose body or
// failure goes to the callback.
package com.baidu.mapapi.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AsyncHttpClient {

    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String body;
                try {
                    body = read(url);
                } catch (UnknownHostException | ConnectException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
                    return;
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
                    return;
                }
                if (body == null)
                    callback.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
                else
                    callback.onSuccess(body);
            }
        }).start();
    }

    // The body of a 2xx reply, else null.
    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                return null;
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1)
                    body.append(buffer, 0, n);
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
