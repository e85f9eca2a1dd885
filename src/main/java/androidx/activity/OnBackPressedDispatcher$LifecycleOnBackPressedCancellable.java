package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.BackPressedCallback;

/**
 * Keeps a callback in the dispatcher's list while the lifecycle is started; cancels on destroy.
 */
public class OnBackPressedDispatcher$LifecycleOnBackPressedCancellable implements LifecycleEventObserver {
    private final a dispatcher;
    private final Lifecycle lifecycle;
    private final BackPressedCallback callback;

    public OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(a dispatcher, Lifecycle lifecycle, BackPressedCallback callback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.callback = callback;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            dispatcher.b.add(callback);
            dispatcher.e();
        } else if (event == Lifecycle.Event.ON_STOP) {
            dispatcher.b.remove(callback);
            dispatcher.e();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancel();
        }
    }

    public void cancel() {
        lifecycle.removeObserver(this);
        dispatcher.b.remove(callback);
        dispatcher.e();
    }
}
