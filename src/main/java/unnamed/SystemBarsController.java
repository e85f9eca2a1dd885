package unnamed;

/**
 * Sets the look of the system bars. Light bars get dark icons.
 */
public interface SystemBarsController {

    /** True gives the status bar dark icons. */
    void setLightStatusBars(boolean light);

    /** True gives the navigation bar dark icons. */
    void setLightNavigationBars(boolean light);
}
