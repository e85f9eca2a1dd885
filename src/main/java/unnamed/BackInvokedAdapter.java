package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * OnBackInvokedCallback that runs its action; the kind byte is not used.
 */
public final class BackInvokedAdapter implements OnBackInvokedCallback {
    private final BackAction action;

    public BackInvokedAdapter(BackAction action, byte kind) {
        this.action = action;
    }

    @Override
    public void onBackInvoked() {
        action.run();
    }
}
