/*
 * Tests DomainManager.refresh against the stub site. Each host's domain.php answer, written
 * through answer, decides the stored base and notification URLs. The test expects the host of the
 * current base to be asked before the other host.
 */
package com.mivenia.app;

import static com.mivenia.app.DomainManager.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DomainManagerTest extends SiteTest {
    static final String A = "https://" + ACME + "/app/", M = "https://" + MIRROR + "/app/";

    private void answer(String host, String base, String notif) throws Exception {
        write(host + "/domain.php", "{\"base_url\":\"" + base + "\",\"notif_api_url\":\"" + notif + "\"}");
    }

    @Test
    public void storesFirstKnownAnswerCurrentBaseFirst() throws Exception {
        answer(MIRROR, A, "https://" + ACME + "/n.php");
        assertTrue(refresh(app));
        assertEquals(A, getBaseUrl(app));
        assertEquals("https://" + ACME + "/n.php", getNotifApiUrl(app));
        // acme is now asked first and answers 404
        assertFalse(refresh(app));
        assertEquals(A, getBaseUrl(app));

        // The base is still taken here, but an http notif_api_url is expected to be dropped in
        // favour of BuildConfig.NOTIF_API_URL.
        answer(ACME, M, "http://" + ACME + "/n.php");
        assertTrue(refresh(app));
        assertEquals(M, getBaseUrl(app));
        assertEquals(BuildConfig.NOTIF_API_URL, getNotifApiUrl(app));
    }

    @Test
    public void skipsUnknownBaseAndDownHost() throws Exception {
        // The default base is on the mirror, so the mirror is asked first. Its unknown base is
        // skipped, and acme's answer is used.
        answer(MIRROR, "https://evil.example/app/", "");
        answer(ACME, A, "");
        assertTrue(refresh(app));
        assertEquals(A, getBaseUrl(app));

        // The base is now on acme, so acme is asked first. Its refused connection makes refresh go
        // on to the mirror.
        site.stop(ACME);
        answer(MIRROR, M, "");
        assertTrue(refresh(app));
        assertEquals(M, getBaseUrl(app));
    }

    @Test
    public void appHostIgnoresWwwAndCase() {
        assertTrue(isAppHost(app, "www.AcmeApp.Example"));
        assertTrue(isAppHost(app, MIRROR.toUpperCase()));
        assertFalse(isAppHost(app, "evil.example"));
        assertFalse(isAppHost(app, "www.acmeapp.example.evil"));
        assertFalse(isAppHost(app, null));
    }
}
