// Stand-in for MPAndroidChart 2.x PieChart: a View that draws the set data as a pie or ring, with centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws the slices of the data set clockwise from the rotation angle, each in its set colour and
 * with the set's slice gap, then the hole and the centre text. Without data it draws the no-data
 * text. It does not consume touches, so a view laid over or under its centre gets the taps.
 * Rotation by touch, highlighting, the description, the legend and animations are only stored.
 */
public class PieChart extends View {
    private PieData data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private int centerTextColor = Color.DKGRAY;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private int holeColor = Color.WHITE;
    /** Percent of the pie radius. */
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    /** Percent of the pie radius. */
    private float transparentCircleRadius = 55f;
    /** Degrees clockwise from three o'clock where the first slice starts. */
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private Entry[] highlighted;
    private int animationMillis;
    private Easing.EasingOption animationEasing;
    private final Legend legend = new Legend();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Only redraws, so the chart appears at once in full, unlike the library's animateY, which
     * grows the slices over the given duration along the easing curve.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
        animationEasing = easing;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Null clears every highlight. */
    public void highlightValues(Entry[] values) {
        highlighted = values;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = set == null ? 0f : set.getValueSum();
        if (total <= 0f) {
            if (noDataText != null && noDataText.length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(dp(12));
                drawLines(canvas, noDataText, cx, cy);
            }
            return;
        }

        float radius = Math.min(w, h) / 2f - dp(set.getSelectionShift());
        if (radius <= 0f) return;
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        outer.set(cx - radius, cy - radius, cx + radius, cy + radius);
        inner.set(cx - hole, cy - hole, cx + hole, cy + hole);

        List<Entry> entries = set.getEntries();
        int slices = 0;
        for (Entry e : entries) if (e != null && e.getVal() > 0) slices++;
        float gap = slices > 1 ? set.getSliceSpace() : 0f;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e == null || e.getVal() <= 0) continue;
            float sweep = e.getVal() / total * 360f;
            float start = angle + gap / 2f;
            float drawn = sweep - gap;
            angle += sweep;
            if (drawn <= 0f) continue;
            paint.setColor(set.getColor(i));
            path.reset();
            if (drawn >= 359.99f) {
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addCircle(cx, cy, radius, Path.Direction.CW);
                if (hole > 0f) path.addCircle(cx, cy, hole, Path.Direction.CW);
            } else {
                path.setFillType(Path.FillType.WINDING);
                path.arcTo(outer, start, drawn, true);
                if (hole > 0f) path.arcTo(inner, start + drawn, -drawn, false);
                else path.lineTo(cx, cy);
                path.close();
            }
            canvas.drawPath(path, paint);
        }

        if (drawHole && !holeTransparent) {
            float ring = radius * transparentCircleRadius / 100f;
            if (ring > hole) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(100);
                canvas.drawCircle(cx, cy, Math.min(ring, radius), paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        drawValues(canvas, entries, total, cx, cy, radius, hole);

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(12));
            drawLines(canvas, centerText.toString(), cx, cy);
        }
    }

    /** Prints each slice's x label (when not empty) and its value, in the middle of the slice. */
    private void drawValues(Canvas canvas, List<Entry> entries, float total, float cx, float cy,
                            float radius, float hole) {
        List<String> labels = data.getXVals();
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        float r = hole > 0f ? (radius + hole) / 2f : radius * 0.65f;
        float angle = rotationAngle;
        for (Entry e : entries) {
            if (e == null || e.getVal() <= 0) continue;
            float sweep = e.getVal() / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float x = cx + (float) (r * Math.cos(mid));
            float y = cy + (float) (r * Math.sin(mid));
            String value = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(e.getVal() / total * 100f)
                    : String.valueOf(e.getVal());
            int xi = e.getXIndex();
            String label = xi >= 0 && xi < labels.size() ? labels.get(xi) : null;
            drawLines(canvas, label == null || label.length() == 0 ? value : label + "\n" + value, x, y);
        }
    }

    /** Draws text lines centred on (x, y) with the current paint. */
    private void drawLines(Canvas canvas, String text, float x, float y) {
        String[] lines = text.split("\n");
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = y - lineHeight * lines.length / 2f - fm.ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight, paint);
        }
    }
}
