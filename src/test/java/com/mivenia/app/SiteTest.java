/*
 * Base class for the app's Robolectric tests. Each test gets a new temporary data folder, a
 * StubServer serving it for both host names, and the Application. Subclasses write site files
 * before they trigger requests. They then use advance to move the main clock by a fixed time, and
 * idleUntil to wait for background threads that post back to the main looper.
 */
package com.mivenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivenia.stubs.StubServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Runs a test under Robolectric with stubs/ serving the site from a fresh data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    /**
     * The only host names StubServer knows; its address lookup rejects any other.
     */
    static final String ACME = "acmeapp.example";
    static final String MIRROR = "mirror.acmeapp.example";

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so site data never
     * carries over from one test to the next.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    protected StubServer site;
    protected Application app;

    @Before
    public void startSite() {
        app = RuntimeEnvironment.getApplication();
        // The splash's endless animations would otherwise move the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        // Both hosts start by serving the empty folder, where every request answers 404 until the
        // test writes a file.
        site = new StubServer(data.getRoot().toPath());
        site.startAll();
    }

    @After
    public void stopSite() {
        // Stops both hosts, so that port 443 on both addresses is free for the next test's server.
        site.stopAll();
    }

    /** Writes a file of the stub's data folder, e.g. "mirror.acmeapp.example/domain.php". */
    protected void write(String path, String content) throws IOException {
        Path file = data.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Moves the main looper's clock on by ms, in steps of a few frames as a running app would. */
    protected static void advance(long ms) {
        // Steps are at most 100 ms each: for example, 250 ms idles 100, then 100, then 50.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time so that windows get their frames, until
     * done holds or 10 s of real time pass.
     */
    protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after each idle, so a condition met just at the deadline
            // still counts.
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // The real sleep gives background threads time to finish and post their work, because
            // idling the looper alone does not wait for them.
            Thread.sleep(20);
        }
    }
}
