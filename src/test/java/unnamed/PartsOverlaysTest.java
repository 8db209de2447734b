/*
 * Tests the floating screen overlays and the touch handling behind them. These are the chat
 * overlay's list binding and callbacks, the overlay menu's stats and click forwarding, and the
 * text overlay's bitmap rendering. It also covers a gesture handler that tells one-finger swipes
 * from pinches, and an image downloader checked against a local socket server that cuts the
 * transfer short. Overlays are shown through the application's window manager; each test builds
 * its own objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J39 floating chat, its avatars' image cache and overlay menu; J40 text overlay bitmap and touch gestures. */
@RunWith(RobolectricTestRunner.class)
public class PartsOverlaysTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    @Test
    public void chatOverlayBindsItsListAndReportsEmptyStateAndClose() {
        final List<String> calls = new ArrayList<String>();
        final List<String> rows = new ArrayList<String>();
        ChatOverlay chat = new ChatOverlay(context);
        // The controller logs each callback in order, so the final assertion checks both which
        // callbacks fire and their sequence.
        chat.setChatInterface(new ChatController() {
            public void bindListView(ListView listView) {
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
                calls.add("bind");
            }
            public void onItemClick(int position) { calls.add("click" + position); }
            public void onListEmpty() { calls.add("empty"); }
            public void onListNotEmpty() { calls.add("notEmpty"); }
            public void onChatClosed() { calls.add("closed"); }
        });
        chat.show(windowManager);
        assertTrue(chat.isShowing());
        // With no rows, the pair of calls must show the no-data text and produce one empty
        // callback.
        chat.updateEmptyState();
        chat.onDataChanged();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_text_no_data).getVisibility());

        rows.add("hello");
        // Refreshing binds the list again, which is the second bind in the expected sequence.
        chat.refreshList();
        chat.updateEmptyState();
        chat.onDataChanged();
        assertEquals(View.GONE, chat.findViewById(R.id.chat_text_no_data).getVisibility());

        chat.findViewById(R.id.chat_layout_pin).performClick();
        assertEquals(View.VISIBLE, chat.getChatMoveView().getVisibility());
        chat.findViewById(R.id.chat_layout_exit).performClick();
        assertFalse(chat.isShowing());
        // Showing binds, the empty list reports empty, the refresh binds again, one row reports
        // not empty, and exit reports closed.
        assertEquals("[bind, empty, bind, notEmpty, closed]", calls.toString());
    }

    @Test
    public void overlayMenuShowsStatsAndForwardsClicksAfterClosing() {
        final List<View> clicked = new ArrayList<View>();
        final OverlayMenu menu = new OverlayMenu(context);
        menu.setOverlayMenuOnClickListener(new OverlayMenu.MenuClickListener() {
            public void onMenuItemClick(View v) {
                // The menu must be hidden before it forwards a click.
                assertFalse(menu.isShowing());
                clicked.add(v);
            }
        });
        menu.show(windowManager);
        // Hours, minutes and seconds are each padded to two digits, so 1, 5 and 9 become 01:05:09.
        // An empty viewer count shows as 0.
        menu.setStreamingTime(1, 5, 9);
        menu.setTextCurrentViewers("");
        assertEquals("01:05:09", ((TextView) menu.findViewById(R.id.overlay_menu_streamingTime)).getText().toString());
        assertEquals("0", ((TextView) menu.findViewById(R.id.overlay_menu_currentviewers)).getText().toString());
        menu.setTextCurrentViewers("12");
        assertEquals("12", ((TextView) menu.findViewById(R.id.overlay_menu_currentviewers)).getText().toString());

        View chatButton = menu.findViewById(R.id.overlay_menu_chat);
        chatButton.performClick();
        assertSame(chatButton, clicked.get(0));
    }

    /** A phone's density (xxhdpi); the screen is wide enough for 815 sp text's drawing cache. */
    @Test
    @Config(qualifiers = "w1600dp-h1000dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textOverlayRendersTextIntoABitmap() {
        final List<Boolean> rendered = new ArrayList<Boolean>();
        FrameLayout container = new FrameLayout(context);
        TextOverlay overlay = new TextOverlay(context, container);
        overlay.setListener(new TextOverlay.RenderCallback() {
            public void onRendered(boolean takeImage) { rendered.add(takeImage); }
        });
        overlay.setText("Hi");
        Bitmap shortText = overlay.captureBitmap();
        assertNotNull(shortText);
        int shortWidth = shortText.getWidth();
        int shortHeight = shortText.getHeight();
        overlay.setText("Hi!");
        Bitmap longText = overlay.captureBitmap();
        assertTrue(longText.getWidth() > shortWidth);
        // Adding one character makes the bitmap wider but keeps one line, so the height stays
        // under twice the old height.
        assertTrue(longText.getHeight() < 2 * shortHeight);
        overlay.setBackgroundRes(R.drawable.time_icon);
        assertEquals(1, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getVisibility());
        // The two captures report true; the background change alone renders with false. The
        // container keeps one child and stays hidden.
        assertEquals("[true, true, false]", rendered.toString());
    }

    @Test
    public void pinchReachesOnScaleAndAOneFingerFlingSwipes() {
        final List<Float> scales = new ArrayList<Float>();
        final List<String> swipes = new ArrayList<String>();
        TouchGestureHandler handler = new TouchGestureHandler(context) {
            @Override
            public boolean onScaleAction(ScaleGestureDetector detector) {
                scales.add(detector.getScaleFactor());
                return true;
            }

            @Override
            public void onSwipeRight() { swipes.add("right"); }
        };
        View view = new View(context);
        long t = SystemClock.uptimeMillis();
        // One finger moves 600 px to the right in 20 ms: a fling that must count as a right swipe
        // and not as a scale.
        handler.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        handler.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 900, 300, 0));
        handler.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 900, 300, 0));
        assertTrue(scales.isEmpty());
        assertEquals("[right]", swipes.toString());

        handler.onTouch(view, twoFingers(t, MotionEvent.ACTION_DOWN, 1, 300));
        // The second finger goes down as pointer index 1, shifted into the action's index bits as
        // MotionEvent encodes it.
        handler.onTouch(view, twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        // The fingers are 600 px apart, then 1200, then 1800, so the last scale factor must be
        // above 1.
        handler.onTouch(view, twoFingers(t, MotionEvent.ACTION_MOVE, 2, 600));
        handler.onTouch(view, twoFingers(t, MotionEvent.ACTION_MOVE, 2, 900));
        assertFalse(scales.isEmpty());
        assertTrue(scales.get(scales.size() - 1) > 1f);
    }

    /** A chat avatar's host whose connection drops after the first 100 of 4096 bytes. */
    @Test
    public void aDroppedImageDownloadIsNotKeptAsCached() throws Exception {
        final ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final AtomicInteger requests = new AtomicInteger();
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = host.accept();
                        InputStream in = socket.getInputStream();
                        while (in.available() == 0) Thread.sleep(10);
                        in.skip(in.available());
                        requests.incrementAndGet();
                        OutputStream out = socket.getOutputStream();
                        // Promises 4096 bytes but sends only 100, then a reset after 200 ms, so
                        // the client sees a broken transfer and not a clean end.
                        out.write("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: 4096\r\n\r\n".getBytes());
                        out.write(new byte[100]);
                        Thread.sleep(200);
                        socket.setSoLinger(true, 0);   // the connection is reset
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }
        }.start();
        String url = "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort() + "/avatar.jpg";
        ImageDownloader downloader = new ImageDownloader(context);
        try {
            // A cut-short download must return null, and loadImage must not treat the URL as
            // cached.
            assertNull(downloader.new PreloadTask().download(url));
            // Shown again: not cached, so it is fetched again.
            downloader.loadImage(url, new ImageView(context));
            // Polls up to 100 × 20 ms = 2 s, idling the main looper so the async load can finish,
            // until the host has seen a second request.
            for (int i = 0; i < 100 && requests.get() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, requests.get());
        } finally {
            host.close();
        }
    }

    /** Fingers at 500-half and 500+half on one line. */
    private static MotionEvent twoFingers(long t, int action, int count, int half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 500 - half : 500 + half;
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is t plus half, so the moves at 300, 600 and 900 come 300 ms apart as the
        // spread grows.
        return MotionEvent.obtain(t, t + half, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
