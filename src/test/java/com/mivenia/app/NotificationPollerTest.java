/*
 * Checks that NotificationPoller fetches once on start, runs again on the main looper every five
 * minutes, and stops after stop(). The stored last_notif_id is the sign that a poll ran.
 */
package com.mivenia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NotificationPollerTest extends SiteTest {

    @Test
    public void fetchesAtStartThenEveryFiveMinutesUntilStopped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = app.getSharedPreferences("notif_prefs", 0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        write("notifications.json", "[{\"id\":1}]");
        NotificationPoller poller = new NotificationPoller(app);
        poller.start();
        // start has already put the next run 300000 ms ahead on the main looper, while the first
        // fetch finishes in the background.
        assertEquals(SystemClock.uptimeMillis() + 300_000, main.getNextScheduledTaskTime().toMillis());
        assertTrue(idleUntil(() -> prefs.getInt("last_notif_id", 0) == 1));

        write("notifications.json", "[{\"id\":1},{\"id\":2}]");
        // Moving the main clock five minutes runs the scheduled poll. Row 2 is newer than the
        // baseline of 1, so it is posted as 10002.
        main.idleFor(Duration.ofMinutes(5));
        assertTrue(idleUntil(() -> prefs.getInt("last_notif_id", 0) == 2));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10002));

        poller.stop();
        write("notifications.json", "[{\"id\":3}]");
        // Ten minutes of clock and half a second of real time would let any poll still scheduled
        // after stop reach the server; the id must stay at 2.
        main.idleFor(Duration.ofMinutes(10));
        Thread.sleep(500);
        assertEquals(2, prefs.getInt("last_notif_id", 0));
    }
}
