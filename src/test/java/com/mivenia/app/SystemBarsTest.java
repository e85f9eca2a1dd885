/*
 * Checks SplashActivity's window: it is drawn edge to edge with no enforced bar contrast, and it
 * has dark bar icons by day and light ones at night.
 */
package com.mivenia.app;

import static android.view.WindowInsetsController.*;
import static org.junit.Assert.*;

import android.view.Window;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SystemBarsTest extends SiteTest {

    private Window splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow();
    }

    /**
     * Keeps only the two light-bar flags. A set flag asks for dark icons on a light bar, so 0
     * means light icons on both bars.
     */
    private static int appearance(Window w) {
        return w.getInsetsController().getSystemBarsAppearance()
                & (APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    @Test
    public void edgeToEdgeWithDarkIconsAndNoContrast() {
        Window w = splash();
        assertFalse(w.decorFitsSystemWindows());
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS, appearance(w));
        assertFalse(w.isStatusBarContrastEnforced());
        assertFalse(w.isNavigationBarContrastEnforced());
    }

    @Test
    @Config(qualifiers = "night")
    public void lightIconsAtNight() {
        assertEquals(0, appearance(splash()));
    }
}
