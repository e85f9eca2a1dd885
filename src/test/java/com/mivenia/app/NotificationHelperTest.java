/*
 * Tests how NotificationHelper polls the stub's notifications endpoint, and tests its helpers
 * channelFor and absoluteUrl. The stored last_notif_id in notif_prefs carries state from one poll
 * to the next. The first poll sets it, later polls post only newer rows and move it forward, and
 * failed or unsuccessful answers leave it unchanged.
 */
package com.mivenia.app;

import static com.mivenia.app.NotificationHelper.absoluteUrl;
import static com.mivenia.app.NotificationHelper.channelFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationHelperTest extends SiteTest {
    private ShadowNotificationManager nm;
    private SharedPreferences prefs;

    /**
     * Grants POST_NOTIFICATIONS so that posting is allowed, and opens the same notif_prefs file in
     * which the helper keeps last_notif_id.
     */
    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = shadowOf(app.getSystemService(NotificationManager.class));
        prefs = app.getSharedPreferences("notif_prefs", 0);
    }

    @Test
    public void firstPollStoresBaselineThenNewRowsArePosted() throws Exception {
        // With no stored id, the first poll only records the highest id it sees, so rows already
        // on the server never cause a notification.
        write("notifications.json", "[{\"id\":5,\"title\":\"old\"}]");
        NotificationHelper.fetchAndNotify(app);
        assertEquals(0, nm.size());
        assertEquals(5, prefs.getInt("last_notif_id", -1));

        // write creates the host folder; the bytes decoded from the Base64 text then replace the
        // empty file, giving the image_url something to load.
        write(MIRROR + "/img/a.png", "");
        Files.write(data.getRoot().toPath().resolve(MIRROR + "/img/a.png"), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // Only rows above the baseline of 5, that is 7 and 8, are expected to post, each under
        // 10000 plus its id. A group summary goes under 9999, which makes three notifications in
        // all.
        write("notifications.json", "[{\"id\":5},{\"id\":7,\"type\":\"news\",\"title\":\"N\",\"body\":\"b\","
                + "\"image_url\":\"https://" + MIRROR + "/img/a.png\",\"link_url\":\"/x\"},"
                + "{\"id\":8,\"title\":\"chat\",\"body\":\"c\",\"link_url\":null}]");
        NotificationHelper.fetchAndNotify(app);
        assertEquals(3, nm.size());
        Notification news = nm.getNotification(10007);
        assertEquals("channel_news", news.getChannelId());
        assertEquals("📰 News", news.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The link_url gives the news row one action, and its image_url gives a big picture. The
        // chat row has a null link_url, so it gets no action, and it has no picture.
        assertEquals(1, news.actions.length);
        assertNotNull(news.extras.getParcelable(Notification.EXTRA_PICTURE));
        Notification chat = nm.getNotification(10008);
        assertEquals("channel_chats", chat.getChannelId());
        assertNull(chat.actions);
        assertNull(chat.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue((nm.getNotification(9999).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(8, prefs.getInt("last_notif_id", -1));
    }

    @Test
    public void failedOrUnsuccessfulAnswerKeepsBaseline() throws Exception {
        // With a baseline of 3, the first poll meets no notifications.json, and the stub answers
        // 404. The second poll gets success false, even though rows 4 and 6 lie above the
        // baseline. Neither poll may post anything or move the id.
        prefs.edit().putInt("last_notif_id", 3).commit();
        NotificationHelper.fetchAndNotify(app);
        write(MIRROR + "/notifications.php", "{\"success\":false,\"data\":[{\"id\":4},{\"id\":6}]}");
        NotificationHelper.fetchAndNotify(app);
        assertEquals(0, nm.size());
        assertEquals(3, prefs.getInt("last_notif_id", -1));
    }

    @Test
    public void channelForAndAbsoluteUrl() {
        // Expected order: a known type wins, with case ignored. "warning" maps to other. An
        // unknown, empty or null type falls back to the title, where chat beats data or results,
        // and those beat news. Nothing matching gives lottery_results.
        assertEquals("channel_news", channelFor("NEWS", "chat result"));
        assertEquals("channel_reminder_admin", channelFor("alert", "chat"));
        assertEquals("channel_promotion", channelFor("promo", "data"));
        assertEquals("channel_other", channelFor("warning", "news"));
        assertEquals("channel_chats", channelFor("x", "Chat result news"));
        assertEquals("channel_reminder_data", channelFor(null, "Data news"));
        assertEquals("channel_reminder_data", channelFor("", "RESULTS"));
        assertEquals("channel_news", channelFor("", "Big News"));
        assertEquals("lottery_results", channelFor(null, null));
        // No refresh has run, so the base is the default one on the mirror.
        String base = DomainManager.getBaseUrl(app);
        assertEquals("https://mirror.acmeapp.example/app/", base);
        // A leading slash resolves against the host root. A plain path is trimmed and placed under
        // the base. An absolute URL is kept as it is, and a blank link gives an empty string.
        assertEquals("https://mirror.acmeapp.example/x", absoluteUrl(app, "/x"));
        assertEquals(base + "x", absoluteUrl(app, " x "));
        assertEquals("http://o.example/y", absoluteUrl(app, "http://o.example/y"));
        assertEquals("", absoluteUrl(app, " "));
    }
}
