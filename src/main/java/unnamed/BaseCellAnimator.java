/*
 * Subclasses run the animations. This base gives them the shared grid, makes every cell visible in
 * openCells, hides a cell after its CLOSING animation through onCellAnimationEnd, and clears the
 * animating state through EndListener. setCellGrid must be called before openCells, since cellGrid
 * starts null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;

/**
 * Base of the grid-cell animators. It holds the grid, shows the cells when they open, hides each
 * cell whose closing animation has ended, and lowers the animating flag when a run ends.
 */
public abstract class BaseCellAnimator
{
   protected CellGrid cellGrid;

   public void setCellGrid(CellGrid cellGrid)
   {
      this.cellGrid = cellGrid;
   }

   public void openCells(Point p)
   {
      for (CellGrid.Cell cell : cellGrid.getCells())
         cell.view.setVisibility(View.VISIBLE);
   }

   public abstract void closeCells(Point p);

   public abstract boolean isAnimating();

   protected abstract void setAnimating(boolean animating);

   /**
    * Only a finished CLOSING animation hides its cell; the end of an OPENING animation leaves
    * visibility as openCells set it.
    */
   protected void onCellAnimationEnd(CellGrid.Cell cell, AnimationType type)
   {
      if (type == AnimationType.CLOSING)
         cell.view.setVisibility(View.INVISIBLE);
   }

   /**
    * Attached to the animator that ends last; ends the run.
    */
   public class EndListener extends AnimatorListenerAdapter
   {
      @Override
      public void onAnimationEnd(Animator animation)
      {
         setAnimating(false);
      }
   }
}
