package com.mivenia.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.work.Configuration;

/**
 * Creates the notification channels that NotificationHelper posts to, and gives WorkManager its
 * configuration (nothing else initialises it when no manifest provider runs).
 */
public class App extends Application implements Configuration.Provider {

    /** Every channel that NotificationHelper.channelFor and postSummary name. */
    private static final String[] CHANNELS = {
        "channel_reminder_admin", "channel_news", "channel_promotion", "channel_other",
        "channel_chats", "channel_reminder_data", "lottery_results",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            for (String id : CHANNELS) {
                NotificationChannel channel = new NotificationChannel(
                        id, getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.notif_channel_desc));
                nm.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
