package com.mivenia.app;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.Capacity;
import unnamed.Constraints;
import unnamed.Data;
import unnamed.EmptySets;
import unnamed.EnqueueOperation;
import unnamed.InsetsListener;
import unnamed.NetworkRequestHolder;
import unnamed.PeriodicWorkRequest;
import unnamed.PeriodicWorkRequestBuilder;
import unnamed.ResultSuccess;
import unnamed.WorkManagerImpl;
import unnamed.WorkRequestBuilder;
import unnamed.WorkSpec;
import unnamed.WorkerResult;

/**
 * Background job that polls for notifications on a repeating schedule.
 */
public class NotificationWorker extends Worker {
    private static final String WORK_NAME = "admin_notif_poll";

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Builds a 15-minute periodic request that needs a network and enqueues it under the unique
     * name WORK_NAME.
     */
    public static void schedule(Context context) {
        WorkRequestBuilder builder = new PeriodicWorkRequestBuilder(NotificationWorker.class, (byte) 1);
        WorkSpec spec = (WorkSpec) builder.workSpec;
        // Repeat every 15 minutes
        spec.intervalDuration = 900000L;
        // The flex interval may not be shorter than 5 minutes
        if (300000L <= 900000L) {
            // A flex equal to the interval lets each run fall anywhere within its 15-minute
            // period.
            spec.flexDuration = 900000L;
            // This set is always empty here, so the branch below always ends with EmptySets.EMPTY
            // as the trigger set.
            LinkedHashSet set = new LinkedHashSet<>();
            NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
            int size = set.size();
            Set triggers;
            if (size != 0) {
                if (size != 1) {
                    int capacity = Capacity.mapCapacity(set.size());
                    triggers = new LinkedHashSet<>(capacity);
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        triggers.add(iterator.next());
                    }
                } else {
                    triggers = Collections.singleton(set instanceof List ? ((List) set).get(0) : set.iterator().next());
                }
            } else {
                triggers = EmptySets.EMPTY;
            }
            Constraints constraints = new Constraints(networkRequest, 2, false, false, false, false, -1L, -1L, triggers);
            ((WorkSpec) builder.workSpec).constraints = constraints;
            PeriodicWorkRequest work = (PeriodicWorkRequest) builder.build();
            Context applicationContext = context.getApplicationContext();
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(applicationContext);
            List list = Collections.singletonList(work);
            new EnqueueOperation(workManager, WORK_NAME, 2, list, 0).enqueue();
            return;
        }
        // Reached only when the minimum exceeds the interval; the constants above never do.
        InsetsListener.reportIllegalArgument("Cannot coerce value to an empty range: maximum 900000 is less than minimum 300000.");
    }

    /**
     * Always reports success, so WorkManager never retries a run and simply waits for the next
     * period.
     */
    @Override
    public WorkerResult doWork() {
        NotificationHelper.fetchAndNotify(getApplicationContext());
        return new ResultSuccess(Data.EMPTY);
    }
}
