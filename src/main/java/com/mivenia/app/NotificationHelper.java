package com.mivenia.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification engine — native side. Poll admin notifications API, post mỗi cái
 * thành Android notification theo channel + subText label, và summary kiểu inbox
 * khi có từ 2 thông báo mới.
 */
final class NotificationHelper {

    private static final String TAG = "NotifHelper";

    private static final String PREFS = "notif_prefs";
    private static final String KEY_LAST_ID = "last_notif_id";

    /** Group key cho các thông báo admin. */
    private static final String GROUP_KEY = "com.acmeapp.app.ADMIN_NOTIFS";

    /** Summary notification id; banner per-notification dùng (real id + offset). */
    private static final int SUMMARY_ID = 9999;
    /**
     * Rows map to id+10000 (id 42 becomes 10042). For ids 0 and up this stays clear of SUMMARY_ID
     * 9999.
     */
    private static final int ID_OFFSET = 10000;

    /** Giới hạn dung lượng ảnh notification tải về. */
    private static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;

    private NotificationHelper() {}

    /**
     * Chuyển URL tương đối thành URL tuyệt đối theo domain gốc hiện tại.
     * URL đã có http:// hoặc https:// được giữ nguyên; null/rỗng trả "".
     */
    public static String absoluteUrl(Context ctx, String raw) {
        if (raw == null || raw.trim().isEmpty()) return "";
        raw = raw.trim();
        if (raw.startsWith("http://") || raw.startsWith("https://")) return raw;
        String base = DomainManager.getBaseUrl(ctx);
        Uri u = Uri.parse(base);
        String origin = u.getScheme() + "://" + u.getAuthority();
        if (raw.startsWith("/")) return origin + raw;
        // Đường tương đối không có '/' đầu: nối vào thư mục của base URL.
        String path = base.substring(0, base.lastIndexOf("/") + 1);
        return path + raw;
    }

    // ─── Main fetch + notify ────────────────────────────────────────────────

