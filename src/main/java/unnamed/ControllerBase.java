package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Bar controller below API 26: only the status bar has a light mode (API 23+), set through the
 * decor view's systemUiVisibility flags.
 */
@SuppressWarnings("deprecation")
public class ControllerBase implements SystemBarsController {

    private final Window window;

    public ControllerBase(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    /** The navigation bar has no light mode before API 26, so this does nothing. */
    @Override
    public void setLightNavigationBars(boolean light) {
    }

    /** Sets or clears one systemUiVisibility flag on the decor view. */
    protected void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int vis = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? vis | flag : vis & ~flag);
    }
}
