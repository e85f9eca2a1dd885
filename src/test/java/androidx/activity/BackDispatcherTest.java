package androidx.activity;

import static org.junit.Assert.assertEquals;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BackPressedCallback;

@RunWith(RobolectricTestRunner.class)
public class BackDispatcherTest implements LifecycleOwner {
    private final List<String> log = new ArrayList<>();
    private final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(() -> log.add("fallback"));
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);

    public LifecycleRegistry getLifecycle() {
        return lifecycle;
    }

    {
        dispatcher.onBackInvokedDispatcher = new OnBackInvokedDispatcher() {
            public void registerOnBackInvokedCallback(int priority, OnBackInvokedCallback c) { log.add("register"); }
            public void unregisterOnBackInvokedCallback(OnBackInvokedCallback c) { log.add("unregister"); }
        };
    }

    private BackPressedCallback add(String name, boolean enabled) {
        BackPressedCallback callback = new BackPressedCallback(enabled) {
            public void handleOnBackPressed() { log.add(name); }
            public void handleOnBackCancelled() { log.add(name + " cancelled"); }
        };
        dispatcher.addCallback(this, callback);
        return callback;
    }

    private void back() {
        dispatcher.onBackInvokedCallback.onBackInvoked();
    }

    @Test
    public void lastEnabledCallbackGetsBackElseFallback() {
        lifecycle.handleLifecycleEvent(Event.ON_START);
        BackPressedCallback first = add("first", true);
        BackPressedCallback second = add("second", true);
        back();
        second.setEnabled(false);
        back();
        first.setEnabled(false);
        back();
        second.setEnabled(true);
        assertEquals(List.of("register", "second", "first", "unregister", "fallback", "register"), log);
    }

    @Test
    public void callbackCountsOnlyWhileStartedAndIsGoneAfterDestroy() {
        lifecycle.handleLifecycleEvent(Event.ON_CREATE);
        add("screen", true);
        back();
        lifecycle.handleLifecycleEvent(Event.ON_START);
        back();
        lifecycle.handleLifecycleEvent(Event.ON_STOP);
        back();
        lifecycle.handleLifecycleEvent(Event.ON_START);
        lifecycle.handleLifecycleEvent(Event.ON_DESTROY);
        back();
        add("late", true);
        back();
        assertEquals(List.of("fallback", "register", "screen", "unregister", "fallback",
                "register", "unregister", "fallback", "fallback"), log);
        assertEquals(0, lifecycle.getObserverCount());
    }

    @Test
    public void cancelledGestureReachesTheCallbackItStartedOn() {
        lifecycle.handleLifecycleEvent(Event.ON_START);
        add("first", true);
        BackPressedCallback second = add("second", false);
        OnBackAnimationCallback gesture = (OnBackAnimationCallback) dispatcher.onBackInvokedCallback;
        gesture.onBackStarted(new BackEvent(0, 0, 0, BackEvent.EDGE_LEFT));
        second.setEnabled(true);
        gesture.onBackCancelled();
        back();
        assertEquals(List.of("register", "first cancelled", "second"), log);
    }
}