    /**
     * Poll API. Lần chạy đầu chỉ ghi baseline, không post các thông báo cũ.
     * Sau đó, mỗi poll post một notification cho mỗi row mới và update baseline.
     */
    public static synchronized void fetchAndNotify(Context ctx) {
        // The method is synchronized because the poller may run two fetches on separate threads.
        // Without it, both could read the same lastId and post the same rows twice.
        Context app = ctx.getApplicationContext();
        try {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // contains() separates "never polled" from a stored baseline of 0. getInt alone cannot
            // tell them apart.
            boolean hadLastId = prefs.contains(KEY_LAST_ID);
            int lastId = prefs.getInt(KEY_LAST_ID, 0);

            String url = DomainManager.getNotifApiUrl(app) + "?since=" + lastId;
            JSONObject root = getJson(url);
            // A non-200 response, a missing "success", or a false "success" leaves the baseline
            // untouched, so the next poll asks for the same range again.
            if (root == null || !root.optBoolean("success", false)) return;

            JSONArray data = root.optJSONArray("data");
            if (data == null || data.length() == 0) {
                if (!hadLastId) {
                    // Ghi baseline 0 để các poll sau không còn bị coi là lần chạy đầu.
                    prefs.edit().putInt(KEY_LAST_ID, 0).commit();
                }
                return;
            }

            List<JSONObject> items = new ArrayList<>();
            // maxId starts at lastId, so the stored baseline never moves backwards even if the
            // server returns lower ids. A missing id counts as 0.
            int maxId = lastId;
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                int id = obj.optInt("id", 0);
                if (id > maxId) maxId = id;
                items.add(obj);
            }

            // Lần chạy đầu: chỉ lưu id lớn nhất làm baseline, không post.
            if (!hadLastId) {
                // commit() writes synchronously, so the baseline is on disk before the next poll
                // reads it.
                prefs.edit().putInt(KEY_LAST_ID, maxId).commit();
                return;
            }

            // Rows are posted in reverse array order, last element first.
            for (int i = items.size() - 1; i >= 0; i--) {
                post(app, items.get(i));
            }

            postSummary(app, items);

            // The baseline is saved only after posting. If an exception is thrown earlier, this
            // batch is fetched and posted again on the next poll.
            prefs.edit().putInt(KEY_LAST_ID, maxId).commit();

        } catch (Exception e) {
            Log.d(TAG, "fetch error: " + e.getMessage());
        }
    }

    // ─── HTTP ───────────────────────────────────────────────────────────────

    private static JSONObject getJson(String urlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Accept", "application/json");

            if (conn.getResponseCode() != 200) return null;

            // The JSON body is capped at 1 MiB. A larger response throws and is only logged.
            byte[] body = readAll(conn.getInputStream(), 1024 * 1024);
            return new JSONObject(new String(body, "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /** Đọc hết stream (tối đa limit byte) rồi đóng stream. */
    private static byte[] readAll(InputStream in, int limit) throws Exception {
        try (InputStream input = in;
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[8192];
            int total = 0, n;
            while ((n = input.read(buf)) != -1) {
                // The running total is checked before writing, so at most limit bytes are ever
                // buffered.
                total += n;
                if (total > limit) throw new Exception("response too large");
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ─── Notification posting ───────────────────────────────────────────────

    /** Post một notification cho một row. */
    private static void post(Context ctx, JSONObject n) {
        int realId = n.optInt("id", 0);
        int notifId = realId + ID_OFFSET;
        String title   = n.optString("title", "");
        String body    = n.optString("body", "");
        String type    = n.optString("type", "");
        // isNull is checked first because a JSON null would otherwise come back as a non-empty
        // string from optString.
        String imgPath = n.isNull("image_url")  ? "" : n.optString("image_url", "");
        String link    = n.isNull("link_url") ? "" : n.optString("link_url", "");
        boolean pinned = n.optBoolean("is_pinned", false);

        NotificationCompat.Builder b = new NotificationCompat.Builder(
                ctx,
                channelFor(type, title))
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setLargeIcon(ImageUtils.decodeResource(ctx.getResources(), R.mipmap.ic_launcher, ImageUtils.ICON_MAX_PX))
            .setColor(ContextCompat.getColor(ctx, R.color.primary))
            .setContentTitle(title)
            .setContentText(body.isEmpty() ? null : body)
            .setSubText(typeLabel(type))
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(pinned
                ? NotificationCompat.PRIORITY_MAX
                : NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setGroup(GROUP_KEY)
            .setContentIntent(openIntent(ctx, realId, link));

        // Có ảnh: dùng làm large icon + BigPictureStyle; không có: BigTextStyle.
        Bitmap pic = imgPath.isEmpty() ? null : downloadImage(absoluteUrl(ctx, imgPath));
        if (pic != null) {
            b.setLargeIcon(pic)
                .setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(pic)
                    // Ẩn large icon khi notification được mở rộng.
                    .bigLargeIcon((Bitmap) null)
                    .setSummaryText(body.isEmpty() ? null : body));
        } else {
            b.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(body)
                .setBigContentTitle(title));
        }

        if (!link.isEmpty()) {
            b.addAction(0, ctx.getString(R.string.notif_action_open),
                openIntent(ctx, realId, link));
        }

        // Each row gets its own id, so rows stack as separate notifications instead of replacing
        // each other.
        notify(ctx, notifId, b);
    }

    /**
     * Summary inbox-style — chỉ post khi có ≥2 thông báo trong poll này.
     */
    private static void postSummary(Context ctx, List<JSONObject> items) {
        // With GROUP_ALERT_CHILDREN only the child rows alert, not the summary. The inbox lists at
        // most the first six titles.
        if (items.size() < 2) return;

        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle()
            .setSummaryText(items.size() + " " + ctx.getString(R.string.notif_new_count));
        for (int i = 0; i < Math.min(items.size(), 6); i++) {
            inbox.addLine(items.get(i).optString("title", ""));
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(
                ctx,
                "channel_reminder_admin")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setColor(ContextCompat.getColor(ctx, R.color.primary))
            .setContentTitle("Acme")
            .setContentText(items.size() + " " + ctx.getString(R.string.notif_new_count))
            .setStyle(inbox)
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setAutoCancel(true)
            .setContentIntent(openIntent(ctx, SUMMARY_ID, ""));

        notify(ctx, SUMMARY_ID, b);
    }

    /** Safe post — silently no-op nếu POST_NOTIFICATIONS denied. */
    private static void notify(Context ctx, int id, NotificationCompat.Builder b) {
        try {
            NotificationManagerCompat.from(ctx).notify(id, b.build());
        } catch (SecurityException ignored) {
            // POST_NOTIFICATIONS không được cấp — bỏ qua.
        }
    }

    /**
     * PendingIntent mở MainActivity; nếu có link thì gửi URL tuyệt đối qua extra "open_url".
     * FLAG_UPDATE_CURRENT giữ extras mới, FLAG_IMMUTABLE vì intent không cần sửa khi fire.
     */
    private static PendingIntent openIntent(Context ctx, int reqCode, String link) {
        // The request code is the row id because Intent equality ignores extras. With a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the open_url of notifications already posted.
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK);
        String dest = absoluteUrl(ctx, link);
        if (!dest.isEmpty()) intent.putExtra("open_url", dest);
        return PendingIntent.getActivity(
            ctx, reqCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ─── Channel selection ──────────────────────────────────────────────────

    /**
     * Chọn channel theo type (news, alert, promo, warning); với type khác thì
     * theo từ khóa trong title, mặc định "lottery_results".
     */
    public static String channelFor(String type, String title) {
        String t = title == null ? "" : title.toLowerCase();
        String k = type == null ? "" : type.toLowerCase();
        // A known type always decides the channel. Title keywords are checked only for other
        // types, in this order, so a title containing both "chat" and "result" goes to
        // channel_chats.
        switch (k) {
            case "alert":   return "channel_reminder_admin";
            case "news":    return "channel_news";
            case "promo":   return "channel_promotion";
            case "warning": return "channel_other";
        }
        if (t.contains("chat"))    return "channel_chats";
        if (t.contains("result") ||
            t.contains("data"))    return "channel_reminder_data";
        if (t.contains("news"))    return "channel_news";
        return "lottery_results";
    }

    // ─── Image download ─────────────────────────────────────────────────────

    /**
     * Tải ảnh (tối đa MAX_IMAGE_BYTES) rồi decode với inSampleSize để chiều rộng
     * nhỏ hơn 2048px. Trả null khi có lỗi.
     */
    private static Bitmap downloadImage(String urlStr) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            try {
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(8000);
                if (conn.getResponseCode() != 200) return null;
                byte[] data = readAll(conn.getInputStream(), MAX_IMAGE_BYTES);

                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                int sample = 1;
                while (bounds.outWidth / (sample * 2) >= 1024) sample *= 2;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } finally {
                conn.disconnect();
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String typeLabel(String type) {
        String t = (type == null) ? "" : type.toLowerCase();
        switch (t) {
            case "news":    return "📰 News";
            case "alert":   return "🔔 Alert";
            case "promo":   return "🎁 Promotion";
            case "warning": return "\u26a0\ufe0f Notice";
            // null means no subText is shown for unknown types.
            default:        return null;
        }
    }
}
