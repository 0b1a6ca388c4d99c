/*
 * Shows an image and turns touches into events positioned as fractions of the view's size. A
 * single tap posts a LocationPoint and draws a yellow focus rectangle that clears after 3 seconds,
 * and a double tap flips a flag and posts a LocationFix carrying it. The rectangle's placement
 * depends on PtpLibrary's magnification level and on the camera brand. The brand comes from the
 * sticky CameraInfoEvent read on attach and from later CameraInfoEvent posts. focusRect is shared
 * by the tap handler, the clear task and onDraw, and each access to it holds LOCK.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.CameraInfo;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.LocationFix;
import com.jalvebex.event.LocationPoint;
import com.jalvebex.ptp.PtpLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageViewFocusBox extends android.widget.ImageView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Static, so every instance shares one lock around its own focusRect.
     */
    private static final Object LOCK = new Object();
    private CameraInfo camera;
    private Handler handler;
    private GestureDetector gestureDetector;
    private Paint paint;
    private Rect focusRect;
    private EventBus eventBus = EventBus.getDefault();
    private boolean doubleTapToggle;
    /**
     * computeFocusRect uses boxWidth as the rectangle's vertical size and boxHeight as its
     * horizontal size, giving a box 40 wide and 60 tall.
     */
    final float boxWidth = 60;
    final float boxHeight = 40;

    public ImageViewFocusBox(Context context) {
        super(context);
        this.initView();
    }

    public ImageViewFocusBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public ImageViewFocusBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    /**
     * Clears the rectangle and redraws; queued by onSingleTapConfirmed.
     */
    Runnable clearFocusTask = new Runnable() {
        @Override
        public void run() {
            synchronized (LOCK) {
                focusRect = null;
                ImageViewFocusBox.this.invalidate();
            }
        }
    };

    final int focusColor = Color.YELLOW;
    final float strokeWidth = 3;

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The first double tap posts true, the next posts false, and so on alternately.
        doubleTapToggle = !doubleTapToggle;
        eventBus.post(new LocationFix(normalizeX(event.getX()), normalizeY(event.getY()), doubleTapToggle));
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        double x = event.getX();
        double y = event.getY();
        eventBus.post(new LocationPoint(normalizeX(x), normalizeY(y)));
        synchronized (LOCK) {
            focusRect = computeFocusRect(x, y);
        }
        // Cancelling before reposting makes each new tap restart the full 3 seconds, so an older
        // pending clear can't remove the new box early.
        handler.removeCallbacks(clearFocusTask);
        handler.postDelayed(clearFocusTask, 3000);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch goes through the gesture detector, which calls back the tap methods of this
        // class.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true for the down event keeps the rest of the gesture coming, which tap and
        // double-tap detection need.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * Places the box so its left edge sits 20 px left of the tap and its top 30 px above it; a tap
     * at (300, 200) gives left 280 and top 170.
     */
    private Rect computeFocusRect(double tx, double ty) {


        double left = tx - boxWidth / 3;
        double top = ty - boxWidth / 2;

        double width = getWidth();
        double height = getHeight();
        // magnified live view uses a fixed box near the view edges
        if (PtpLibrary.INSTANCE.PtpGenericInterface_GetMagnificationLevel()!=PtpLibrary.MAGNIFICATION_NORMAL) return new Rect(80, 20, getWidth() - 80, getHeight() - 20);


        // Canon clamps the box's left and top into the middle three fifths of the view; on a 1000
        // px wide view a left of 100 becomes 200.
        if (camera.getBrand() == Brand.CANON) {
            // keep the box inside the central area of the view

            if (left < width / 5) {
                left = width / 5;
            } else if (left > 4 * width / 5) {
                left = 4 * width / 5;
            }


            if (top < height / 5) {
                top = height / 5;
            } else if (top > 4 * height / 5) {
                top = 4 * height / 5;
            }


        } else {
            // Other brands keep the whole box on the view; on a 1000 px wide view a left of 980
            // becomes 960.
            if (left < 0) {
                left = 0;
            } else if (left > getWidth() - boxHeight) {
                left = getWidth() - boxHeight;
            }


            if (top < 0) {
                top = 0;
            } else if (top > getHeight() - boxWidth) {
                top = getHeight() - boxWidth;
            }
        }
        // For the tap at (300, 200) with no clamping this gives Rect(280, 170, 320, 230).
        return new Rect((int) left, (int) top, (int) (left + boxHeight), (int) (top + boxWidth));

    }

    private double normalizeY(double y) {
        // Gives a fraction of the view height, so y 300 on a 600 px tall view becomes 0.5.
        return y / getHeight();
    }

    private double normalizeX(double x) {
        return x / getWidth();
    }

    /**
     * Every constructor calls this, so each instance has its touch listener, detector, paint and
     * handler.
     */
    private void initView() {
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this.getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
        paint = new Paint();
        paint.setColor(focusColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The Handler is bound to the looper of the thread that constructs the view, and
        // clearFocusTask runs there.
        handler = new Handler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventBus.register(this);
        CameraInfoEvent event = eventBus.getStickyEvent(CameraInfoEvent.class);
        // camera keeps its earlier value, null at first, until a CameraInfoEvent is seen here or
        // in onEvent.
        if (event != null) camera = event.getCameraInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this);
    }

    /**
     * ASYNC delivery runs this on a background thread, not the poster's thread or the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CameraInfoEvent event) {
        camera = event.getCameraInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the image content first, so the rectangle stays on top of it.
        super.onDraw(canvas);
        // Takes the same lock as the tap handler and clear task, so the rectangle checked here is
        // the one drawn.
        synchronized (LOCK) {
            if (focusRect != null) {
                canvas.drawRect(focusRect, paint);
            }
        }
    }
}
