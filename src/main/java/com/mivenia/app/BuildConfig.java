package com.mivenia.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.acmeapp.app";
    public static final String SITE_NAME = "Acme";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "1.2.0";

    // ── Server configuration ──
    public static final String BASE_URL =
        "https://mirror.acmeapp.example/app/";
    public static final String NOTIF_API_URL =
        "https://mirror.acmeapp.example/admin/api/notifications.php";
}
