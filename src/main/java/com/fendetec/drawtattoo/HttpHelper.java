/*
 * Performs a blocking GET on the given URL and returns the body as text, with a '\n' after every
 * line read. Errors are logged rather than thrown, so a failure returns whatever was read before
 * it, which is often an empty string.
 */
package com.fendetec.drawtattoo;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {
    private static final String TAG = "HttpHelper";

    public String getHttpResponse(String reqUrl) {
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // getInputStream throws IOException when the connection or request fails, and the
            // outer catch turns that into an empty result.
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null)
                    response.append(inputLine).append('\n');
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
            }  finally {
                try {
                    // Closing the buffered stream also closes the underlying connection stream,
                    // even when reading failed.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return response.toString();
    }
}
