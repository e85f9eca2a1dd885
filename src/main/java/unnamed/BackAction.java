package unnamed;

import androidx.activity.a;

/**
 * Kind 0 and 2 press back on the dispatcher, kind 1 cancels the gesture.
 */
public final class BackAction implements Runnable {
    private final a dispatcher;
    private final byte kind;

    public BackAction(a dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            dispatcher.b();
        } else {
            dispatcher.c();
        }
    }
}
