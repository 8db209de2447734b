/*
 * Animates each grid cell's view in relation to a given point, spinning it two full turns while it
 * scales and fades. Each cell gets its own staggered ObjectAnimator, whose listener reports to
 * onCellAnimationEnd. The animator for the first cell starts last and also gets the shared end
 * listener. The animating flag is raised when either animation starts and is read through
 * isAnimating.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class ScaleCellAnimator extends BaseCellAnimator
{
   /**
    * Milliseconds added for each step of the stagger; ANIMATION_DURATION is the length of each
    * cell's animation in milliseconds.
    */
   protected static final int STAGGER_DELAY = 20;
   protected static final int ANIMATION_DURATION = 500;
   private boolean         animating;

   public ScaleCellAnimator()
   {
      super();

      setAnimating(false);
   }

   /**
    * Ties one cell and its animation direction to the end callback; a cancelled animation is
    * reported the same way as a finished one.
    */
   public class CellAnimatorListener implements Animator.AnimatorListener
   {
      private CellGrid.Cell cell;
      private AnimationType state;

      public CellAnimatorListener(CellGrid.Cell cell, AnimationType state)
      {
         this.cell = cell;
         this.state = state;
      }

      @Override
      public void onAnimationStart(Animator animation)
      {
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
         onCellAnimationEnd(cell, state);
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {
         onCellAnimationEnd(cell, state);
      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
   }
   @Override
   public void openCells(Point p)
   {
      super.openCells(p);

      Animator cellAnimator = null;
      Animator animatorEnd = null;

      setAnimating(true);

      for (int i = 0; i < cellGrid.getCells().size(); i++)
      {
         // Cells start invisible and at zero size, so the opening animation grows them from
         // nothing.
         cellGrid.getCells().get(i).view.setScaleX(0f);
         cellGrid.getCells().get(i).view.setScaleY(0f);
         cellGrid.getCells().get(i).view.setAlpha(0f);

         // The target offset is the cell position minus the point plus half the cell size. For
         // example, x 200, width 100 and p.x 50 give 200 - 50 + 50 = 200.
         PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, cellGrid.getCells().get(i).x - p.x + cellGrid.getCells().get(i).width / 2);
         PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, cellGrid.getCells().get(i).y - p.y + cellGrid.getCells().get(i).height / 2);
         // Rotation ends at 720 degrees, two full turns. The overshoot interpolator carries every
         // property slightly past its target before it settles.
         PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, 720);
         PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
         PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
         PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);
         cellAnimator = ObjectAnimator.ofPropertyValuesHolder(cellGrid.getCells().get(i).view, pvhX, pvhY, pvhRotation, pvhScaleX, pvhScaleY, pvhAlpha);
         cellAnimator.setDuration(ANIMATION_DURATION);
         cellAnimator.setInterpolator(new OvershootInterpolator(0.9f));
         cellAnimator.addListener(new CellAnimatorListener(cellGrid.getCells().get(i),
                                                           AnimationType.OPENING));

         if (i == 0)
            animatorEnd = cellAnimator;

         // The delay shrinks as i grows, so the last cell starts first. With 5 cells, cell 0 waits
         // 100 ms and cell 4 waits 20 ms, so cell 0 ends last at 600 ms, which is why its animator
         // carries the EndListener.
         cellAnimator.setStartDelay((cellGrid.getCells().size() - i) * STAGGER_DELAY);
         cellAnimator.start();
      }

      // With an empty grid no animator exists, so no end listener is attached.
      if (animatorEnd != null)
         animatorEnd.addListener(new BaseCellAnimator.EndListener());
   }

   @Override
   public void closeCells(Point p)
   {
      super.openCells(p);

      Animator cellAnimator = null;
      Animator animatorEnd = null;

      setAnimating(true);

      for (int i = 0; i < cellGrid.getCells().size(); i++)
      {
         // Closing negates the opening offsets and rotation, and it shrinks and fades each cell to
         // zero, easing in and out instead of overshooting.
         PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(cellGrid.getCells().get(i).x - p.x + cellGrid.getCells().get(i).width / 2));
         PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(cellGrid.getCells().get(i).y - p.y + cellGrid.getCells().get(i).height / 2));
         PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, -720);
         PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f);
         PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f);
         PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);
         cellAnimator = ObjectAnimator.ofPropertyValuesHolder(cellGrid.getCells().get(i).view, pvhX, pvhY, pvhRotation, pvhScaleX, pvhScaleY, pvhAlpha);
         cellAnimator.setDuration(ANIMATION_DURATION);
         cellAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
         cellAnimator.addListener(new CellAnimatorListener(cellGrid.getCells().get(i), AnimationType.CLOSING));

         if (i == 0)
            animatorEnd = cellAnimator;

         cellAnimator.setStartDelay((cellGrid.getCells().size() - i) * STAGGER_DELAY);
         cellAnimator.start();
      }

      if (animatorEnd != null)
         animatorEnd.addListener(new BaseCellAnimator.EndListener());
   }

   @Override
   public boolean isAnimating()
   {
      return animating;
   }

   @Override
   protected void setAnimating(boolean animating)
   {
      this.animating = animating;
   }
}
