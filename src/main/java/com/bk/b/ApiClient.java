/*
 * Opens one HttpURLConnection per call, writes a JSON body only when method is 2, and reads the
 * whole response into an HttpResponse holding the status code and the body as UTF-8 text. Any
 * other method value sends no body and keeps the connection's default request method, GET.
 */
package com.bk.b;

import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HTTP request; method 2 posts the body as JSON.
 */
public class ApiClient
{
    /**
     * Returns the status code and body, or null when the connection fails.
     */
    public HttpResponse execute(String url, int method, JSONObject body)
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 seconds. A timeout throws an IOException, so the caller gets
            // null, the same as for a failed connection.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (method == 2)
            {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = con.getOutputStream();
                out.write(body.toJSONString().getBytes("UTF-8"));
                out.close();
            }
            HttpResponse response = new HttpResponse();
            response.setStatusCode(con.getResponseCode());
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sends no body. The null check in the loop then leaves the body empty instead
            // of throwing.
            InputStream in = response.getStatusCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            response.setBody(bytes.toString("UTF-8"));
            con.disconnect();
            return response;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
