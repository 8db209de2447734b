/*
 * Shared fixture for the settings tests. It starts the app with the replacement server, opens
 * screens the way the app does, and drives rows and dialogs. startApp must run first in every
 * test: it fills server, mainController and main, which the other helpers use. openSettings
 * records the Settings intent, and returnToMain needs that intent to deliver the result. Every
 * helper that acts runs the main looper afterwards, and waitFor also sleeps in real time so
 * background threads can finish.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import replacements.ReplacementServer;
import unnamed.StreamPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings tests share: the app started on the host (AppHost), the screens opened the way
 * the app opens them, and the user's taps on rows and dialogs.
 */
abstract class SettingsTestBase {
    /**
     * Started by startApp and stopped after each test; null if a test never started the app.
     */
    ReplacementServer server;
    ActivityController<? extends Activity> mainController;
    MainActivity main;
    /**
     * Set by openSettings and read by returnToMain; only the last opened Settings is kept.
     */
    Intent settingsIntent;

    /**
     * The system property is cleared so later tests do not inherit the real spinner selection
     * behavior.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new StreamPrefs is built on each call, so it reads whatever is stored at that moment.
     */
    static StreamPrefs prefs() {
        return new StreamPrefs(app());
    }

    /** The launcher opens the app with the replacements, Play services and a USB camera present. */
    void startApp() throws Exception {
        // a spinner tells its listener of a new selection as a device does, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The replacement server is started before launch, so the app's first network calls
        // already reach it.
        server = AppHost.startReplacements();
        AppHost.installPlayServices();
        // Play services here has no advertising-id service: the ads SDK's bind to it fails, as on a
        // device without one (Robolectric would otherwise connect it with a null binder).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AppHost.attachUsbCamera();
        // The camera is attached before launch, so the main screen finds it on its first start.
        mainController = AppHost.launch();
        main = (MainActivity) mainController.get();
        idle();
    }

    /** Drawer → Settings: the drawer's settings button starts SettingActivity for request 9000. */
    SettingActivity openSettings() {
        main.findViewById(R.id.drawerSettingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.SETTINGS_REQUEST, started.requestCode);
        // The main screen is paused as if Settings had covered it, unless it is finishing or
        // MainActivity.isRunning is false.
        if (!main.isFinishing() && MainActivity.isRunning) mainController.pause();
        settingsIntent = started.intent;
        return (SettingActivity) open(started.intent);
    }

    /** Settings finished: its result reaches the main screen, which then comes back to the front. */
    void returnToMain(SettingActivity settings) {
        assertTrue(settings.isFinishing());
        // The result code and intent that Settings set are delivered to the main screen's
        // onActivityResult, using the intent saved earlier.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        mainController.resume();
        idle();
    }

    /** The next activity the screen started, of the given class, built and shown. */
    static Activity openNext(Activity from, Class<? extends Activity> type) {
        Intent intent;
        // Started intents of other classes are consumed and dropped; an empty queue returns null,
        // which ends the loop and fails the assertion.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertTrue("started " + type.getSimpleName(), intent != null);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume with the given intent
            // before it is returned.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // An intent naming a class that is not on the classpath fails the test instead of
            // raising a checked exception.
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a row of the open choice dialog, then presses its button (BUTTON_POSITIVE, ...). */
    static AlertDialog choose(int item, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative item taps no row, which is how press is implemented.
        if (item >= 0) shadowOf(dialog).clickOnItem(item);
        // getButton returns null if the dialog has no such button, so asking for a missing button
        // throws.
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    static AlertDialog press(int button) {
        return choose(-1, button);
    }

    static void back(Activity activity) {
        // Back goes through onKeyDown, so any back handling the activity does in onKeyDown runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void idle() {
        // This runs only tasks that are already due; delayed tasks need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background work and the main looper run until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Button constants for choose and press, naming the dialog's positive, neutral and negative
     * buttons.
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
    static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
