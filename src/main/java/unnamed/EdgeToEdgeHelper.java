package unnamed;

import android.view.Window;

/**
 * Lets the window draw behind the system bars.
 */
public final class EdgeToEdgeHelper {

    private EdgeToEdgeHelper() {}

    /** API 35+: the window no longer fits the system bars. */
    public static void applyApi35(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** API 30 to 34: the window no longer fits the system bars. */
    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
