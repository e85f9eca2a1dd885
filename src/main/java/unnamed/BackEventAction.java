package unnamed;

import android.window.BackEvent;

import androidx.activity.a;

import java.util.ListIterator;

/**
 * Kind 0 (gesture started) records in a.c the last enabled callback; kind 1 (progress) does the
 * same while a.c is still empty.
 */
public final class BackEventAction {
    private final a dispatcher;
    private final byte kind;

    public BackEventAction(a dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    public void accept(BackEvent event) {
        if (kind == 1 && dispatcher.c != null) return;
        BackPressedCallback found = null;
        ListIterator it = dispatcher.b.listIterator(dispatcher.b.size());
        while (it.hasPrevious()) {
            BackPressedCallback callback = (BackPressedCallback) it.previous();
            if (callback.isEnabled()) {
                found = callback;
                break;
            }
        }
        dispatcher.c = found;
    }
}
