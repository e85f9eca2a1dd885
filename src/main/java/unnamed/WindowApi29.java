package unnamed;

import android.view.Window;

/**
 * API 29+ window calls: stop the system from adding a contrast scrim behind the bars.
 */
public final class WindowApi29 {

    private WindowApi29() {}

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
