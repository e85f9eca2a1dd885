package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Bar controller for API 30+: sets or clears the WindowInsetsController appearance bits.
 */
public class ControllerApi30 implements SystemBarsController {

    private final WindowInsetsController controller;

    public ControllerApi30(Window window) {
        this.controller = window.getInsetsController();
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    /** Sets the bit when on, clears it otherwise; other appearance bits are left alone. */
    private void setAppearance(int bit, boolean on) {
        controller.setSystemBarsAppearance(on ? bit : 0, bit);
    }
}
