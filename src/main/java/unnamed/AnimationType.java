/*
 * Tells BaseCellAnimator.onCellAnimationEnd whether to hide a cell; only CLOSING does.
 */
package unnamed;

/**
 * Which way a cell animation runs: cells opening out of a point or closing into it.
 */
public enum AnimationType
{
   OPENING,
   CLOSING
}
