/*
 * Registers a unique periodic background job that runs NotificationHelper.fetchAndNotify roughly
 * every 15 minutes while a network connection is available. schedule builds the periodic request
 * and edits its WorkSpec directly to set the interval, the flex window and the constraints. It
 * then enqueues the request under a fixed unique name, and doWork is what WorkManager runs on each
 * period.
 */
package com.mivenia.app;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

public class NotificationWorker extends Worker {
    /**
     * Unique work name. With ExistingWorkPolicy.KEEP, calling schedule again while work under this
     * name is pending leaves the existing job in place instead of adding a second one.
     */
    private static final String WORK_NAME = "admin_notif_poll";

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(NotificationWorker.class, 900000L, TimeUnit.MILLISECONDS);
        WorkSpec spec = builder.getWorkSpec$work_runtime_release();
        // Repeat every 15 minutes
        spec.intervalDuration = 900000L;
        // The flex interval may not be shorter than 5 minutes
        if (300000L <= 900000L) {
            // A flex equal to the interval lets each run fall anywhere inside its 15-minute
            // period, not only near the end of it.
            spec.flexDuration = 900000L;
            // This set is always empty here, so the branch below always ends with EmptySet.INSTANCE
            // as the trigger set.
            LinkedHashSet set = new LinkedHashSet<>();
            NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
            int size = set.size();
            Set triggers;
            if (size != 0) {
                if (size != 1) {
                    int capacity = MapsKt.mapCapacity(set.size());
                    triggers = new LinkedHashSet<>(capacity);
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        triggers.add(iterator.next());
                    }
                } else {
                    triggers = Collections.singleton(set.iterator().next());
                }
            } else {
                triggers = EmptySet.INSTANCE;
            }
            // Only a connected network is required; the false flags leave the other device
            // conditions unrequired.
            Constraints constraints = new Constraints(networkRequest, NetworkType.CONNECTED, false, false, false, false, -1L, -1L, triggers);
            spec.constraints = constraints;
            PeriodicWorkRequest work = (PeriodicWorkRequest) builder.build();
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context.getApplicationContext());
            // The continuation carries the unique name and the KEEP policy, so enqueueing follows
            // the duplicate rule described on WORK_NAME.
            new WorkContinuationImpl(workManager, WORK_NAME, ExistingWorkPolicy.KEEP, Collections.singletonList(work), null).enqueue();
            return;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 900000 is less than minimum 300000.");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Success is returned as soon as the fetch call returns, so the job stays on its normal
        // periodic schedule without a retry.
        NotificationHelper.fetchAndNotify(getApplicationContext());
        return new ListenableWorker.Result.Success(Data.EMPTY);
    }
}
