/*
 * Fetches the remote configuration JSON off the main thread and reduces it to one string for the
 * AsyncCallback. That string is the is_reviewing integer and the latest_version string joined by
 * Global.bridgeSymbol. The callback is notified before the request starts and receives the result
 * afterwards on the UI thread.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRepositories extends AsyncTask<Void, Void, String> {
    private AsyncCallback asyncCallback;
    private Context context;

    private final static String url = "https://config.example/drawtattoo/configuration.json";

    public GetRepositories(Context context, AsyncCallback asyncCallback) {
        this.context = context;
        this.asyncCallback = asyncCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.asyncCallback.onAsyncStarted();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        HttpHelper httpHelper = new HttpHelper();
        String jsonStr = httpHelper.getHttpResponse(url);
        // A network failure and a parse failure both yield an empty string, so the callback only
        // needs to test for emptiness.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int isReviewingVersion = jsonObject.getInt(Global.IS_REVIEWING_TAG);
            String latestVersion = jsonObject.getString(Global.LATEST_VERSION);
            // For is_reviewing 1 and latest_version "x", the result is "1@x".
            return Integer.toString(isReviewingVersion) + Global.bridgeSymbol + latestVersion;
        } catch (final JSONException e) {
            Log.e("ContentValues", "Json parsing error: " + e.getMessage());
        }

        return "";
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        this.asyncCallback.onAsyncCompleted(res);
    }
}
