/*
 * Covers the app's opening path: the launcher opens MainActivity, which starts IntroActivity, and
 * the intro loads a config from the replacement server that decides whether EventActivity opens.
 * setUp replays that chain by hand, building each started activity from the intent the previous
 * one issued, and keeps the intro and the event intent for the tests. The tests then check the
 * loaded config, the event page's dismissal, exit and link handling, and the intro's behaviour on
 * a config missing a field and on a server that never answers.
 */
package com.dradalia.camerafi.liveice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dradalia.camerafi.liveice.intro.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

import replacements.ReplacementServer;
import unnamed.HostSetting;

/** J1 and J2: the launcher opens MainActivity, which opens the intro; the intro's config opens the event page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainIntroTest {
    private ReplacementServer server;
    private IntroActivity intro;
    private Intent eventIntent;

    @Before
    public void setUp() throws Exception {
        // Must come before installPlayServices, which hands the server to the token service.
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        AppHost.attachUsbCamera();
        MainActivity main = (MainActivity) AppHost.launch().get();
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());
        // Robolectric does not follow started intents, so the intro is built from the exact intent
        // MainActivity issued.
        intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        // Lets the config load finish and post back, so the event page has been started when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        eventIntent = shadowOf(intro).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a later test from reaching this stopped server.
        System.clearProperty(HostSetting.KEY);
    }

    @Test
    public void launchOpensIntroWhoseConfigOpensTheEventPage() {
        // no "en" config on the server: the intro falls back to "common", whose event is on
        assertEquals("common", IntroActivity.appConfig.getCategory());
        assertEquals("1.0.0.0", IntroActivity.appConfig.getNewVersion());
        assertTrue(IntroActivity.appConfig.isNotifyEvent());
        assertEquals(EventActivity.class.getName(), eventIntent.getComponent().getClassName());
    }

    @Test
    public void eventPageStoresDismissalExitsWithIntroAndOpensLinksInBrowser() {
        // Built from the intent the intro issued, not a fresh one.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, eventIntent).setup().get();
        WebView web = (WebView) event.findViewById(R.id.webViewEvent);
        assertEquals(server.baseUrl() + "/www.app.example/event/live/common/event.html", shadowOf(web).getLastLoadedUrl());

        ((CheckBox) event.findViewById(R.id.checkBoxAgain)).setChecked(true);
        // With the checkbox set, exiting must store the dismissal and close the intro together
        // with the event page.
        event.findViewById(R.id.imageViewExit).performClick();
        assertTrue(IntroActivity.appConfig.isEventDismissed(event));
        assertTrue(intro.isFinishing());
        assertTrue(event.isFinishing());

        String link = "http://www.app.example/event/live/details.html";
        // A link tapped inside the page is handed to a browser as ACTION_VIEW with the same URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent browser = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());

        // Opened with no config loaded (no intro has run in this process): exit still leaves.
        IntroActivity.appConfig = null;
        IntroActivity.instance = null;
        // Built with no intent and no intro, so the exit path is checked without a loaded config.
        event = Robolectric.buildActivity(EventActivity.class).setup().get();
        ((CheckBox) event.findViewById(R.id.checkBoxAgain)).setChecked(true);
        event.findViewById(R.id.imageViewExit).performClick();
        assertTrue(event.isFinishing());
    }

    @Test
    public void introGoesOnWhenTheConfigLacksAFieldOrTheServerStalls() throws Exception {
        // no <new_version>: the other fields are still read
        server.setAppConfig("common", ReplacementServer.appConfig("1.0.0.0", true, 1).replace("<new_version>1.0.0.0</new_version>", ""));
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals("", IntroActivity.appConfig.getNewVersion());
        assertTrue(IntroActivity.appConfig.isNotifyEvent());

        // a server that takes the request and never answers (it is let go after 12 s)
        final ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Closes the socket after 12 s even if an assertion fails first and the closing line below
        // is never reached.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(12000);
                    stalled.close();
                } catch (Exception ignored) {
                }
            }
        }).start();
        System.setProperty(HostSetting.KEY, "http://127.0.0.1:" + stalled.getLocalPort());
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(IntroActivity.class).setup();
        // The intro must give up within 9 s, well before the socket closes at 12 s.
        assertTrue(System.currentTimeMillis() - start < 9000);
        // When no config arrives, the event notification is off.
        assertFalse(IntroActivity.appConfig.isNotifyEvent());
        // Closing a second time after the thread has closed it does nothing.
        stalled.close();
    }
}
