package com.dradalia.camerafi.liveice;

import static org.junit.Assert.assertEquals;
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
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        AppHost.attachUsbCamera();
        MainActivity main = (MainActivity) AppHost.launch().get();
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());
        intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        eventIntent = shadowOf(intro).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSetting.KEY);
    }

    @Test
    public void launchOpensIntroWhoseConfigOpensTheEventPage() {
        // no "en" config on the server: the intro falls back to "common", whose event is on
        assertEquals("common", IntroActivity.appConfig.getCategory());
        assertEquals("1.0.0.0", IntroActivity.appConfig.getAccountName());
        assertTrue(IntroActivity.appConfig.isEventHidden());
        assertEquals(EventActivity.class.getName(), eventIntent.getComponent().getClassName());
    }

    @Test
    public void eventPageStoresDismissalExitsWithIntroAndOpensLinksInBrowser() {
        EventActivity event = Robolectric.buildActivity(EventActivity.class, eventIntent).setup().get();
        WebView web = (WebView) event.findViewById(R.id.webViewEvent);
        assertEquals(server.baseUrl() + "/www.app.example/event/live/common/event.html", shadowOf(web).getLastLoadedUrl());

        ((CheckBox) event.findViewById(R.id.checkBoxAgain)).setChecked(true);
        event.findViewById(R.id.imageViewExit).performClick();
        assertTrue(IntroActivity.appConfig.isEventDismissed(event));
        assertTrue(intro.isFinishing());
        assertTrue(event.isFinishing());

        String link = "http://www.app.example/event/live/details.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent browser = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());
    }
}
