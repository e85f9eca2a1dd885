/*
 * Checks that NotificationWorker.schedule keeps exactly one periodic unique work named
 * admin_notif_poll that needs a network. It also checks that doWork, called directly, runs a poll
 * and reports success.
 */
package com.mivenia.app;

import static org.junit.Assert.*;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

public class NotificationWorkerTest extends SiteTest {

    @Before
    public void resetWorkManager() throws Exception {
        // Clears WorkManagerImpl's static instances by reflection, so that the next getInstance
        // builds one for this test's application instead of reusing one from an earlier test.
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void scheduleKeepsOnePeriodicNetworkWork() throws Exception {
        NotificationWorker.schedule(app);
        List<WorkInfo> first = WorkManager.getInstance(app).getWorkInfosForUniqueWork("admin_notif_poll").get();
        // A second schedule must keep the existing work rather than replace it: there is still one
        // entry, with the same id as before.
        NotificationWorker.schedule(app);
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("admin_notif_poll").get();
        assertEquals(1, infos.size());
        assertEquals(first.get(0).getId(), infos.get(0).getId());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        // 900000 ms, or fifteen minutes, is both the repeat interval and the flex, and it is the
        // smallest period WorkManager allows.
        assertEquals(new WorkInfo.PeriodicityInfo(900_000, 900_000), infos.get(0).getPeriodicityInfo());
        assertEquals(NetworkType.CONNECTED, infos.get(0).getConstraints().getRequiredNetworkType());
    }

    @Test
    public void doWorkPollsAndSucceeds() throws Exception {
        write("notifications.json", "[{\"id\":4}]");
        // The parameters are built by hand, with empty input and nulls for the executors and
        // factories. That is enough for doWork called directly on this thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null,
                0, 0, null, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new NotificationWorker(app, params).doWork());
        assertEquals(4, app.getSharedPreferences("notif_prefs", 0).getInt("last_notif_id", -1));
    }
}
