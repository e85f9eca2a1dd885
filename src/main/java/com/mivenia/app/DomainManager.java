package com.mivenia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Quản lý domain gốc + URL admin API, lưu trong SharedPreferences.
 * Mọi lệnh gọi mạng được bọc try/catch riêng, nên lỗi ở domain nào chỉ bỏ qua domain đó.
 */
class DomainManager {

    private static final String PREFS = "domain_prefs";
    private static final String KEY_BASE = "base_url";
    private static final String KEY_NOTIF = "notif_api_url";

    /** Timeout thăm dò (ms). */
    private static final int TIMEOUT = 2500;

    /** Các domain gốc được chấp nhận. */
    static final String[] KNOWN_BASE_URLS = {
        "https://acmeapp.example/app/",
        "https://mirror.acmeapp.example/app/",
    };

    // ─── Getters ──────────────────────────────────────────────────────────────

    /** Domain gốc hiện tại. */
    public static String getBaseUrl(Context ctx) {
        // Until refresh() stores a value, the mirror entry (index 1) is the base URL.
        return prefs(ctx).getString(KEY_BASE, KNOWN_BASE_URLS[1]);
    }

    /** Admin notifications endpoint khớp với domain gốc. */
    public static String getNotifApiUrl(Context ctx) {
        return prefs(ctx).getString(KEY_NOTIF, BuildConfig.NOTIF_API_URL);
    }

    /** True nếu host là host của domain gốc hoặc một domain đã biết (so sánh không phân biệt hoa thường). */
    public static boolean isAppHost(Context ctx, String hostName) {
        if (hostName == null) return false;
        String host = stripWww(hostName);

        // Domain hiện tại.
        if (host.equalsIgnoreCase(stripWww(Uri.parse(getBaseUrl(ctx)).getHost()))) return true;

        // Bất kỳ KNOWN_BASE_URLS.
        for (String known : KNOWN_BASE_URLS) {
            if (host.equalsIgnoreCase(stripWww(Uri.parse(known).getHost()))) return true;
        }

        return false;
    }

    /** Bỏ prefix "www." để host có và không có "www." được coi là cùng một domain. */
    private static String stripWww(String host) {
        // A null host becomes "", so it never matches a real host.
        if (host == null) return "";
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    // ─── Refresh ──────────────────────────────────────────────────────────────

    /**
     * Thăm dò domain.php trên mọi domain đã biết và lưu kết quả. Trả true nếu domain gốc đổi.
     * Chỉ chấp nhận base_url nằm trong KNOWN_BASE_URLS; lỗi ở một domain chỉ bỏ qua domain đó.
     */
    public static boolean refresh(Context ctx) {
        String currentBase = getBaseUrl(ctx);
        // The LinkedHashSet keeps insertion order and drops duplicates. The current base is probed
        // first, then the mirror, then the rest. Each domain is probed once.
        Set<String> toTry = new LinkedHashSet<>();
        toTry.add(currentBase);
        toTry.add(KNOWN_BASE_URLS[1]);
        for (String known : KNOWN_BASE_URLS) toTry.add(known);

        for (String base : toTry) {
            try {
                JSONObject json = fetch(withSlash(base) + "domain.php");

                String newBase  = json.optString("base_url",      "");
                String newNotif = json.optString("notif_api_url", "");

                // A base_url that is not exactly one of KNOWN_BASE_URLS (including "" when the key
                // is missing) is ignored, and the next domain is probed.
                if (!isKnown(newBase)) continue;   // ignore unknown

                prefs(ctx).edit()
                    .putString(KEY_BASE,  newBase)
                    .putString(KEY_NOTIF, newNotif.startsWith("https://") ? newNotif
                        : BuildConfig.NOTIF_API_URL)
                    .apply();

                // This is an exact string comparison, so a trailing-slash or case difference
                // counts as a change.
                return !newBase.equals(currentBase);
            } catch (Exception ignored) {
                // endpoint này không tới được hoặc trả dữ liệu lỗi — bỏ qua
            }
        }
        return false;
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private static boolean isKnown(String base) {
        for (String k : KNOWN_BASE_URLS) {
            if (k.equals(base)) return true;
        }
        return false;
    }

    /**
     * With no "/" at all, lastIndexOf is -1 and the result is "".
     */
    private static String withSlash(String url) {
        // Bỏ query trước, rồi lấy thư mục cha (kết thúc bằng "/").
        // "https://h/app/index.php?a=1" → "https://h/app/".
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        if (url.endsWith("/")) return url;
        int slash = url.lastIndexOf("/");
        return url.substring(0, slash + 1);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Connect and read each have their own 2500 ms limit. Any status other than 200 throws, so
     * refresh() skips that domain.
     */
    private static JSONObject fetch(String urlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() != 200)
                throw new Exception("HTTP " + conn.getResponseCode());

            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = r.readLine()) != null) sb.append(line);
            }

            return new JSONObject(sb.toString());
        } finally {
            conn.disconnect();
        }
    }
}
