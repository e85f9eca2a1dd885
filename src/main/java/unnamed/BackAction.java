package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Kind 0 and 2 press back on the dispatcher, kind 1 cancels the gesture.
 */
public final class BackAction implements Runnable {
    private final OnBackPressedDispatcher dispatcher;
    private final byte kind;

    public BackAction(OnBackPressedDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            dispatcher.onBackCancelled();
        } else {
            dispatcher.onBackPressed();
        }
    }
}
