/*
 * Draws a rounded progress bar whose filled part carries a moving highlight, with a status label
 * that turns white where the fill covers it. The first onMeasure calls initialize, which builds
 * the paints and the offscreen bitmap and starts a worker thread. That thread moves flickerOffset
 * every 20 ms and asks for a redraw. onDraw paints the fill into the offscreen bitmap and draws it
 * through a BitmapShader. progress, flickerOffset and stopped are shared between the UI thread and
 * the worker, and setStop, finish and reset start or interrupt that worker.
 */
package com.caldanix.luca.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.caldanix.luca.R;

public class FlikerProgressBar extends View implements Runnable {

    /**
     * Rebuilt on every drawProgress, so it always wraps the offscreen bitmap in its current state.
     */
    BitmapShader shader;

    private int normalColor;
    private int stopColor;
    /**
     * Either normalColor or stopColor, chosen by the stopped state; it tints the border, the fill
     * and the unfilled part of the label.
     */
    private int currentColor;

    private int borderWidth;
    private int textSize;
    private int cornerRadius;

    private Paint borderPaint;
    private Paint fillPaint;
    private Paint textPaint;

    private Bitmap flickerBitmap;
    /**
     * The fill and highlight are composed here first, so SRC_ATOP blending only touches the fill's
     * own pixels and not the rest of the view.
     */
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private RectF borderRect;
    /**
     * Left x of the highlight bitmap in the offscreen canvas. It starts at minus the bitmap width,
     * fully off the left edge.
     */
    private float flickerOffset;
    private float progress;
    /**
     * progress is taken as a share of this, so progress 40 fills 40% of the width.
     */
    private float maxProgress = 100;
    private boolean stopped;
    private boolean finished;
    private String progressText;
    private Rect textBounds;

    /**
     * In dp; dpToPx converts it when the height spec is AT_MOST or UNSPECIFIED.
     */
    private int defaultHeight = 35;
    private Thread worker;

    /**
     * SRC_ATOP keeps the destination's alpha, so the highlight appears only where the fill colour
     * was already drawn.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public FlikerProgressBar(Context context) {
        this(context, null, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        // Attributes are read through their R.styleable.FlikerProgressBar_* indices, which aapt
        // generates from the attribute order in the styleable.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        try {
            // getDimension returns pixels, and the fallbacks are raw pixels too: a 12px text size,
            // a 1px border and square corners.
            textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_textSize, 12.0f);
            normalColor = typedArray.getColor(R.styleable.FlikerProgressBar_normalColor,
                    Color.parseColor("#40c4ff"));
            stopColor = typedArray.getColor(R.styleable.FlikerProgressBar_stopColor,
                    Color.parseColor("#ff9800"));
            cornerRadius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_cornerRadius,
                    0.0f);
            borderWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_borderWidth,
                    1.0f);
        } finally {
            typedArray.recycle();
        }
    }


    /**
     * It needs the measured size for borderRect and the offscreen bitmap, so onMeasure calls it
     * only after setMeasuredDimension.
     */
    private void initialize() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();

