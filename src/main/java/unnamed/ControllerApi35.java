package unnamed;

import android.view.Window;

/**
 * Bar controller for API 35+: the same appearance bits as on API 30.
 */
public class ControllerApi35 extends ControllerApi30 {

    public ControllerApi35(Window window) {
        super(window);
    }
}
