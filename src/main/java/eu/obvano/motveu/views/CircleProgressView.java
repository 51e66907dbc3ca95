/*
 * Draws a ring-shaped progress indicator: a full background track with a coloured arc on top that
 * starts at the top and sweeps clockwise in proportion to a 0..1 progress value. The constructor
 * reads the colours and derives the stroke width from the layout width, onSizeChanged builds both
 * arc paths to fit the padded area, and setProgress rebuilds only the coloured path before
 * requesting a redraw.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import br.umtelecom.play.R;

public class CircleProgressView extends View {

    /**
     * Default stroke in pixels, replaced in the constructor by a tenth of a fixed layout width.
     */
    private float strokeWidth = 8;
    /**
     * Fraction of the circle covered by the coloured arc; it stays 0.7 until setProgress is
     * called, and onSizeChanged reads it again whenever the paths are rebuilt.
     */
    private float progress = 0.7f;

    private int progressColor;
    private int backgroundColor;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds;
    private Path backgroundPath;
    private Path progressPath;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] widthAttributes = new int[]{android.R.attr.layout_width, };
        TypedArray widthArray = context.obtainStyledAttributes(attrs, widthAttributes);
        // Fixed widths come back in pixels, and -1 is also the fallback when the attribute is
        // absent; for example a width of 100 px gives a 10 px stroke below.
        int width = widthArray.getLayoutDimension(0, -1);
        widthArray.recycle();

        TypedArray ourArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        // Opaque red and dark grey are used when the layout leaves these attributes unset.
        progressColor = ourArray.getColor(R.styleable.CircleProgressView_circleProgressColor, 0xffff0000);
        backgroundColor = ourArray.getColor(R.styleable.CircleProgressView_circleBackgroundColor, 0xff232323);
        ourArray.recycle();

        // match_parent and wrap_content (negative) keep the default stroke width
        if (width > 0) {
            strokeWidth = width / 10f;
        }

        // Runs after strokeWidth is final, because both paints copy its value once.
        initPaints();
    }

    private void initPaints() {
        arcBounds = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(backgroundPath, backgroundPaint);
        canvas.drawPath(progressPath, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        // The ring is square and fits the smaller free side, minus one stroke so that half a
        // stroke fits on each edge; for example 200x150 with no padding and a 10 px stroke gives a
        // size of 140.
        float size = Math.min(w - paddingWidth - strokeWidth, h - paddingHeight - strokeWidth);
        arcBounds = new RectF(0, 0, size, size);
        // Shifting by half a stroke keeps the stroke, which is centred on the oval edge, inside
        // the padding; in the example the oval spans 5 to 145.
        arcBounds.offsetTo(getPaddingLeft() + strokeWidth * 0.5f, getPaddingTop() + strokeWidth * 0.5f);

        backgroundPath = new Path();
        // Both arcs start at -90 degrees, the top of the circle, and run clockwise; the track
        // sweeps 359 degrees.
        backgroundPath.arcTo(arcBounds, -90, 359);

        progressPath = new Path();
        // The sweep scales with progress, so 0.7 gives about 251 degrees.
        progressPath.arcTo(arcBounds, -90, 359 * progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        progressPath = new Path();
        // Only the coloured arc depends on progress, so the track path is left as it is; arcBounds
        // is whatever onSizeChanged last set, or the empty RectF from initPaints before the first
        // layout.
        progressPath.arcTo(arcBounds, -90, 359 * progress);
        invalidate();
    }
}
