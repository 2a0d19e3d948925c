/*
 * Dims the whole view except a centred finder rectangle, then outlines that rectangle.
 * getFinderRect sizes the window from the view size, the first required aspect ratio, the fixed
 * finder height and the zoom level. onDraw draws both layers from that one rectangle. Every setter
 * stores its value and invalidates, so the window follows the latest settings on the next draw.
 */
package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the camera preview except for a finder window of the required aspect ratio, outlined by
 * a stroke. A fixed finder height (before zoom) sets the window's height; else it takes 90% of the
 * width. No aspect ratio: no window, nothing is drawn.
 */
public class FinderOverlayView extends View {

    /**
     * Caps the finder's width at 90% of the view, and with a fixed height also caps its height
     * there.
     */
    private static final float FINDER_WIDTH_SHARE = 0.9f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<FinderAspectRatio> requiredAspectRatios = new ArrayList<>();
    /**
     * Black with alpha 0x99 out of 0xFF, so the preview shows through the dimmed area.
     */
    private int overlayColor = 0x99000000;
    private int strokeColor = Color.WHITE;
    private int strokeWidth;
    private float zoomLevel = 1f;
    /**
     * Any value of 0 or less means no fixed height, so the window takes its size from the view's
     * width.
     */
    private int fixedFinderHeight = -1;

    public FinderOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        invalidate();
    }

    public void setFixedFinderHeight(int fixedFinderHeight) {
        this.fixedFinderHeight = fixedFinderHeight;
        invalidate();
    }

    public void setRequiredAspectRatios(List<FinderAspectRatio> requiredAspectRatios) {
        // The list is copied, so later edits to the caller's list neither change the window nor
        // skip an invalidate.
        this.requiredAspectRatios = new ArrayList<>(requiredAspectRatios);
        invalidate();
    }

    /** The finder window in view coordinates, or null without an aspect ratio. */
    public RectF getFinderRect() {
        // Before layout the width is 0, so no window is computed and onDraw draws nothing.
        if (requiredAspectRatios.isEmpty() || getWidth() == 0) return null;
        // Only the first ratio shapes the window; any others are not read here.
        FinderAspectRatio ratio = requiredAspectRatios.get(0);
        float aspect = (float) (ratio.getWidth() / ratio.getHeight());
        float width = getWidth() * FINDER_WIDTH_SHARE;
        float height = width / aspect;
        if (fixedFinderHeight > 0) {
            // Example: a 1000 x 2000 view, ratio 4:3, fixed height 600 at zoom 1.5. Height =
            // min(900, 1800) = 900 and width = min(1200, 900) = 900. Height then becomes 900 /
            // 1.333 = 675, so the width cap reshapes the window while keeping its ratio.
            height = Math.min(fixedFinderHeight * zoomLevel, getHeight() * FINDER_WIDTH_SHARE);
            width = Math.min(height * aspect, getWidth() * FINDER_WIDTH_SHARE);
            height = width / aspect;
        }
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF finder = getFinderRect();
        if (finder == null) return;
        Path veil = new Path();
        // With EVEN_ODD, the area inside both rectangles (the finder) is left unfilled, so only
        // its surround is dimmed.
        veil.setFillType(Path.FillType.EVEN_ODD);
        veil.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        veil.addRect(finder, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawPath(veil, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawRect(finder, paint);
    }
}
