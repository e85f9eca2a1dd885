/*
 * Polls the notifications API every five minutes: start fetches once on a new thread and queues
 * PollTask on the main-thread handler, PollTask starts a worker thread for each run, and
 * runPollOnce fetches and then requeues the task while running stays true. stop clears the flag
 * and drops the queued task.
 */
package com.mivenia.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Polls notification API và posts local notifications. */
public class NotificationPoller {

    /**
     * 5 × 60 × 1000 = 300000 ms between polls.
     */
    private static final long POLL_INTERVAL = 5 * 60 * 1000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops start from scheduling twice, and is checked before each run and each requeue, so
     * calling stop ends the cycle.
     */
    private boolean running = false;

    public NotificationPoller(Context context) {
        this.context = context.getApplicationContext();
    }

    private final PollTask periodicPoll = new PollTask(this);

    /** The periodic poll: each run fetches on its own thread through TaggedRunnable. */
    static final class PollTask implements Runnable {
        private final NotificationPoller poller;

        PollTask(NotificationPoller poller) {
            this.poller = poller;
        }

        @Override
        public void run() {
            if (!poller.running) return;
            new Thread(new TaggedRunnable(this, (byte) 0)).start();
        }

        static void runPollOnce(PollTask task) {
            NotificationPoller poller = task.poller;
            poller.fetchNotifications();
            // Lên lịch lần poll kế tiếp nếu poller vẫn đang chạy.
            if (poller.running) {
                // Requeuing only after the fetch finishes means the five minutes count from the
                // end of one poll.
                poller.handler.postDelayed(task, POLL_INTERVAL);
            }
        }
    }

    public void start() {
        if (running) return;
        running = true;
        new Thread(this::fetchNotifications).start();
        handler.postDelayed(periodicPoll, POLL_INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(periodicPoll);
    }

    private void fetchNotifications() {
        NotificationHelper.fetchAndNotify(context);
    }
}
