/*
 * Turns one tracked touch pointer into a joystick reading, and draws a knob bitmap over a
 * background bitmap inside a square area. Touch events claim a single pointer id. Each move then
 * recomputes the knob offset from the center, clamps it to range, scales it and reports it to the
 * listener, and finally moves the knob rectangle and redraws. onLayout sizes the square and
 * derives the center, knob radius, range and scale. The one-shot global layout listener then
 * builds the source and destination rectangles that onDraw needs. On release the knob is stepped
 * back to the center by posted runnables, unless a new pointer is claimed first.
 */
package com.bellarex.droidjoy.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.listener.JoystickListener;

public class JoystickView extends View {
    String tag = JoystickView.class.getSimpleName();

    private Paint backgroundPaint;
    private Paint innerPaint;

    private JoystickListener joystickListener;
    private JoystickType joystickType;

    /**
     * Id of the pointer driving the knob, or -1 when none is held. Every touch branch and each
     * return-to-center step checks it.
     */
    private int pointerId = -1;

    /**
     * Knob offset from the center in pixels, clamped to plus or minus range before it is reported
     * or drawn.
     */
    private float positionX;
    private float positionY;

    /**
     * Knob center in view coordinates, derived from the offset in updateInnerBounds.
     */
    private float screenX;
    private float screenY;

    /**
     * range is the farthest offset the knob may travel, and innerRadius is half the side of the
     * knob's square. Both are set by updateLayoutSizes.
     */
    private int range;
    private int innerRadius;

    /**
     * Subtracted from touch positions and used as the left edge of the accepted touch band. Both
     * start at zero.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int centerX;
    private int centerY;

    private int viewWidth;
    private int viewHeight;

    private Bitmap backgroundBitmap;
    private Bitmap innerBitmap;

    private Rect backgroundSrc;
    private Rect backgroundDst;
    private Rect innerSrc;
    private Rect innerDst;

    /**
     * Scaled axis values. The outputs are computed first and then copied to the report values that
     * go to the listener.
     */
    private int reportX;
    private int reportY;
    private int outputX;
    private int outputY;
    /**
     * Offset at the last report, compared against moveResolution to decide whether a move is worth
     * reporting.
     */
    private float lastX;
    private float lastY;
    private float moveResolution;
    private boolean autoReturnToCenter;
    private boolean yAxisInverted;
    /**
     * Full-deflection output value; scale maps range pixels onto it.
     */
    private final float maxValue = Short.MAX_VALUE;
    private float scale;

    private Paint redPaint;
    private Paint greenPaint;

    public JoystickView(Context context) {
        super(context);
        setWillNotDraw(false);
        setup(null, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setup(attrs, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setup(attrs, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, JoystickType joystickType) {
        super(context);
        setWillNotDraw(false);
        setup(null, joystickType);
    }

    /**
     * AT_MOST and EXACTLY both take the spec size as is; only UNSPECIFIED falls back to 200
     * pixels.
     */
    private int measureSize(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);

        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            size = 200;
        }

        return size;
    }

    /**
     * Attributes load before the layout listener is added, so the bitmaps exist by the time
     * updateBounds reads their sizes.
     */
    private void setup(AttributeSet attrs, JoystickType joystickType) {
        setFocusable(true);
        loadAttributes(attrs, joystickType);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns false, leaving the move unhandled, when no pointer is held. The offset is read at
     * the held pointer's own index, so other fingers in the same event do not move the knob.
     */
    private boolean handleMove(MotionEvent event) {
        boolean result = false;

        if (pointerId != -1) {
            final int pointerIndex = event.findPointerIndex(pointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
            positionX = x - centerX - offsetX;
            positionY = y - centerY - offsetY;

            // Reporting clamps the position first, so the knob rectangle built below uses the
            // clamped offset.
            notifyIfMoved();
            updateInnerBounds();
            invalidate();
            result = true;
        }

        return result;
    }

    // region Private helper methods
    private void updateScale() {
        // Called from updateLayoutSizes, so range is already set. With size 200, range is 60 and
        // scale is 32767 / 60, about 546.1 per pixel. If the view measures zero, range is 0 and
        // the float division gives infinity.
        scale = (maxValue / range);
    }

    /**
     * Built-in drawables and flags are set first. Values from XML then override them when attrs is
     * given (drawables only where their id is set).
     */
    private void loadAttributes(AttributeSet attrs, JoystickType joystickType) {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joystick_background);
        innerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joystick_inner_main);

        // Defaults for the flags. When attrs is given, the XML values replace them, and those XML
        // values themselves default to true.
        setYAxisInverted(true);
        setAutoReturnToCenter(true);
        setMoveResolution(1.0f);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(1f);
        redPaint.setStyle(Paint.Style.STROKE);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeWidth(1f);
        greenPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        innerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The constructor's type, kept unless the XML attribute below is read.
        this.joystickType = joystickType;

        if (attrs != null) {
            final int backgroundAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "backgroundDrawableResourceId", 0);

            final int innerAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "innerDrawableResourceId", 0);

            final boolean isAxisInverted = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                    "axisInverted", true);

