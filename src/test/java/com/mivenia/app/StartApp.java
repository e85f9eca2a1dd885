/*
 * Walks through a first start and prints each stage instead of asserting. It seeds both hosts'
 * domain.php, an up-to-date version.json and one notification row. It then builds the activity the
 * manifest launches, follows its started intent into MainActivity and waits for the first poll's
 * baseline. Finally it adds rows and moves the clock five minutes, so the next poll posts them.
 */
package com.mivenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * README's start command (not part of the test run): launches the manifest's launcher activity in
 * Robolectric against stubs/, follows it into MainActivity and prints what the app did.
 */
public class StartApp extends SiteTest {

    @Test
    public void run() throws Exception {
        // Both hosts give the same answer, so whichever host is asked first, the base ends on acme
        // with the admin notification URL.
        String domain = "{\"base_url\": \"https://acmeapp.example/app/\","
                + " \"notif_api_url\": \"https://acmeapp.example/admin/api/notifications.php\"}";
        write(MIRROR + "/domain.php", domain);
        write(ACME + "/domain.php", domain);
        // The versionCode equals the build's, so no update dialog is expected; the last line
        // prints whether one appeared.
        write(ACME + "/app/version.json", "{\"versionCode\": " + BuildConfig.VERSION_CODE + "}");
        write("notifications.json", "[{\"id\": 1, \"title\": \"Welcome\"}]");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than being named here,
        // so the run follows whatever the manifest declares.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("reached " + splash.getClass().getName());
        advance(3000);
        // Three seconds of clock, then a wait for the splash to start something; the intent it
        // started is then used to build MainActivity.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", base URL now " + DomainManager.getBaseUrl(app));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        System.out.println("reached " + main.getClass().getName() + ", WebView shows " + shadowOf(webView).getLastLoadedUrl());

        // The first poll only stores the highest id as the baseline, so the key's presence shows
        // that the poll ran.
        idleUntil(() -> app.getSharedPreferences("notif_prefs", 0).contains("last_notif_id"));
        System.out.println("first poll stored baseline id " + app.getSharedPreferences("notif_prefs", 0).getInt("last_notif_id", -1));
        write("notifications.json", "[{\"id\": 1, \"title\": \"Welcome\"},"
                + " {\"id\": 2, \"type\": \"news\", \"title\": \"Draw tonight\", \"body\": \"At 18:30\"},"
                + " {\"id\": 3, \"type\": \"alert\", \"title\": \"Results are out\", \"link_url\": \"/results\"}]");
        // Five minutes of main clock fire the poller's next run. It reaches acme's admin
        // notifications URL, which the stub answers from notifications.json, and rows 2 and 3 lie
        // above the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Two new rows plus their group summary make three notifications.
        idleUntil(() -> shadowOf(nm).size() >= 3);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification on " + n.getChannelId() + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("update dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
    }
}