        // Inset by borderWidth on every side so the stroke, which is centred on the rectangle's
        // edge, stays inside the view.
        borderRect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() -
                borderWidth);

        if (stopped) {
            currentColor = stopColor;
        } else {
            currentColor = normalColor;
        }


        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.flicker);
        // Puts the highlight just off the left edge, so it slides in from there.
        flickerOffset = -flickerBitmap.getWidth();

        startFlicker();
    }

    private void startFlicker() {
        // Bitmap.createBitmap throws for a width or height of zero or less, so the measured size
        // must exceed borderWidth. reset calls this again and replaces the bitmap.
        offscreenBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth,
                getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(offscreenBitmap);
        worker = new Thread(this);
        worker.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size it sets is overwritten by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content (AT_MOST) and an unspecified height (as in a list) ignore the offered size
        // and use 35dp. Width is always the spec size.
        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                height = dpToPx(defaultHeight);
                break;
            case MeasureSpec.EXACTLY:
                height = sizeHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = dpToPx(defaultHeight);
                break;
            default:
                height = 0;
                break;
        }
        setMeasuredDimension(width, height);
        // offscreenBitmap is null only until the first measure, so the paints, bitmap and worker
        // are built once.
        if (offscreenBitmap == null)
            initialize();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the coloured label goes over the fill, and the white copy goes over that,
        // only where the fill reaches.
        drawBorder(canvas);
        drawProgress(canvas);
        drawText(canvas);
        drawClippedText(canvas);
    }

    /**
     * draw border
     * @param canvas the canvas
     */
    private void drawBorder(Canvas canvas) {
        borderPaint.setColor(currentColor);
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
    }

    /**
     * draw progress
     * @param canvas the canvas
     */
    private void drawProgress(Canvas canvas) {
        fillPaint.setColor(currentColor);
        // For example, progress 40 of 100 on a 300px-wide view gives a fill width of 120px.
        float progressWidth = progress / maxProgress * getMeasuredWidth();
        offscreenCanvas.save(Canvas.CLIP_SAVE_FLAG);
        offscreenCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
        // The clip limits the solid colour to the filled width. Pixels to its right stay as
        // earlier frames left them.
        offscreenCanvas.drawColor(currentColor);
        offscreenCanvas.restore();

        if (!stopped) {
            fillPaint.setXfermode(xfermode);
            // While stopped, no highlight is drawn, so the fill shows a flat colour.
            offscreenCanvas.drawBitmap(flickerBitmap, flickerOffset, 0, fillPaint);
            fillPaint.setXfermode(null);
        }
        shader = new BitmapShader(offscreenBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);

        // The same rounded rectangle as the border, so the shader shows the offscreen image cut to
        // the bar's corners.
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, fillPaint);
    }

    /**
     * draw default text
     * @param canvas the canvas
     */
    private void drawText(Canvas canvas) {
        textPaint.setColor(currentColor);
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        int textWidth =  textBounds.width();
        int textHeight = textBounds.height();
        // Integer division: a 300px width and 81px-wide text give x = 109.
        float x = (getMeasuredWidth() - textWidth) / 2;
        // The baseline goes half the text height below the middle. For a 20px-high text in a 70px
        // view, y = 45.
        float y = (textHeight + getMeasuredHeight()) / 2;
        canvas.drawText(progressText, x, y, textPaint);
    }


    /**
     * draw the text in white where the progress covers it
     * @param canvas the canvas
     */
    private void drawClippedText(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        int textWidth =  textBounds.width();
        int textHeight = textBounds.height();

        float x = (getMeasuredWidth() - textWidth) / 2;
        float y = (textHeight + getMeasuredHeight()) / 2;
        float progressWidth = progress / maxProgress * getMeasuredWidth();
        // White is drawn only once the fill passes the text's left edge.
        if (progressWidth > x) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // The right edge stops at the fill or a little past the text, whichever is less. With
            // x = 109 and text 81px wide, the bound is at most 198.1, and a 150px fill whitens 109
            // to 150.
            canvas.clipRect(x, 0, Math.min(progressWidth, x + textWidth * 1.1f), getMeasuredHeight());
            canvas.drawText(progressText, x, y, textPaint);
            canvas.restore();
        }
    }

    /**
     * set progress value
     * @param progress progress value
     */
    public void setProgress(float progress) {
        // Calls made while stopped or finished are dropped and do not change progress.
        if (!stopped) {
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                // Clamped. Setting 120 stores 100 and calls finish, which stops the bar for good
                // until reset.
                this.progress = maxProgress;
                finish();
            }
            invalidate();
        }
    }

    /**
     * set stop state
     * @param stop the stop flag
     */
    public void setStop(boolean stop) {
        // Stopping interrupts the worker, if one was started, and resuming always starts a new
        // one. Resuming needs initialize to have run.
        stopped = stop;
        if (stopped) {
            currentColor = stopColor;
            if (worker != null) worker.interrupt();
        } else {
            currentColor = normalColor;
            // restart progress worker
            worker = new Thread(this);
            worker.start();
        }
        invalidate();
    }

    /**
     * finished keeps toggleStop from resuming. Only reset clears it.
     */
    public void finish() {
        finished = true;
        setStop(true);
    }

    public void toggleStop() {
        // Once finished, toggling does nothing.
        if (!finished) {
            if (stopped) {
                setStop(false);
            } else {
                setStop(true);
            }
        }
    }

    @Override
    public void run() {
        // Read once, so a bitmap swap would not change the wrap distance of a running loop.
        int flickerBitmapWidth = flickerBitmap.getWidth();
        try {
            while (!stopped && !Thread.interrupted()) {
                // 5dp per 20 ms tick. The offset wraps back off the left edge once it reaches the
                // fill's right end, so the highlight only crosses the filled part.
                flickerOffset += dpToPx(5);
                float progressWidth = progress / maxProgress * getMeasuredWidth();
                if (flickerOffset >= progressWidth) {
                    flickerOffset = -flickerBitmapWidth;
                }
                // postInvalidate, not invalidate, because this runs off the UI thread.
                postInvalidate();
                // An interrupt from setStop or onDetachedFromWindow lands here and ends the loop
                // by way of the catch.
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Thread.currentThread().interrupt();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Taken off the window (its screen closed), the worker would keep posting invalidates
        // for nothing and keep the view alive, so it stops.
        if (worker != null) worker.interrupt();
    }


    /**
     * reset and restart again
     */
    public void reset() {
        // This interrupts any running worker and uses stopColor. The lines below then undo the
        // stopped state directly, so setStop does not start a second thread before startFlicker
        // starts its own.
        setStop(true);
        progress = 0;
        finished = false;
        stopped = false;
        currentColor = normalColor;
        progressText = "";
        flickerOffset = -flickerBitmap.getWidth();
        startFlicker();
    }

    public float getProgress() {
        return progress;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isFinished() {
        return finished;
    }

    private String getProgressText1() {
        if (finished) {
            return "下载完成";
        } else {
            return stopped ? "继续" : ("下载中" + progress + "%");
        }
    }

    /**
     * Picks one of three string resources, for finished, stopped and running, in that order of
     * priority.
     */
    private String getProgressText() {
        if (finished) {
            return getContext().getString(R.string.jieshu);
        } else {
            return stopped ? getContext().getString(R.string.jixun_daduan) : getContext().getString(R.string
                    .run_kankan);
        }
    }


    /**
     * Truncates. For example, 35dp at density 2.75 gives 96.25, which becomes 96px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

}
