/*
 * Lets an ImageView zoom and pan with ScaleType.MATRIX. A fixed base matrix fits the drawable into
 * the padded view, and a second matrix collects the user's pinch, double-tap and drag changes.
 * onTouch gives each event first to the scale detector, then moves the image by the centre of the
 * pointers, and last gives it to the gesture detector for taps. Each change goes through
 * applyMatrix, which pulls the image back inside the view and shows base followed by user matrix.
 * update must run whenever the drawable or the view size changes, since it rebuilds the fit and
 * drops the zoom.
 */
package com.taltevik.b2c.view.scaleView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放: the drawable is fitted into the view, pinch zooms between MIN_SCALE and
 * MAX_SCALE, a double tap switches between 1x and MID_SCALE, a drag moves the zoomed image, and a
 * single tap goes to the OnViewTapListener. While the image can still move sideways the parent
 * (a pager) is kept from taking the drag; at an edge it may take it to turn the page.
 */
public class PhotoAttacher implements View.OnTouchListener {

    /**
     * Scales are read from suppMatrix alone, so 1 means the fitted size, not the drawable's own
     * pixel size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    // fits the drawable into the view
    private final Matrix baseMatrix = new Matrix();
    // the user's zoom and pan
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer that each getScale call overwrites.
     */
    private final float[] values = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnViewTapListener viewTapListener;

    /**
     * Pointer centre from the previous event; drag deltas are measured from it, and it is reused
     * when no pointer is left to average.
     */
    private float lastX;
    private float lastY;

    public PhotoAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The attacher installs itself as the view's touch listener, so a later setOnTouchListener
        // on the view replaces it.
        imageView.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The clamp keeps the zoom within 1 to 3: at 2.8 with a factor of 1.2 the product
                // 3.36 becomes 3.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Posting target/scale on top of the current matrix makes the total zoom equal
                // target (3/2.8 ≈ 1.071 here). Scaling about the focus keeps the point between the
                // fingers fixed.
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2 it goes to 2; at or above 2, including 3 after a pinch, it goes back to
                // 1. From 2.5 the factor posted is 0.4.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Fits the current drawable into the current view size again and drops any zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        baseMatrix.reset();
        // Without a drawable or before layout (zero size), baseMatrix stays identity. CENTER keeps
        // the aspect ratio: a 400x200 drawable in an 800x800 view is scaled by 2 to 800x400 and
        // moved down by 200.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Dropping the user matrix means a new image or a resized view starts at 1x.
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The scale detector sees the event before the drag code, so isInProgress is current when
        // ACTION_MOVE is handled.
        scaleDetector.onTouchEvent(ev);
        ViewParent parent = imageView.getParent();

        // the drag follows the centre of the pointers still down
        int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        // If every pointer was skipped, the last position is kept, so the delta is 0.
        float x = count > 0 ? sumX / count : lastX;
        float y = count > 0 ? sumY / count : lastY;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a zoomed image keeps the drag; an unzoomed one lets the pager page
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a pinch stays with the image
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch, because scaling about the focus already moves
                // the image. The drawable check matters because getDisplayRect reads the drawable
                // without a null check.
                if (!scaleDetector.isInProgress() && imageView.getDrawable() != null) {
                    float dx = x - lastX;
                    // applyMatrix clamps the move, so the rect read next is where the image
                    // actually ended up.
                    suppMatrix.postTranslate(dx, y - lastY);
                    applyMatrix();
                    RectF rect = getDisplayRect();
                    // One pixel of slack absorbs float error. In a 1000-wide view, dragging left
                    // with right at 1000.4, or dragging right with left at -0.5, counts as the
                    // edge, so the pager may take the drag.
                    boolean atEdge = getScale() <= MIN_SCALE
                            || dx > 0 && rect.left >= -1
                            || dx < 0 && rect.right <= getImageViewWidth() + 1;
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(!atEdge);
                    }
                }
                break;
            default:
                break;
        }
        // Updated on every event, DOWN included, so the first move is measured from the touch-down
        // point.
        lastX = x;
        lastY = y;

        gestureDetector.onTouchEvent(ev);
        // Returning true keeps the whole event stream for this view, which the detectors need.
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Only uniform postScale and postTranslate touch suppMatrix, so its x scale is the zoom
        // relative to the fit.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image inside the view (centred on an axis where it is smaller) and shows it.
     */
    private void applyMatrix() {
        if (imageView.getDrawable() == null) {
            return;
        }
        RectF rect = getDisplayRect();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        float deltaX = 0, deltaY = 0;
        // A narrower image is centred: width 600 in a 1000-wide view with left at 50 gives deltaX
        // 150, so left becomes 200. A wider image has any gap at the left or right edge closed.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        // The correction is folded into suppMatrix, so the clamped position carries into the next
        // event.
        suppMatrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // The base fit comes first and the user matrix is concatenated after it, so zoom and pan
        // act in view coordinates on the fitted image, matching event coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        // The returned rect is shared and rewritten on each call, and the drawable must be
        // non-null.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private int getImageViewWidth() {
        // Fitting and clamping use the area inside the padding.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
