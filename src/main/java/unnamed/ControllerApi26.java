package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Bar controller for API 26 to 29: adds the light navigation bar flag.
 */
@SuppressWarnings("deprecation")
public class ControllerApi26 extends ControllerBase {

    public ControllerApi26(Window window) {
        super(window);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
