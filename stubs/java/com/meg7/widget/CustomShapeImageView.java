// Stand-in for CustomShapeImageView (com.meg7.widget): an ImageView whose picture is clipped to a circle.
package com.meg7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips what the ImageView draws to the largest circle that fits in its padded bounds. The
 * layout attribute "shape" (an enum attr of the app: circle = 1, rectangle = 2, svg = 3) is read
 * when the app declares it: RECTANGLE draws unclipped; CIRCLE, SVG (no SVG support here) and
 * anything else draw the circle.
 */
public class CustomShapeImageView extends ImageView {
    public static final int CIRCLE = 1;
    public static final int RECTANGLE = 2;
    public static final int SVG = 3;

    private final Path clip = new Path();
    private int shape = CIRCLE;

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int attr = context.getResources().getIdentifier("shape", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            shape = a.getInt(0, CIRCLE);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == RECTANGLE) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        clip.reset();
        clip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
                Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
