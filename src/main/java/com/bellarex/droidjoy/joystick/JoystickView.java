/*
 * Draws a joystick as a fixed outer ring bitmap with a knob bitmap on top, and turns touch or
 * accelerometer input into a stick offset from the center, clamped to outerRadius on each axis.
 * Touch arrives either through onTouchEvent or through the PointerListener calls from
 * MultiTouchLayout; both track one owning pointer id, move the knob while it is held and start the
 * spring-back when it lifts. Every change goes through sendValues, which scales the offset to an
 * integer output, reports it to the listener when it moved far enough, shifts the knob and
 * redraws. onLayout sets the center, radii and scale; a one-time global layout listener then
 * squares the view and builds the drawing rects and the accelerometer dead zone.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.enumeration.JoystickType;

public class JoystickView extends View implements MultiTouchLayout.PointerListener {

    private JoystickListener listener;

    /**
     * -1 means no pointer owns the stick. Besides the touch handlers, the delayed spring-back
     * steps read it so they stop once a new pointer takes over.
     */
    private volatile int pointerId = -1;
    private final int invalidPointerId = -1;

    private float stickX, stickY;
    private int width, height;
    private int centerX, centerY;
    /**
     * outerRadius is how far the knob may move from the center; innerRadius is half the knob's
     * drawn size.
     */
    private int outerRadius, innerRadius;

    private Bitmap outerBitmap, innerBitmap;
    private Rect outerDstRect, innerDstRect;
    private Rect outerSrcRect, innerSrcRect;
    private Paint outerPaint, innerPaint;

    public enum Edge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private Vibrator vibrator;
    private Edge lastEdge;

    private final float maxValue = 32767;
    private float scale;
    private int outputX, outputY;

    private float targetX, targetY;
    private float threshold;

    /**
     * Stick offset, in pixels, at the last onMove report; the next change is measured against it.
     */
    private float lastSentX;
    private float lastSentY;

    /**
     * Runs the delayed spring-back steps; each new press removes any that are still pending.
     */
    private Handler handler;

    private final int vibrateDuration = 30;

    private final JoystickConfig config;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    private int measureSize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        // With no constraint from the parent the view asks for 200 px; for exact and at-most specs
        // alike it takes the full offered size.
        return (mode == MeasureSpec.UNSPECIFIED) ? 200 : size;
    }

    public JoystickView(Context context, JoystickConfig config) {
        super(context);
        this.config = config;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initView();
        // Fires after layout, when the real size is known, to square the view and build the
        // drawing rects.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    private void initView() {
        loadBitmaps();
        createHandler();
    }

    private void loadBitmaps() {
        outerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.outer_jostick);

        innerBitmap = BitmapFactory.decodeResource(
                getResources(),
                config.type == JoystickType.MAIN_JOYSTICK
                        ? R.drawable.inner_jostick_main
                        : R.drawable.inner_jostick_second
        );

        outerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        innerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    private void createHandler() {
        handler = new Handler();
    }

    // Squares the view once its size is known, then builds the drawing rects
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so the layout caused by setLayoutParams below does not run this again;
            // the rects are therefore built only once.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);

            int size = Math.min(getWidth(), getHeight());

            ViewGroup.LayoutParams params = getLayoutParams();

            params.width = size;
            params.height = size;

            setLayoutParams(params);

            // updateRects reads width, height, center and radii from the last computeLayout, which
            // already used the smaller measured side.
            updateRects();
        }

    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();

    }

    private void computeLayout() {
        int squareSize = Math.min(getMeasuredWidth(), getMeasuredHeight());

        width = squareSize;
        height = squareSize;
        centerX = width / 2;
        centerY = height / 2;

        // Half the side minus 30% and 20% of it leaves innerRadius at about 20% and outerRadius at
        // about 30% of the side: a 300 px square gives center 150, innerRadius 60, outerRadius 90
        // and scale 32767 / 90, about 364.
        innerRadius = Math.min(centerX, centerY) - (int)(squareSize * 0.3);
        outerRadius = Math.min(centerX, centerY) - (int)(squareSize * 0.2);

        scale = maxValue / outerRadius;
    }

    private void updateRects() {
        outerSrcRect = new Rect(0, 0, outerBitmap.getWidth(), outerBitmap.getHeight());
        outerDstRect = new Rect(0, 0, width, height);

        innerSrcRect = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        innerDstRect = new Rect(
                centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius
        );

        // The division runs on integers first, so a 350 px square with deadZonePercent 5 gives 3 *
        // 5 = 15 px, and any side under 100 px gives 0.
        threshold = ((Math.min(width, height) / 100) * config.deadZonePercent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is ignored unless the mode allows it and touch is enabled; returning false lets
        // the event pass on.
        if (config.inputMode != InputMode.TOUCH && config.inputMode != InputMode.MIXED) {
            return false;
        }
        if (!config.touchEnabled) {
            return false;
        }

        super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                // Only the first pointer down claims the stick; clearing the handler stops a
                // running spring-back from pulling the knob away from the new touch.
                if (this.pointerId == invalidPointerId) {
                    setCurrentPointerId(pointerId);
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A final up or a cancel releases the stick whichever pointer held it.
                if (this.pointerId != invalidPointerId) {
                    setCurrentPointerId(invalidPointerId);
                    returnToCenter();
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A secondary pointer lifting releases the stick only if it is the owner.
                if (this.pointerId != invalidPointerId && event.getPointerId(event.getActionIndex()) == this.pointerId) {
                    setCurrentPointerId(invalidPointerId);
                    returnToCenter();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with no owner are not consumed.
                if (this.pointerId != invalidPointerId) {
                    moveStick(event);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onPointerDown(PointF rawPoint, int id) {
        // Accelerometer-only joysticks ignore touch pointers.
        if (config.inputMode == InputMode.ACCELEROMETER) return;
        // With no owner, the call only claims the stick for id and cancels the spring-back, so the
        // knob moves from the next call on. Once owned, each call moves the knob to the point,
        // which is relative to the view's top-left; MultiTouchLayout calls this again on every
        // move.
        if (!(this.pointerId == invalidPointerId)) {
            if (this.pointerId != invalidPointerId) {
                float touchX = rawPoint.x - centerX;
                float touchY = rawPoint.y - centerY;

                if (config.enableX) {
                    stickX = Math.max(Math.min(touchX, outerRadius), -outerRadius);
                }
                if (config.enableY) {
                    stickY = Math.max(Math.min(touchY, outerRadius), -outerRadius);
                }
                sendValues();
            }
        } else {
            setCurrentPointerId(id);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPointerUp(int id) {
        // Only the owning pointer releases the stick; other ids are ignored.
        if (this.pointerId != invalidPointerId) {
            if (id == this.pointerId) {
                setCurrentPointerId(invalidPointerId);
                returnToCenter();
            }
        }
    }

    private void setCurrentPointerId(int id) {
        this.pointerId = id;
    }

    /**
     * The first listener set is kept; later calls are ignored while one is set.
     */
    public void setListener(JoystickListener listener) {
        if (this.listener == null){
            this.listener = listener;
        }
    }


    // Moves the stick back to the center in five steps, 40 ms apart
    private void returnToCenter() {
        // Without springBack the knob stays where it was released and onReturnToCenter is never
        // called. Each step is a fifth of the offset at release, so stickX 90 moves by -18 at 0,
        // 40, 80, 120 and 160 ms, reaching 0 on the last step, which also calls onReturnToCenter.
        if (config.springBack) {
            double deltaX = (0 - stickX) / 5;
            double deltaY = (0 - stickY) / 5;

            for (int i = 0; i < 5; i = i + 1) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A step that runs after a new pointer took the stick does nothing, so the
                        // knob is not moved under the new touch.
                        if (pointerId == invalidPointerId) {
                            stickX += deltaX;
                            stickY += deltaY;
                            sendValues();
                            if (listener != null) {
                                if (index == 4) {
                                    listener.onReturnToCenter(config.type);
                                }
                            }
                        }
                    }
                }, i * 40);
            }
        }
    }


    private void moveStick(MotionEvent event) {
        float touchX;
        float touchY;

        // The owner's index is looked up on each event because pointer indexes can shift as other
        // pointers go down or up.
        int pointerIndex = event.findPointerIndex(pointerId);
        touchX = (event.getX(pointerIndex) - centerX);
        touchY = (event.getY(pointerIndex) - centerY);

        // A disabled axis keeps its previous offset.
        if (config.enableX) {
            stickX = Math.max(Math.min(touchX, outerRadius), -outerRadius);
        }
        if (config.enableY) {
            stickY = Math.max(Math.min(touchY, outerRadius), -outerRadius);
        }
        sendValues();
    }

    // Maps the stick offset onto the output range starting at 1
    private void sendValues() {
        // The cast comes before the integer halving: offsets of -outerRadius, 0 and +outerRadius
        // give sums of about 0, 32767 and 65534 and outputs 1, 16384 and 32768, though float
        // rounding can leave the top end one short.
        outputX = (int) (stickX * scale + maxValue) / 2 + 1;
        outputY = (int) (stickY * scale + maxValue) / 2 + 1;

        // Inverting negates the value, so an inverted axis reports -1 to -32768 with its center at
        // -16384.
        if (config.invertX) outputX *= -1;
        if (config.invertY) outputY *= -1;

        // The listener hears the new values before the knob rect moves and the view redraws.
        notifyIfChanged();
        updateStickRect();

        invalidate();
    }

    private void notifyIfChanged() {
        if (listener != null) {
            // The threshold compares stick offsets in pixels, not outputs. lastSent only updates
            // on a report, so small moves add up until one is at least changeThreshold from the
            // last reported position; a threshold of 0 reports every call.
            boolean changedX = Math.abs(stickX - lastSentX) >= config.changeThreshold;
            boolean changedY = Math.abs(stickY - lastSentY) >= config.changeThreshold;

            if (changedX || changedY) {
                lastSentX = stickX;
                lastSentY = stickY;
                listener.onMove(config.type, outputX, outputY);
                // Edge vibration is checked only on moves that were reported.
                if (config.vibrateOnEdge) vibrateOnEdge();
            }
        }
    }

    private void updateStickRect() {
        // The knob is drawn centered on the stick offset, truncated to whole pixels.
        float drawX = stickX + centerX;
        float drawY = stickY + centerY;

        innerDstRect = new Rect(
                (int) drawX - innerRadius,
                (int) drawY - innerRadius,
                (int) drawX + innerRadius,
                (int) drawY + innerRadius
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the global layout listener has built the rects.
        if (outerSrcRect != null && outerDstRect != null &&
                innerSrcRect != null && innerDstRect != null) {
            canvas.save();

            canvas.drawBitmap(outerBitmap, outerSrcRect, outerDstRect, outerPaint);
            canvas.drawBitmap(innerBitmap, innerSrcRect, innerDstRect, innerPaint);

            canvas.restore();
        }
    }

    /**
     * Runs only from notifyIfChanged, on reported moves with vibrateOnEdge set.
     */
    private void vibrateOnEdge() {
        // Each branch needs one axis pinned at an extreme (1 or 32768) and the other inside
        // 14000..19000 around the center 16384, both taken without an inverted axis's sign.
        // lastEdge blocks repeated pulses until a different edge is hit.
        final int x = Math.abs(outputX);
        final int y = Math.abs(outputY);
        if (x > 14000 && x < 19000 && y == 1 && lastEdge != Edge.TOP) {
            lastEdge = Edge.TOP;
            vibrator.vibrate(vibrateDuration);
        } else if (x > 14000 && x < 19000 && y == 32768 && lastEdge != Edge.BOTTOM) {
            lastEdge = Edge.BOTTOM;
            vibrator.vibrate(vibrateDuration);
        } else if (y > 14000 && y < 19000 && x == 32768 && lastEdge != Edge.RIGHT) {
            lastEdge = Edge.RIGHT;
            vibrator.vibrate(vibrateDuration);
        }
        // LEFT sits outside the else-if chain, but its conditions exclude every other branch, so
        // at most one pulse fires per call.
        if (y > 14000 && y < 19000 && x == 1 && lastEdge != Edge.LEFT) {
            lastEdge = Edge.LEFT;
            vibrator.vibrate(vibrateDuration);
        }
    }

    public void onAccelerometer(float x, float y) {
        if (config.inputMode == InputMode.ACCELEROMETER || config.inputMode == InputMode.MIXED) {
            // Readings are negated before the optional invert, so with invert set the raw sign is
            // kept.
            float dx = x * -1;
            float dy = y * -1;
            if (config.invertX) dx *= -1;
            if (config.invertY) dy *= -1;

            // A reading equal to accelDivisor gives full deflection: with accelDivisor 5 and
            // outerRadius 90, x = -2.5 gives dx 2.5 and targetX 45, and readings past 5 are
            // clamped to 90.
            targetX = dx / config.accelDivisor * outerRadius;
            targetY = dy / config.accelDivisor * outerRadius;

            targetX = Math.max(Math.min(targetX, outerRadius), -outerRadius);
            targetY = Math.max(Math.min(targetY, outerRadius), -outerRadius);

            // Dead zone: nothing changes unless one axis's target is at least threshold from the
            // current stick, so with threshold 15 and stickX 40 a targetX of 50 is ignored; once
            // past it, each axis selected by accelX or accelY jumps to its target.
            if (targetX - stickX <= -threshold || targetX - stickX >= threshold ||
                    targetY - stickY <= -threshold || targetY - stickY >= threshold) {
                // An axis not driven by the accelerometer keeps its value, which touch may set in
                // MIXED mode.
                stickX = config.accelX ? targetX : stickX;
                stickY = config.accelY ? targetY : stickY;
                sendValues();
            }
        }
    }

    /**
     * Fixed settings for one joystick, read by the view directly through package access.
     */
    public static class JoystickConfig {
        final InputMode inputMode;
        final JoystickType type;
        final boolean springBack;
        final boolean invertX;
        final boolean invertY;
        final boolean enableX;
        final boolean enableY;
        final boolean accelX;
        final boolean accelY;
        final boolean touchEnabled;
        /**
         * accelDivisor is the reading that maps to full deflection, deadZonePercent is a
         * percentage of the square side, and changeThreshold is in pixels of stick offset.
         */
        final int accelDivisor;
        final float deadZonePercent;
        final boolean vibrateOnEdge;
        final float changeThreshold;

        public JoystickConfig(InputMode inputMode, JoystickType type, boolean springBack,
                              boolean invertX, boolean invertY, boolean enableX, boolean enableY,
                              boolean accelX, boolean accelY, boolean touchEnabled, int accelDivisor,
                              float deadZonePercent, boolean vibrateOnEdge, float changeThreshold) {
            this.inputMode = inputMode;
            this.type = type;
            this.springBack = springBack;
            this.invertX = invertX;
            this.invertY = invertY;
            this.enableX = enableX;
            this.enableY = enableY;
            this.accelX = accelX;
            this.accelY = accelY;
            this.touchEnabled = touchEnabled;
            this.accelDivisor = accelDivisor;
            this.deadZonePercent = deadZonePercent;
            this.vibrateOnEdge = vibrateOnEdge;
            this.changeThreshold = changeThreshold;
        }
    }

    /**
     * onMove gets the outputs computed in sendValues; onReturnToCenter comes at the end of a
     * spring-back.
     */
    public interface JoystickListener {
        void onMove(JoystickType type, int x, int y);
        void onReturnToCenter(JoystickType type);
    }

}
