/*
 * Checks SplashActivity as the launcher. It shows its title and a progress text, refreshes the
 * domains, then opens MainActivity exactly once and finishes. It also opens MainActivity at six
 * seconds while both hosts hang, and opens nothing once destroyed.
 */
package com.mivenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SplashActivityTest extends SiteTest {

    private ActivityController<SplashActivity> launch() {
        // The manifest's launch intent must name SplashActivity, so these tests start the app the
        // way the launcher would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    @Test
    public void showsProgressThenOpensMainOnceAfterRefresh() throws Exception {
        write(MIRROR + "/domain.php", "{\"base_url\": \"https://acmeapp.example/app/\"}");
        SplashActivity splash = launch().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals("BKH", ((TextView) splash.findViewById(R.id.splashTitle)).getText().toString());

        // After three seconds of clock the progress shows 100%. idleUntil then waits for the
        // background refresh to finish before MainActivity is started.
        advance(3000);
        assertEquals("Loading... 100%", ((TextView) splash.findViewById(R.id.loadingText)).getText().toString());
        assertTrue(idleUntil(() -> shadow.peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://acmeapp.example/app/", DomainManager.getBaseUrl(app));
        assertTrue(splash.isFinishing());

        // Six more seconds pass the fallback time, and the fallback must not start MainActivity a
        // second time.
        advance(6000);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void opensMainAtSixSecondsWhileRefreshHangs() {
        // Both hosts accept connections but never answer, so the refresh cannot finish. Only the
        // six-second fallback can open MainActivity: nothing has started at 5.9 s, and it has
        // started by 6.1 s.
        site.hang(MIRROR);
        site.hang(ACME);
        ShadowActivity shadow = shadowOf(launch().get());
        advance(5900);
        assertNull(shadow.getNextStartedActivity());
        advance(200);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyedEarlyOpensNothing() throws Exception {
        write(MIRROR + "/domain.php", "{\"base_url\": \"https://mirror.acmeapp.example/app/\"}");
        ActivityController<SplashActivity> controller = launch();
        ShadowActivity shadow = shadowOf(controller.get());
        advance(1000);
        // The activity is destroyed after one second. Half a second of real time then lets the
        // refresh come back, and the clock then passes six seconds. Neither the refresh nor the
        // fallback may start anything.
        controller.pause().stop().destroy();
        Thread.sleep(500);
        advance(6000);
        assertNull(shadow.getNextStartedActivity());
    }
}
