/*
 * Abstract custom View that draws a progress value as either a ring or a horizontal line, reading
 * its colours, sizes, type and caps from styled XML attributes in init. onSizeChanged stores the
 * padded drawing rectangle, centre and radius, and builds a gradient bitmap from the subclass's
 * getGradientColors, wrapped in a BitmapShader. onDraw rebuilds every paint through setup on each
 * pass and then draws according to progressType. Most setters only store a field and request a
 * redraw, while recycle drops the paints, shader and bitmap so the next onDraw recreates them.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorvedor.mon.MonResources;

public abstract class ProgressBar extends View {
    public enum ProgressType
    {
        Line,
        Circle
    }

    protected int primaryProgressColor, backgroundColorInactive;
    protected float indicatorHeight, indicatorThickness;
    protected int startColor, indicatorColor, backgroundColor;
    /**
     * On the ring, progress is read as a percentage (0 to 100 maps to 0 to 360 degrees); on the
     * line it is measured against maxProgress.
     */
    protected int maxProgress, progress;
    protected int strokeWidth;
    protected boolean isPrimaryCapVisible, isSecondaryCapVisible;
    protected ProgressType progressType;

    /**
     * View size cached by onSizeChanged; getGradientBitmap sizes its bitmap from these two values.
     */
    protected int width = 0, height = 0;
    protected Paint progressPaint, backgroundPaint, primaryCapPaint, indicatorPaint;
    protected float radius, capSize, centerX, centerY;
    protected RectF rectF;

    protected Bitmap progressBitmap;
    protected BitmapShader progressBitmapShader;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            //Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(attrs, MonResources.ProgressBarStyleable.ProgressBar, defStyle, 0);
            try {
                backgroundColor = a.getColor(0, Color.GRAY);
                primaryProgressColor = a.getColor(12, Color.BLUE);
                backgroundColorInactive = a.getColor(1, Color.GRAY);
                indicatorHeight = a.getDimension(5, 5.0f);
                indicatorThickness = a.getDimension(6, 5.0f);
                indicatorColor = a.getColor(4, Color.WHITE);
                progress = a.getInt(11, 0);
                maxProgress = a.getInt(8, 1);
                strokeWidth = a.getDimensionPixelSize(17, 20);
                capSize = a.getDimensionPixelSize(3, 20);
                // The stored integer indexes the enum, where 0 is Line and 1 is Circle; any other
                // value throws ArrayIndexOutOfBoundsException.
                progressType = ProgressType.values()[a.getInt(13, 0)];
                isPrimaryCapVisible = a.getBoolean(9, true);
                isSecondaryCapVisible = a.getBoolean(14, true);
            } finally {
                // The TypedArray is recycled in finally so it is released even when reading an
                // attribute throws.
                a.recycle();
            }

            rectF = new RectF();

        } else {
            // Every instance must come with an AttributeSet, so views built without XML attributes
            // fail here.
            throw new IllegalArgumentException("Must pass AttributeSet during instantiation");
        }
    }

    /**
     * Initialize the different paint objects
     */
    protected void setup() {
        // Background ring or line
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true); // makes it smooth
        backgroundPaint.setStyle(Paint.Style.STROKE); // stroke or fill
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);

        // Indicator: line around the circle or marker on the line
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true); // makes it smooth
        // The ring indicator is filled and stroked, while the line indicator starts as stroke
        // only; drawHorizontalProgress later switches it to FILL_AND_STROKE.
        indicatorPaint.setStyle(progressType == ProgressType.Circle ? Paint.Style.FILL_AND_STROKE: Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(indicatorThickness);
        indicatorPaint.setColor(indicatorColor);

        // Caps drawn at the start and end of the progress
        primaryCapPaint = new Paint();
        primaryCapPaint.setAntiAlias(true); // makes it smooth
        primaryCapPaint.setStyle(Paint.Style.FILL);

        // Fill of the progress bar
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true); // makes it smooth
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With AT_MOST, the height shrinks to indicatorHeight. For example, a 5 px indicator with
        // 300 px available measures 5 px high; EXACTLY and UNSPECIFIED keep the given size.
        if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = (int) Math.min(indicatorHeight, measuredHeight);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        rectF.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

        this.width = width;
        this.height = height;
        // The radius is half the padded width, computed with integer division: width 200 with 10
        // px padding on each side gives 90. centerY reuses the same radius, so the centre is
        // placed as if the content area were square.
        radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        centerX = getPaddingLeft() + radius;
        centerY = getPaddingTop() + radius;

        // The gradient bitmap is rebuilt whenever the size changes.
        if (width > 0 && height > 0 && (progressBitmapShader == null || width != oldWidth || height != oldHeight)) {
            // The bitmap is rebuilt only for a non-zero size and only when it is missing or the
            // size changed; a 0×0 size skips creation, since Bitmap.createBitmap rejects it.
            progressBitmap = getGradientBitmap();
            progressBitmapShader = new BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paints are rebuilt on every draw, so colour and size changes from the setters apply
        // on the next draw, and paints cleared by recycle come back.
        setup();

        // This recreates the shader after recycle has cleared it, as long as a size is already
        // known.
        if (progressBitmapShader == null && width > 0 && height > 0) {
            progressBitmap = getGradientBitmap();
            progressBitmapShader = new BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        switch (progressType) {
            case Circle:
                drawCircularProgress(canvas);
                break;
            case Line:
                drawHorizontalProgress(canvas);
                break;
        }
    }

    private void drawCircularProgress(Canvas canvas) {
        // Progress maps to degrees by multiplying by 3.6: progress 50 gives a 180 degree sweep.
        float sweepAngle = progress * 3.6f;

        canvas.drawArc(rectF, 0, 360, false, indicatorPaint);
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
        progressPaint.setShader(progressBitmapShader);
        // An angle of 270 is the top of the circle in Android's clockwise, 3-o'clock-based angles,
        // so the progress arc grows clockwise from the top.
        canvas.drawArc(rectF, 270, sweepAngle, false, progressPaint);

        if (isPrimaryCapVisible) {
            primaryCapPaint.setColor(startColor);
            canvas.drawCircle(centerX, centerY - radius, capSize, primaryCapPaint);
        }

        if (isSecondaryCapVisible) {
            // The end cap sits at the end of the sweep, moved back 90 degrees so that zero is at
            // the top. For progress 25 the sweep is 90, the angle is 0 radians, and the cap lands
            // at (centerX + radius, centerY). Progress above 99 is held at 356.4 degrees (99
            // percent), which keeps the cap just short of the start cap.
            double angleAtPoint = Math.toRadians((progress > 99 ? 356.4f : sweepAngle) - 90);
            float xPoint = (float) (centerX + radius * Math.cos(angleAtPoint));
            float yPoint = (float) (centerY + radius * Math.sin(angleAtPoint));

            // The cap takes the gradient colour under its centre. The point is clamped to the
            // bitmap so getPixel stays in bounds.
            int pixel = progressBitmap.getPixel(Math.min((int) xPoint, progressBitmap.getWidth() - 1), Math.min((int) yPoint, progressBitmap.getHeight() - 1));
            // Rebuilding the colour from only its red, green and blue parts drops the sampled
            // alpha, so the cap is drawn fully opaque.
            final int newColor = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));

            primaryCapPaint.setColor(newColor);
            canvas.drawCircle(xPoint, yPoint, capSize, primaryCapPaint);
        }
    }

    private void drawHorizontalProgress(Canvas canvas) {
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Integer arithmetic: width 300, progress 1 and maxProgress 4 give 75. setMaxProgress
        // rejects zero, and init defaults the maximum to 1.
        int indicatorPosition = getWidth() * progress / maxProgress;

        height = getHeight();
        // Both segments are drawn along the bottom edge (y equals the view height), split at the
        // indicator position: the progress part on the left and the background part on the right.
        canvas.drawLine(0, height, indicatorPosition, height, progressPaint);
        canvas.drawLine(indicatorPosition, height, getWidth(), height, backgroundPaint);
        canvas.drawRect(indicatorPosition - indicatorHeight / 2, 0, indicatorPosition + indicatorHeight / 2, height, indicatorPaint);
    }

    protected Bitmap getGradientBitmap() {
        Rect gradientBounds = new Rect(0, 0, width, height);
        int[] colors = getGradientColors();

        // A sweep gradient over the given colours fills a rectangle the size of the view. The
        // shader is built with CLAMP, and this same bitmap is sampled for the end cap's colour.
        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        gradient1.setShape(GradientDrawable.RECTANGLE);
        gradient1.setGradientType(GradientDrawable.SWEEP_GRADIENT);

        Bitmap output = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        gradient1.setBounds(gradientBounds);
        // Rotating 270 degrees around the centre moves the gradient's start from the 3 o'clock
        // position to the top, matching the arc's 270 degree start angle.
        canvas.rotate(270f, width / 2, height / 2);
        gradient1.draw(canvas);

        return output;
    }

    protected abstract int[] getGradientColors();

    public void setPrimaryProgressColor(int color) {
        this.primaryProgressColor = color;
        invalidate();
    }

    /**
     * Set the max progress.
     * This can be any value except zero because we use it to calculate for the progress position
     * @param maxProgress The new max progress
     */
    public void setMaxProgress(int maxProgress) {
        // Zero is rejected because drawHorizontalProgress divides by maxProgress. No redraw is
        // requested here, so the new maximum shows on the next draw.
        if (maxProgress == 0) {
            throw new ArithmeticException("Max progress cannot be zero");
        }
        this.maxProgress = maxProgress;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // postInvalidate can be called from threads other than the UI thread; the new colour is
        // applied when setup rebuilds backgroundPaint during the next onDraw.
        postInvalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        postInvalidate();
    }

    public void setCapSize(int capSize) {
        this.capSize = capSize;
        postInvalidate();
    }

    public void setIsPrimaryCapVisible(boolean isInnerCapVisible) {
        this.isPrimaryCapVisible = isInnerCapVisible;
        postInvalidate();
    }

    public void setIsSecondaryCapVisible(boolean isOuterCapVisible) {
        this.isSecondaryCapVisible = isOuterCapVisible;
        postInvalidate();
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        postInvalidate();
    }

    public void setIndicatorThickness(float indicatorThickness) {
        this.indicatorThickness = indicatorThickness;
        postInvalidate();
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        postInvalidate();
    }

    /**
     * Recycle the bitmap.
     */
    public void recycle() {
        // The paints are recreated by setup() and the gradient by onDraw() on the next draw.
        progressPaint = null;
        progressBitmapShader = null;
        backgroundPaint = null;
        indicatorPaint = null;
        primaryCapPaint = null;

        // The bitmap's pixel memory is freed right away instead of waiting for garbage collection;
        // onDraw builds a new bitmap before the next draw that uses it.
        if (progressBitmap != null) {
            progressBitmap.recycle();
            progressBitmap = null;
        }
    }
}
