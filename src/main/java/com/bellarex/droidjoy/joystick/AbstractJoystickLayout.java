/*
 * Base layout for a square joystick area that recomputes its geometry after every layout pass: the
 * side is the smaller measured dimension, the center is half of it, and stickRange is ten percent
 * of it. Subclasses record a touch as an offset from that center with setOffset or
 * setOffsetFromEvent and read its direction from getTouchDegree, so offsets only mean something
 * once a layout has set the center.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.helper.AngleUtil;

public abstract class AbstractJoystickLayout extends RelativeLayout {

    protected int viewSize;
    protected int squareSize;     // Größe Quadrat
    protected int centerX, centerY;
    protected float deltaX, deltaY;
    protected float stickRange;
    protected Rect bounds;
    protected Vibrator vibrator;

    protected final int vibrateDuration = 30;

    public AbstractJoystickLayout(Context context) {
        super(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected final void updateLayout() {
        squareSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        viewSize = squareSize;

        centerX = squareSize / 2;
        centerY = squareSize / 2;

        // A 400 by 300 view gives a square of 300 and a stickRange of 30.
        stickRange = (squareSize / 100f) * 10; // 10% des Quadrats

        // Unlike the square, bounds covers the full measured size.
        bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    protected final void setOffset(float rawX, float rawY) {
        deltaX = rawX - centerX;
        deltaY = rawY - centerY;
    }

    protected final void setOffsetFromEvent(MotionEvent event, int pointerIndex) {
        deltaX = event.getX(pointerIndex) - centerX;
        deltaY = event.getY(pointerIndex) - centerY;
    }

    protected final double getTouchDegree() {
        double degree;

        // Offsets on one axis get fixed angles in screen coordinates, where y grows downward, so
        // straight below the center is 90; a zero offset on both axes matches no branch and goes
        // to AngleUtil.
        if (deltaX == 0 && deltaY > 0) {
            degree = 90;
        } else if (deltaX == 0 && deltaY < 0) {
            degree = 270;
        } else if (deltaX > 0 && deltaY == 0) {
            degree = 0;
        } else if (deltaX < 0 && deltaY == 0) {
            degree = 180;
        } else {
            degree = AngleUtil.atan2Degrees(deltaX, deltaY);
        }

        return degree;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }
}
