/*
 * Encodes a field table as a form body, POSTs it over one HttpURLConnection, and reads the whole
 * reply into memory as UTF-8 text. The connection is released whether the call succeeds or throws.
 */
package com.drasato.epoints.other.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends one API call to the server.
 */
public class ReadURL {

    /**
     * POSTs the fields form-encoded in UTF-8 and returns the response body. A reply with an error
     * status throws, and the exception's message becomes the task's error text.
     */
    public static String getResponseFromUrl(String url, Hashtable<String, String> postData) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : postData.entrySet()) {
            // The ampersand goes before every field except the first. Hashtable's iteration order
            // is unspecified, so the field order may vary between calls.
            if (body.length() > 0) {
                body.append('&');
            }
            // For example, key "user name" with value "a&b" becomes "user+name=a%26b".
            body.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws an IOException here when the status is an error, so no
            // error body is ever returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream; each chunk of up to 4096 bytes is appended as it
            // is read.
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
