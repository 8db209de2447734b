/*
 * Brings up the environment a run needs before the app starts, then launches it as the launcher
 * would. It does this through static helpers that share one piece of state, the running
 * ReplacementServer. startReplacements must come before installPlayServices, because the token
 * service built there is handed that server. start chains the steps in that order. idle ties test
 * progress to the camera library's background executor, so tests see the UI only after that work
 * and its posts are done.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.UsbCameraHost;

import com.google.android.gms.auth.GetToken;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import replacements.ReplacementServer;
import unnamed.HostSetting;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, and no more: the replacement servers with the host setting pointing at
 * them, the Play services package, a stand-in USB camera, and the launcher opening the app.
 */
public class AppHost {
    public static final String PLAY_SERVICES = "com.google.android.gms";
    public static final String PLAY_STORE = "com.android.vending";

    /**
     * Set by startReplacements and read by installPlayServices; stays null until startReplacements
     * has run.
     */
    private static ReplacementServer replacements;

    /** Starts the replacements and points camerafi.hostBase at them. */
    public static ReplacementServer startReplacements() throws IOException {
        // HostSetting.KEY is a system property, so it stays set for the JVM until a test clears
        // it.
        ReplacementServer server = replacements = ReplacementServer.start();
        System.setProperty(HostSetting.KEY, server.baseUrl());
        return server;
    }

    /**
     * The device has Google Play services and the Play Store, installed as system apps and signed
     * with Google's certificate (the first one the Play services library knows).
     */
    public static void installPlayServices() throws Exception {
        // The first entry of a static certificate array inside the Play services library, whose
        // first element's bytes become the packages' signature.
        Object[] googleCertificates = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzh"), "zzx");
        byte[] certificate = ReflectionHelpers.callInstanceMethod(googleCertificates[0], "getBytes");
        for (String packageName : new String[] { PLAY_SERVICES, PLAY_STORE }) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = "99.0.0";
            // Reported one million above the version the library asks for, so the installed
            // services always count as new enough.
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE + 1000000;
            info.signatures = new Signature[] { new Signature(certificate) };
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            // Marked as system apps, matching how they ship on a device.
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            // as on a device, the package has its own data folder beside the app's
            info.applicationInfo.dataDir = new File(RuntimeEnvironment.getApplication().getDataDir().getParentFile(), packageName).getPath();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // of its services only the account token service (a stand-in granting the replacements'
        // tokens) is there: binding to its advertising-id service fails
        ComponentName tokenService = new ComponentName(PLAY_SERVICES, "com.google.android.gms.auth.GetToken");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(tokenService), tokenService, new GetToken(replacements));
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** A stand-in UVC camera on the USB host port (helper class of the camera tests). */
    public static UsbDevice attachUsbCamera() {
        return UsbCameraHost.attach(RuntimeEnvironment.getApplication());
    }

    /**
     * What the display does once a window is shown: every TextureView gets its surface and its
     * listener hears that the surface is available.
     */
    public static void showSurfaces(View view) {
        // Walks the view tree depth first, handing surfaces only to TextureViews and recursing
        // through groups. Other leaf views are ignored.
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            // Views that already have a surface are skipped, so calling this again never replaces
            // a surface or repeats the callback.
            if (!textureView.isAvailable()) {
                SurfaceTexture surface = new SurfaceTexture(0);
                textureView.setSurfaceTexture(surface);
                // Passes the view's current size, which is whatever layout has given it by the
                // time this runs.
                if (textureView.getSurfaceTextureListener() != null)
                    textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, textureView.getWidth(), textureView.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) showSurfaces(group.getChildAt(i));
        }
    }

    /** Runs the main looper until the camera library's background work has ended. */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor executor = ReflectionHelpers.getStaticField(CameraFi.class, "executor");
        // Each pass runs pending UI work, then sleeps 20 ms so executor threads can start or post.
        // The loop ends only when no task is running or queued, and at least one pass always runs.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
        // One more idle delivers whatever the last finished task posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the launcher does: resolve the app's MAIN/LAUNCHER activity and start it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The manifest must declare a MAIN/LAUNCHER activity in the app's package; otherwise
        // target is null and the next line throws.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app.getPackageName(), target.activityInfo.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        // setup drives the activity through create, start and resume, and only then are its
        // surfaces handed out and background work drained.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        showSurfaces(controller.get().getWindow().getDecorView());
        idle();
        return controller;
    }

    /** All of the host's part, then the launch. */
    public static ActivityController<? extends Activity> start() throws Exception {
        startReplacements();
        installPlayServices();
        attachUsbCamera();
        return launch();
    }
}
