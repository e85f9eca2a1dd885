/*
 * Makes an activity's window draw behind the system bars and sets the bar icon colors to match day
 * or night mode. At each step it picks a code path by SDK level: API 35 and up, API 30 and up, and
 * older releases.
 */
package com.mivenia.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.ControllerApi26;
import unnamed.ControllerApi30;
import unnamed.ControllerApi35;
import unnamed.ControllerBase;
import unnamed.EdgeToEdgeHelper;
import unnamed.SystemBarsController;
import unnamed.WindowApi29;
import unnamed.WindowParamsApi30;

final class SystemBars {

    private SystemBars() {}

    @SuppressWarnings("deprecation")
    public static void applyEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();

        // ── Edge-to-edge ─────────────────────────────────
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdgeHelper.applyApi35(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            EdgeToEdgeHelper.applyApi30(window);
        } else {
            // Below API 30 the legacy flags lay the content out under the status and navigation
            // bars, and LAYOUT_STABLE keeps the inset values fixed while the bars show or hide.
            // OR-ing onto the current value keeps any flags already set.
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // ── Icon color (light vs dark) ────────────────────
        boolean isDarkTheme = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        window.getDecorView();
        SystemBarsController wic;
        // A light bar means dark icons, so a light theme (night mode not set) gets dark icons and
        // a dark theme gets light ones. The controller class matches the running SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            wic = new ControllerApi35(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wic = new ControllerApi30(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wic = new ControllerApi26(window);
        } else {
            wic = new ControllerBase(window);
        }
        wic.setLightStatusBars(!isDarkTheme); // dark icons on light bg
        wic.setLightNavigationBars(!isDarkTheme);

        // Limited to API 29 and up, where the window's bar-contrast settings exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowApi29.disableStatusBarContrast(window);
            WindowApi29.disableNavigationBarContrast(window);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowParamsApi30.setCutoutModeAlways(lp);
            // Changes to the object from getAttributes take effect only after setAttributes passes
            // it back. This step runs only on API 30 through 34.
            window.setAttributes(lp);
        }
    }

}
