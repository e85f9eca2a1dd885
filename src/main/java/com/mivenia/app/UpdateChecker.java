/*
 * Fetches a JSON version description over HTTP on a new thread and reports on the main thread
 * whether the remote versionCode is newer than the caller's. Every other outcome ends in
 * onNoUpdate, including a non-200 status, unparsable JSON or a network error.
 */
package com.mivenia.app;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class UpdateChecker {

    public UpdateChecker() {}

    public interface Callback {
        void onUpdateAvailable(String versionName, String downloadUrl, boolean forceUpdate, String message);
        void onNoUpdate();
    }

    public static void check(String versionUrl, int currentVersionCode, Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The request runs off the main thread, and every callback is posted to mainHandler, so
        // callback code can update the UI directly.
        new Thread(() -> {
            try {
                URL url = new URL(versionUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestMethod("GET");

                if (conn.getResponseCode() != 200) {
                    conn.disconnect();
                    mainHandler.post(new TaggedRunnable(callback, (byte) 1));
                    return;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();
                conn.disconnect();

                JSONObject json = new JSONObject(sb.toString());
                // Missing fields fall back to defaults. A missing versionCode reads as 0, which is
                // never newer than a positive current code, so it reports no update.
                int    remoteCode  = json.optInt("versionCode", 0);
                String remoteName  = json.optString("versionName", "");
                String downloadUrl = json.optString("downloadUrl", "");
                boolean force      = json.optBoolean("forceUpdate", false);
                String msg         = json.optString("message", "New version available!");

                // The comparison is strictly greater: remote 12 against current 11 offers the
                // update, while 11 against 11 reports none.
                if (remoteCode > currentVersionCode) {
                    mainHandler.post(() -> callback.onUpdateAvailable(remoteName, downloadUrl, force, msg));
                } else {
                    mainHandler.post(new TaggedRunnable(callback, (byte) 1));
                }

            } catch (Exception e) {
                mainHandler.post(new TaggedRunnable(callback, (byte) 1)); // silent fail
            }
        }).start();
    }
}
