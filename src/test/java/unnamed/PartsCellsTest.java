/*
 * Tests a pager adapter, a scale animation over a grid of cells, a process filter and a
 * pixel-to-dp conversion, each on its own objects with no state shared between tests. Views are
 * built directly on the Robolectric application context, and animation time is advanced by idling
 * the main looper. The process test reads the real process table of the JVM running the tests, so
 * it only works where that table is readable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.jaredrummler.android.processes.models.AndroidProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** J41: manual pages, grid cell animation and the process list. */
@RunWith(RobolectricTestRunner.class)
public class PartsCellsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manualPagesAreAddedToAndRemovedFromThePager() {
        ViewPager pager = new ViewPager(context);
        ManualPagerAdapter adapter = new ManualPagerAdapter(context);
        pager.setAdapter(adapter);
        // Clears any page views that setAdapter may have added, so the child counts below count
        // only the two pages instantiated by hand.
        pager.removeAllViews();

        Object first = adapter.instantiateItem((View) pager, 0);
        Object last = adapter.instantiateItem((View) pager, 2);
        assertEquals(3, adapter.getCount());
        assertEquals(2, pager.getChildCount());
        // With pages 0 and 2 instantiated, child 1 and not child 0 must hold position 0's page, so
        // the adapter does not simply append pages in call order.
        assertTrue(adapter.isViewFromObject(pager.getChildAt(1), first));
        adapter.destroyItem((View) pager, 2, last);
        assertEquals(1, pager.getChildCount());
    }

    @Test
    public void cellsOpenFromAPointAndCloseIntoIt() {
        FrameLayout grid = new FrameLayout(context);
        for (int i = 0; i < 3; i++) {
            View cell = new View(context);
            grid.addView(cell);
            // Cells are 40 pixels wide and spaced 100 apart, so cell i starts at x = i * 100; cell
            // 2 starts at 200, and the grid must report that.
            cell.layout(i * 100, 0, i * 100 + 40, 40);
        }
        ScaleCellAnimator animator = new ScaleCellAnimator();
        animator.setCellGrid(new CellGrid(grid));
        assertEquals(200, animator.cellGrid.getCells().get(2).x);

        // The point (60, 20) lies in the gap between cell 0 (0 to 40) and cell 1 (100 to 140).
        // Right after the call, cell 0 is still fully transparent.
        animator.openCells(new Point(60, 20));
        assertTrue(animator.isAnimating());
        assertEquals(0f, grid.getChildAt(0).getAlpha(), 0.001f);
        // One second of main-looper time must be enough for the whole open animation to end with
        // every cell opaque and visible.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(animator.isAnimating());
        assertEquals(1f, grid.getChildAt(0).getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());

        animator.closeCells(new Point(60, 20));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(animator.isAnimating());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).getVisibility());
    }

    @Test
    public void processFilterMatchesPidAndParentPid() {
        int pid = (int) ProcessHandle.current().pid();
        // The filter needs both values to match: the first call matches exactly this process, and
        // a parent pid one off matches nothing.
        int parent = (int) ProcessHandle.current().parent().get().pid();

        List<AndroidProcess> own = new ProcessUtils.ProcessFilter().setPid(pid).setParentPid(parent).build();
        assertEquals(1, own.size());
        assertEquals(pid, own.get(0).pid);
        assertTrue(new ProcessUtils.ProcessFilter().setPid(pid).setParentPid(parent + 1).build().isEmpty());
        assertTrue(ProcessUtils.getAllProcesses().size() > 1);
    }

    /** A 440 dpi screen: density 2.75. */
    @Test
    @Config(qualifiers = "440dpi")
    public void pixelsBecomeTheNearestDp() {
        // The density field is set to 0 before and after the call, so each test starts and ends
        // with it at 0. At density 2.75, 28 px rounds to the nearest whole dp, which is 10.
        AppUtils.density = 0;
        assertEquals(10, AppUtils.pxToDp(context, 28));   // 10.18
        AppUtils.density = 0;
    }
}
