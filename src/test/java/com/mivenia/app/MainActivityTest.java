/*
 * Drives MainActivity under Robolectric against the stub site. The WebView loads the stored base,
 * and its client keeps base links inside and sends other links out. A main-frame error shows a
 * retry view, notification taps load their link, a newer version.json raises an update dialog, and
 * back steps through WebView history. Requests are faked by a proxy and activities are built
 * through ActivityController. The main looper is run with SiteTest's idleUntil and advance, so
 * that background work can post its results back.
 */
package com.mivenia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends SiteTest {

    /**
     * setup takes the activity through create, start and resume and makes it visible, so the
     * WebView has already been given its first URL when this returns.
     */
    private static ActivityController<MainActivity> open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView));
    }

    /**
     * Builds a WebResourceRequest with a dynamic proxy: getUrl answers the parsed url, and every
     * other method answers mainFrame. Such a request therefore suits only getUrl and boolean
     * queries such as isForMainFrame.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void showsBaseKeepsAppLinksAndRetriesAfterError() throws Exception {
        // Refreshing before the activity opens makes the acme base, which the mirror answers, the
        // one that MainActivity loads.
        write(MIRROR + "/domain.php", "{\"base_url\": \"https://acmeapp.example/app/\"}");
        DomainManager.refresh(app);
        MainActivity main = open(new Intent(app, MainActivity.class)).get();
        WebView webView = main.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://acmeapp.example/app/", web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        // Links under the base stay in the WebView, so the method returns false. Other hosts are
        // handed to the system as an ACTION_VIEW intent, which shows up as the next started
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://acmeapp.example/app/x", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/y", true)));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example/y", out.getDataString());

        View error = main.findViewById(R.id.errorView);
        // A failed sub-resource, which is not the main frame, leaves the error view hidden; only a
        // main-frame error shows it. The null WebResourceError is enough for both calls.
        client.onReceivedError(webView, request("https://acmeapp.example/a.png", false), null);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, request("https://acmeapp.example/app/", true), null);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Retry hides the error view again and reloads the WebView exactly once.
        main.findViewById(R.id.retryButton).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void notificationTapLoadsItsAbsoluteLink() throws Exception {
        // The first poll only records a baseline. Starting from an empty list means both rows of
        // the second poll are above it and get posted.
        write("notifications.json", "[]");
        NotificationHelper.fetchAndNotify(app);
        write("notifications.json", "[{\"id\": 1, \"link_url\": \"/results\"}, {\"id\": 2, \"link_url\": \"news\"}]");
        NotificationHelper.fetchAndNotify(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        // Notification ids are 10000 plus the row id. Sending the content intent starts the tap
        // intent, which must ask to clear the stack down to an existing MainActivity and reuse it.
        shadowOf(nm).getNotification(10001).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, tap.getFlags() & flags);
        // "/results" starts with a slash, so it resolves against the host root of the base, which
        // is the mirror by default.
        ActivityController<MainActivity> main = open(tap);
        assertEquals("https://mirror.acmeapp.example/results", web(main.get()).getLastLoadedUrl());

        shadowOf(nm).getNotification(10002).contentIntent.send();
        // newIntent delivers the second tap to the same activity. The relative "news" resolves
        // under the base path /app/.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("https://mirror.acmeapp.example/app/news", web(main.get()).getLastLoadedUrl());
    }

    /**
     * Serves a version.json one code above the build's from the mirror, which is the default
     * base's host. It then opens MainActivity, waits for a new dialog, checks the title and the
     * positive button, and returns the dialog.
     */
    private AlertDialog updateDialog(String extra) throws Exception {
        write(MIRROR + "/app/version.json", "{\"versionCode\": " + (BuildConfig.VERSION_CODE + 1)
                + ", \"downloadUrl\": \"https://acmeapp.example/app.apk\"" + extra + "}");
        // The latest dialog from before is kept, so that the wait succeeds only for a dialog this
        // launch creates. This matters when a test calls updateDialog twice.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        open(new Intent(app, MainActivity.class));
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != old));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void higherVersionShowsUpdateDialog() throws Exception {
        AlertDialog dialog = updateDialog("");
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.update_later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Later dismisses the optional dialog; advance gives the dismissal time to run on the main
        // looper.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advance(20);
        assertFalse(dialog.isShowing());

        // With forceUpdate the dialog is expected to be not cancelable, with Later hidden. Update
        // now then opens downloadUrl through a started activity.
        dialog = updateDialog(", \"forceUpdate\": true");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(20);
        assertEquals("https://acmeapp.example/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void equalVersionMissingFileOrHostDownMeanNoUpdateOnMain() throws Exception {
        List<String> got = new ArrayList<>();
        UpdateChecker.Callback callback = new UpdateChecker.Callback() {
            public void onUpdateAvailable(String name, String url, boolean force, String message) { got.add("update"); }
            // Records whether onNoUpdate arrived on the main looper, so a callback made from a
            // worker thread would show up as a different entry.
            public void onNoUpdate() { got.add(Looper.myLooper() == Looper.getMainLooper() ? "none" : "off main"); }
        };
        int code = BuildConfig.VERSION_CODE;
        String url = "https://acmeapp.example/app/version.json";
        // An equal code, a 404 for the missing file and a refused connection must each end in
        // exactly one onNoUpdate, and never onUpdateAvailable.
        write(ACME + "/app/version.json", "{\"versionCode\": " + code + "}");
        UpdateChecker.check(url, code, callback);
        // idleUntil runs the main looper, where the callback is expected to arrive, and also gives
        // the background check real time to finish.
        assertTrue(idleUntil(() -> got.size() == 1));
        UpdateChecker.check(url + ".missing", code, callback);
        assertTrue(idleUntil(() -> got.size() == 2));
        site.stop(ACME);
        UpdateChecker.check(url, code, callback);
        assertTrue(idleUntil(() -> got.size() == 3));
        assertEquals(List.of("none", "none", "none"), got);
    }

    @Test
    public void backGoesBackInWebViewThenCloses() {
        MainActivity main = open(new Intent(app, MainActivity.class)).get();
        ShadowWebView web = web(main);
        // Two history entries let the first press call goBack once. The second press finds no
        // history left, so the activity finishes.
        web.pushEntryToHistory("https://mirror.acmeapp.example/app/");
        web.pushEntryToHistory("https://mirror.acmeapp.example/app/page");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