            final boolean returnToCenter = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                    "autoReturnToCenter", true);

            if (backgroundAttr != 0) backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundAttr);
            if (innerAttr != 0) innerBitmap = BitmapFactory.decodeResource(getResources(), innerAttr);

            // The attribute is read as a decimal index into JoystickType.values(). A missing
            // attribute, a non-numeric value or an out-of-range index all land in the catch and
            // select MAIN_JOYSTICK, which overrides the constructor's type whenever attrs is
            // given.
            try {
                final String joystickTypeValue = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "joystickType");
                final int enumValue = Integer.parseInt(joystickTypeValue);
                this.joystickType = JoystickType.values()[enumValue];
            } catch (Exception e) {
                this.joystickType = JoystickType.MAIN_JOYSTICK;
            }

            setYAxisInverted(isAxisInverted);
            setAutoReturnToCenter(returnToCenter);
        }
    }

    /**
     * The joystick uses a square whose side is the smaller measured dimension, anchored at the top
     * left. For size 200: center is 100, innerRadius is 100 - 60 = 40, and range is 100 - 40 = 60.
     * The knob radius is about 0.2 of the side and its travel about 0.3, so at full travel the
     * knob edge meets the square's edge.
     */
    private void updateLayoutSizes() {
        final int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        viewWidth = size;
        viewHeight = size;

        centerX = size / 2;
        centerY = size / 2;

        innerRadius = Math.min(centerX, centerY) - (int)(size * 0.3);
        range = Math.min(centerX, centerY) - (int)(size * 0.2);

        updateScale();
    }

    /**
     * Each axis is clamped on its own, so the knob moves within a square, not a circle; a corner
     * offset of (60, 60) is kept when range is 60.
     */
    private void clampPosition() {
        positionX = Math.max(Math.min(positionX, range), -range);
        positionY = Math.max(Math.min(positionY, range), -range);
    }

    /**
     * Output is recomputed on every call, but the listener hears only when an axis has moved at
     * least moveResolution pixels since the last report. lastX and lastY advance only when a
     * report is sent.
     */
    private void notifyIfMoved() {
        clampPosition();
        computeOutput();

        if (joystickListener != null) {
            boolean moveX = Math.abs(positionX - lastX) >= moveResolution;
            boolean moveY = Math.abs(positionY - lastY) >= moveResolution;

            if (moveX || moveY) {
                lastX = positionX;
                lastY = positionY;
                joystickListener.onJoystickMoved(joystickType, reportX, reportY);
            }
        }
    }

    /**
     * The cast applies before the integer halving. With range 60, offset 0 gives (int)32767.0 / 2
     * + 1 = 16384, offset 60 gives 65534 / 2 + 1 = 32768, and offset -60 gives about 0 / 2 + 1 =
     * 1. So each axis reports roughly 1 to 32768, with the center near the middle.
     */
    private void computeOutput() {
        outputX = (int)(positionX * scale + maxValue) / 2 + 1;
        outputY = (int)(positionY * scale + maxValue) / 2 + 1;

        // When the Y axis is not inverted the Y value is negated, giving roughly -32768 to -1.
        if (!yAxisInverted) {
            outputY *= -1;
        }

        reportX = outputX;
        reportY = outputY;
    }

    /**
     * Each step is a fifth of the offset at release, posted at 0, 40, 80, 120 and 160 ms; from
     * positionX 50 the step is -10, giving 40, 30, 20, 10 and 0. The runnables run on the UI
     * thread after the caller has set the pointer id to -1. A step that finds a pointer held again
     * is skipped, so the knob stays where the new touch put it.
     */
    private void returnToCenter() {
        if (autoReturnToCenter) {
            final double stepX = (0f - positionX) / 5f;
            final double stepY = (0f - positionY) / 5f;

            for (int i = 0; i < 5; i++) {
                final int j = i;

                postDelayed(new Runnable() {
                    public void run() {
                        if (pointerId != -1) return;
                        positionX += stepX;
                        positionY += stepY;
                        notifyIfMoved();
                        updateInnerBounds();
                        invalidate();
                        // Centered is reported only from the fifth step, so it is not sent if a
                        // new touch causes that step to be skipped.
                        if (joystickListener != null && j == 4) {
                            joystickListener.onJoystickCentered(joystickType);
                        }
                    }
                }, i * 40);
            }
        }

        // Released fires at once, before any step runs, with or without auto-return. Centered
        // fires only with the fifth step.
        if (joystickListener != null) {
            joystickListener.onJoystickReleased(joystickType);
        }
    }

    /**
     * Removes itself on its first call, so the rectangles are rebuilt once per registration, and
     * refresh registers it again. Below Jelly Bean the removal uses the older API name.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            updateBounds();
        }
    };

    private void updateBounds() {
        // Each source rectangle covers its whole bitmap. The background is stretched over the
        // square and the knob starts centered, using sizes from the last onLayout.
        backgroundSrc = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        backgroundDst = new Rect(0, 0, viewWidth, viewHeight);

        innerSrc = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        innerDst =
                new Rect(centerX - innerRadius,
                        centerY - innerRadius,
                        centerX + innerRadius,
                        centerY + innerRadius);
    }

    /**
     * The knob rectangle follows the clamped offset; the coordinates are truncated to ints before
     * innerRadius is applied.
     */
    private void updateInnerBounds() {
        screenX = positionX + centerX;
        screenY = positionY + centerY;

        innerDst = new Rect(
                (int) screenX - innerRadius,
                (int) screenY - innerRadius,
                (int) screenX + innerRadius,
                (int) screenY + innerRadius);
    }
    // endregion

    // region Public helper methods
    public void refresh() {
        // Adds the layout listener and invalidates without requesting layout, so the rectangles
        // are rebuilt on the next global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        invalidate();
    }

    public void setListener(JoystickListener joystickListener) {
        this.joystickListener = joystickListener;
    }

    public float getMoveResolution() {
        return moveResolution;
    }

    // endregion

    // region Overridden methods
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the layout listener has built all four rectangles.
        if (backgroundSrc != null && backgroundDst != null &&
                innerSrc != null && innerDst != null) {
            canvas.save();

            canvas.drawBitmap(backgroundBitmap, backgroundSrc, backgroundDst, backgroundPaint);
            canvas.drawBitmap(innerBitmap, innerSrc, innerDst, innerPaint);

            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes are refreshed on every layout, but the drawing rectangles change only when the
        // layout listener runs.
        updateLayoutSizes();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            // A new gesture is claimed only when no pointer is held and its x lies in the square's
            // horizontal band. In a wider view, taps to the right of the square are left
            // unhandled.
            case MotionEvent.ACTION_DOWN:
                if (pointerId == -1) {
                    int x = (int)event.getX();

                    if (x >= offsetX && x < offsetX + viewWidth) {
                        setPointerId(event.getPointerId(0));
                        return true;
                    }
                }

                break;

            // Another finger can take over only when no pointer is held, for instance after the
            // first finger has lifted. Its index is unpacked from the action bits.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerId == -1) {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    final int id = event.getPointerId(pointerIndex);

                    int x = (int)event.getX(pointerIndex);

                    if (x >= offsetX && x < offsetX + viewWidth) {
                        setPointerId(id);
                        return true;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                return handleMove(event);

            // Only the held pointer lifting releases the joystick; other fingers going up are
            // ignored.
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId != -1) {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    final int id = event.getPointerId(pointerIndex);

                    if (id == pointerId) {
                        // returnToCenter runs before the id is cleared, but its posted steps run
                        // afterwards, once the id is already -1.
                        returnToCenter();
                        setPointerId(-1);
                        return true;
                    }
                }

                break;

            // Falls through to return false even after a release, unlike the pointer-up case.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pointerId != -1) {
                    returnToCenter();
                    setPointerId(-1);
                }

                break;
        }

        return false;
    }
    // endregion

    // region Setters
    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    /**
     * innerSrc keeps the previous bitmap's size until updateBounds runs again, which refresh
     * arranges.
     */
    public void setInnerImageResource(int resourceId) {
        innerBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    /**
     * Minimum change in pixels on either axis before a move is reported; 0 reports every move.
     */
    public void setMoveResolution(float moveResolution) {
        this.moveResolution = moveResolution;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }

    // endregion
}
