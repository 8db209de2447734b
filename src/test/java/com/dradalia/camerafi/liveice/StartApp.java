/*
 * Starts the app through AppHost, reports what the launched screen shows, and saves a picture of
 * it. The started activity is checked for an activity it opened over itself. Its window's view
 * tree and each still-showing dialog are printed through describe, which recurses through
 * ViewGroups and uses name to turn ids into resource names. The decor view is then drawn into an
 * ARGB bitmap the size of the window and written as a PNG under target. Nothing is asserted: the
 * printed lines and the image are for a person to read.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part is done (AppHost), the launcher opens the app, and what the
 * screen shows is printed (visible view ids and texts) and drawn to target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.start().get();
        System.out.println("== started: " + activity.getClass().getName());
        // peekNextStartedActivity reads the next started intent without consuming it, so this only
        // reports it and leaves it queued.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("== it opened over itself: " + next.getComponent().getClassName());
        View window = activity.getWindow().getDecorView();
        describe(window, "");
        // The shown-dialog list can hold dialogs that were later dismissed, so isShowing keeps
        // only the ones still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("== dialog over it:");
            describe(dialog.getWindow().getDecorView(), "");
        }
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        // Bitmap.createBitmap throws on a zero width or height, which a window that was never laid
        // out reports, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== window " + window.getWidth() + "x" + window.getHeight() + " drawn to " + png.getAbsolutePath());
    }

    /** Prints each visible view that has an id or a text, indented by depth. */
    static void describe(View view, String indent) {
        // Returning here also skips the children, so a hidden group hides its whole subtree from
        // the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids of zero or below, including View.NO_ID (-1), are treated as no id.
        String id = view.getId() > 0 ? name(view) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ");
        }
    }

    static String name(View view) {
        try {
            // getResourceEntryName throws a RuntimeException for an id with no resource entry,
            // such as one set in code, and the bare number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
