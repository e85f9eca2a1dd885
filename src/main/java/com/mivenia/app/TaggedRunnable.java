/*
 * Dispatches on its type byte: 0 runs one poll of a NotificationPoller.PollTask, and any other
 * value calls onNoUpdate on an UpdateChecker.Callback.
 */
package com.mivenia.app;

public final class TaggedRunnable implements Runnable {
    public final byte type;
    public final Object target;

    public TaggedRunnable(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                NotificationPoller.PollTask.runPollOnce(
                        (NotificationPoller.PollTask) target);
                return;
            default:
                ((UpdateChecker.Callback) target).onNoUpdate();
                return;
        }
    }
}
