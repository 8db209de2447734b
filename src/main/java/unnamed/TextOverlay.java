/*
 * Builds an off-screen text label inside a container and sizes it to its text plus 80 px of width.
 * It then hides the container and notifies an optional callback. captureBitmap later lays the view
 * out at that same size and returns its drawing cache, and toDrawable wraps any bitmap for
 * display. Each setter stores its value and re-renders at once, and only setText passes true to
 * the callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class TextOverlay {
    private OverlayTextView view;
    private Context context;
    private FrameLayout container;

    private RenderCallback listener;
    private int backgroundRes = 0;
    private String text;
    private int textColor = Color.WHITE;
    private Typeface typeface = Typeface.DEFAULT;

    public TextOverlay(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;

        view = new OverlayTextView(context);
    }

    public void setListener(RenderCallback listener) {
        this.listener = listener;
    }

    /**
     * Clearing the container first leaves this single view as its only child. The steps must run
     * in order: size and text are set before measuring, and the fixed box is built from that
     * measurement.
     */
    public void render(boolean takeImage) {
        container.removeAllViews();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 815, context.getResources()
                .getDisplayMetrics()));

        // the last render's box is let go, so a new text is measured afresh
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        view.setText(getText());
        // measure with unspecified constraints
        view.measure(0, 0);
        // Example: a measured size of 300x120 gives a 380x120 box. Padding is set after measuring,
        // so the first render's height does not include it, while later renders measure with it
        // already applied.
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(view.getMeasuredWidth() + 80, view.getMeasuredHeight());
        view.setLayoutParams(lparam);
        view.setPadding(0, 10, 0, 10);
        view.setBackgroundResource(backgroundRes);
        // A failure in typeface or colour is printed and rendering still goes on to add the view.
        try {
            view.setTypeface(typeface);
            view.setTextColor(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.addView(view);
        container.setVisibility(View.INVISIBLE); // keep it invisible
        if (listener != null) {
            listener.onRendered(takeImage);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Text changes report takeImage as true; background, colour and typeface changes report
        // false.
        render(true);
    }

    public Bitmap captureBitmap() {
        // Uses the measured size from the last render, so render must have run first; the
        // constructor does not render.
        view.layout(0, 0, view.getMeasuredWidth() + 80, view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    public Drawable toDrawable(Bitmap b) {
        return new BitmapDrawable(context.getResources(), b);
    }

    public interface RenderCallback {
        void onRendered(boolean takeImage);
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        render(false);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        render(false);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        render(false);
    }
}
