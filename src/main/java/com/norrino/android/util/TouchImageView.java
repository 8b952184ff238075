/*
 * Drives the image through one Matrix. fitImage sets the matrix to the centred fit and resets
 * mZoom to 1, zoomTo scales it about a focus point, and one-finger drags translate it. keepInView
 * corrects each change so the image stays over the view. Since mZoom is kept relative to the fit,
 * the matrix's scale is the fit scale times mZoom. Every touch goes first to the pinch and
 * double-tap detectors, then to the pan handling.
 */
package com.norrino.android.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch and a double tap, and pans a zoomed image with a drag.
 * The image is fitted to the view first; the zoom goes from 1 (fitted) to MAX_ZOOM.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_ZOOM by zoomTo.
     */
    private float mZoom = 1f;
    /**
     * Last finger position, so each move pans by the distance since the previous event.
     */
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is per event, so it multiplies the current zoom: zoom 2
                // with factor 1.1 asks for 2.2.
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on a zoomed image fits it back; on a fitted one it zooms to 2.5
                // around the tap.
                zoomTo(mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is refitted, dropping any zoom or pan of the previous one.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // pan with one finger while zoomed
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mZoom > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInView();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen continues the pan
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        // Always true, so the view receives the rest of every gesture that starts on it.
        return true;
    }

    // Centres the whole image in the view (zoom 1)
    private void fitImage() {
        Drawable d = getDrawable();
        // mMatrix may still be null if the superclass constructor sets the drawable before this
        // class's fields are assigned. With no view size or no intrinsic size there is nothing to
        // fit yet, and onSizeChanged fits again later.
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image: a 500×500 image in a 1000×800 view gets scale
        // 1.6, shows 800×800, and moves right by 100 and down by 0.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Clamped before the factor is taken: at zoom 3, a pinch asking for 4.5 becomes 4, so the
        // matrix scales by 4/3.
        zoom = Math.max(1f, Math.min(zoom, MAX_ZOOM));
        float factor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    // Keeps the image over the view: centred where smaller than the view, no empty edge where larger
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Mapping the image's bounds through the matrix gives where it is drawn now.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, int size) {
        // The shift for one axis: an image 800 wide at left 50 in a 1000 view moves by 50 to be
        // centred; one 2000 wide at left 30 moves by -30; one whose right edge is at 900 moves by
        // 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
