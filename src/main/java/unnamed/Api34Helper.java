package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

/** API 34+ predictive back callback. */
public final class Api34Helper {
    private Api34Helper() {
    }

    public static OnBackAnimationCallback createBackCallback(final BackEventAction started, final BackEventAction progressed,
                                                             final BackAction invoked, final BackAction cancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                started.accept(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                progressed.accept(backEvent);
            }

            @Override
            public void onBackInvoked() {
                invoked.run();
            }

            @Override
            public void onBackCancelled() {
                cancelled.run();
            }
        };
    }
}
