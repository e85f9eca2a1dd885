package unnamed;

import android.view.WindowManager;

/**
 * API 30+ layout parameter calls.
 */
public final class WindowParamsApi30 {

    private WindowParamsApi30() {}

    /** Lets the window extend into the display cutout on every edge. */
    public static void setCutoutModeAlways(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
