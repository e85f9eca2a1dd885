package unnamed;

import android.window.BackEvent;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ListIterator;

/**
 * Kind 0 (gesture started) records in inProgressCallback the last enabled callback; kind 1
 * (progress) does the same while inProgressCallback is still empty.
 */
public final class BackEventAction {
    private final OnBackPressedDispatcher dispatcher;
    private final byte kind;

    public BackEventAction(OnBackPressedDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    public void accept(BackEvent event) {
        if (kind == 1 && dispatcher.inProgressCallback != null) return;
        BackPressedCallback found = null;
        ListIterator<BackPressedCallback> it =
                dispatcher.onBackPressedCallbacks.listIterator(dispatcher.onBackPressedCallbacks.size());
        while (it.hasPrevious()) {
            BackPressedCallback callback = it.previous();
            if (callback.isEnabled()) {
                found = callback;
                break;
            }
        }
        dispatcher.inProgressCallback = found;
    }
}
