/*
 * Records each child's view, left, top, width and height once, in child order, when the grid is
 * built. Later layout changes are not picked up, and before layout all four numbers read as zero.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a laid-out container: one cell per child view with the child's position and size.
 */
public class CellGrid
{
   public static class Cell
   {
      public View view;
      public int  x;
      public int  y;
      public int  width;
      public int  height;
   }

   private final List<Cell> cells = new ArrayList<Cell>();

   public CellGrid(ViewGroup container)
   {
      for (int i = 0; i < container.getChildCount(); i++)
      {
         Cell cell = new Cell();
         cell.view = container.getChildAt(i);
         // Positions are relative to the container, as View.getLeft and getTop report them.
         cell.x = cell.view.getLeft();
         cell.y = cell.view.getTop();
         cell.width = cell.view.getWidth();
         cell.height = cell.view.getHeight();
         cells.add(cell);
      }
   }

   public List<Cell> getCells()
   {
      return cells;
   }
}
