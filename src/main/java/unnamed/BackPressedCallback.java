package unnamed;

import androidx.activity.OnBackPressedDispatcher$LifecycleOnBackPressedCancellable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * A back handler registered with androidx.activity.OnBackPressedDispatcher.
 */
public abstract class BackPressedCallback {
    private boolean enabled;
    /** What detaches this callback from a dispatcher. */
    private final List<OnBackPressedDispatcher$LifecycleOnBackPressedCancellable> cancellables = new ArrayList<>();
    /** Runs after each change of enabled, so the dispatcher recomputes its state. */
    private Function0 enabledChangedCallback;

    public BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabledChangedCallback != null) {
            enabledChangedCallback.invoke();
        }
    }

    public abstract void handleOnBackPressed();

    public void handleOnBackCancelled() {
    }

    public final void addCancellable(OnBackPressedDispatcher$LifecycleOnBackPressedCancellable cancellable) {
        cancellables.add(cancellable);
    }

    public final void setEnabledChangedCallback$activity_release(Function0 callback) {
        this.enabledChangedCallback = callback;
    }
}
