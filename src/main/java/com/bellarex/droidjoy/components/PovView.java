/*
 * Draws a directional pad image and turns touches into a single current direction, reporting only
 * changes and releases to a listener. onLayout sizes a square view and derives the center, zone
 * half size and dead zone. The one-shot layout listener then builds a zone rectangle per
 * direction, plus the source rectangles that onDraw uses. A touch resolves to a direction either
 * by its angle from the center or by which zone rectangle contains it. The current direction then
 * picks which glow bitmap, if any, is drawn under the pad image.
 */
package com.bellarex.droidjoy.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.util.AngleMath;
import com.bellarex.droidjoy.enumeration.PovDirection;
import com.bellarex.droidjoy.listener.PovListener;

import java.util.HashMap;
import java.util.Map;

public class PovView extends View {

    /**
     * Pad image, drawn last so that it covers the glow.
     */
    private Bitmap digitalBitmap;
    private Paint paint;
    private Rect digitalSrc;
    private Rect digitalDst;

    /**
     * Read when the layout listener builds zones and when touches are resolved; setModes changes
     * them.
     */
    private boolean diagonalsEnabled = false;
    private boolean angleMode = true;

    private Rect verticalGlowSrc;
    private Rect horizontalGlowSrc;

    /**
     * Glow bitmaps exist only for the four straight directions, so diagonals and NOTHING draw no
     * glow. The zone map is filled by the layout listener and holds four or eight entries.
     */
    private Map<PovDirection, Bitmap> glowBitmaps = new HashMap<>();
    private PovDirection currentDirection = PovDirection.NOTHING;
    private Map<PovDirection, Rect> glowRects = new HashMap<>();

    /**
     * Set in onLayout. The layout listener also widens zoneHalfSize by 5 when diagonals are off.
     */
    private int center;
    private int zoneHalfSize;
    private int deadZone = 0;

    private boolean yAxisInverted;

    /**
     * Touch offset from the center; Y is negated unless the axis is inverted.
     */
    private float touchX;
    private float touchY;
    private int touchDegree;

    private int viewWidth;
    private int viewHeight;

    private PovListener povListener;

    public PovView(Context context) {
        super(context);
        setup(null);
    }

    public PovView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public PovView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    /**
     * The listener and the redraw fire only on a real change, so repeated moves inside one zone
     * report once.
     */
    private void setDirection(PovDirection direction) {
        if (this.currentDirection != direction) {
            this.currentDirection = direction;
            notifyDirection(direction);
            invalidate();
        }
    }

    /**
     * Release is reported only if a direction was set, so repeated touches in the dead zone stay
     * silent.
     */
    private void clearDirection() {
        if (currentDirection != PovDirection.NOTHING) {
            currentDirection = PovDirection.NOTHING;
            notifyRelease();
            invalidate();
        }
    }

    private void notifyDirection(PovDirection direction) {
        if (povListener != null) {
            povListener.onPovDirectionChanged(direction);
        }
    }

    private void notifyRelease() {
        if (povListener != null) {
            povListener.onPovReleased();
        }
    }

    /**
     * Points on an axis map straight to 0, 90, 180 or 270, and all others go to AngleMath with
     * coordinates truncated to ints. The exact center would fall into the last branch, but it
     * never reaches here because the dead zone check runs first.
     */
    private int getTouchDegree() {
        int degree = 0;

        if (touchX == 0 && touchY > 0) {
            degree = 90;
        } else if (touchX == 0 && touchY < 0) {
            degree = 270;
        } else if (touchX > 0 && touchY == 0) {
            degree = 0;
        } else if (touchX < 0 && touchY == 0) {
            degree = 180;
        } else {
            degree = (int) AngleMath.calculateDegree((int)touchX, (int)touchY);
        }

        return degree;
    }

    /**
     * Built-in drawables load first. XML resource ids that are set replace them when attrs is given.
     */
    private void setDefaultValues(AttributeSet attrs) {
        digitalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.digital);
        glowBitmaps.put(PovDirection.UP, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_top));
        glowBitmaps.put(PovDirection.RIGHT, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_right));
        glowBitmaps.put(PovDirection.DOWN, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_bottom));
        glowBitmaps.put(PovDirection.LEFT, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_left));

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The built-in default keeps Y negated. When attrs is given, the XML flag defaults to true
        // instead, which leaves Y as the screen reports it.
        setYAxisInverted(false);

        if (attrs != null) {
            final int digitalAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "digitalDrawableResourceId", 0);

            final int glowTopAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "glowTopDrawableResourceId", 0);

            final int glowRightAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "glowRightDrawableResourceId", 0);

            final int glowBottomAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "glowBottomDrawableResourceId", 0);

            final int glowLeftAttr = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                    "glowLeftDrawableResourceId", 0);

            final boolean isAxisInverted = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                    "axisInverted", true);

            if (digitalAttr != 0) digitalBitmap = BitmapFactory.decodeResource(getResources(), digitalAttr);
            if (glowTopAttr != 0) glowBitmaps.put(PovDirection.UP, BitmapFactory.decodeResource(getResources(), glowTopAttr));
            if (glowRightAttr != 0) glowBitmaps.put(PovDirection.RIGHT, BitmapFactory.decodeResource(getResources(), glowRightAttr));
            if (glowBottomAttr != 0) glowBitmaps.put(PovDirection.DOWN, BitmapFactory.decodeResource(getResources(), glowBottomAttr));
            if (glowLeftAttr != 0) glowBitmaps.put(PovDirection.LEFT, BitmapFactory.decodeResource(getResources(), glowLeftAttr));

            setYAxisInverted(isAxisInverted);

        }
    }

    /**
     * Offsets are taken from center on both axes because the view is square. With center 100 and a
     * touch at (100, 40), touchY is -60, which becomes 60 when the axis is not inverted.
     */
    private void setTouchCoordinates(MotionEvent event) {
        touchX = (event.getX() - center);
        touchY = (event.getY() - center);

        if (!yAxisInverted) {
            touchY *= -1;
        }
    }

    // region Public methods
    public void refresh() {
        // Requests layout so that onLayout resets the sizes before the listener rebuilds the
        // zones.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        requestLayout();
        invalidate();
    }

    public void setup(AttributeSet attrs) {
        // The listener is added before the bitmaps load, but it runs only after layout, when they
        // exist.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setDefaultValues(attrs);
    }

    public void setPovListener(PovListener listener) {
        this.povListener = listener;
    }

    /**
     * This does not rebuild glowRects. The new modes affect zones only after the layout pass that
     * refresh requests.
     */
    public void setModes(boolean diagonalsEnabled, boolean angleMode) {
        this.diagonalsEnabled = diagonalsEnabled;
        this.angleMode = angleMode;
    }
    // endregion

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

            // Zones are rebuilt from scratch. With size 200 and diagonals on, center is 100 and
            // zoneHalfSize is 26, giving corner squares such as UP_LEFT (0, 0, 74, 74) and arms
            // such as LEFT (0, 74, 74, 126). With diagonals off the half size becomes 31 and the
            // corners belong to no zone.
            glowRects.clear();
            if (diagonalsEnabled) {
                glowRects.put(PovDirection.UP_LEFT, new Rect(0, 0, center - zoneHalfSize, center - zoneHalfSize));
                glowRects.put(PovDirection.UP_RIGHT, new Rect(center + zoneHalfSize, 0, viewWidth, center - zoneHalfSize));
                glowRects.put(PovDirection.DOWN_LEFT, new Rect(0, center + zoneHalfSize, center - zoneHalfSize, viewHeight));
                glowRects.put(PovDirection.DOWN_RIGHT, new Rect(center + zoneHalfSize, center + zoneHalfSize, viewWidth, viewHeight));
            } else {
                zoneHalfSize += 5;
            }

            glowRects.put(PovDirection.LEFT, new Rect(0, center - zoneHalfSize, center - zoneHalfSize, center + zoneHalfSize));
            glowRects.put(PovDirection.RIGHT, new Rect(center + zoneHalfSize, center - zoneHalfSize, viewWidth, center + zoneHalfSize));
            glowRects.put(PovDirection.UP, new Rect(center - zoneHalfSize, 0, center + zoneHalfSize, center - zoneHalfSize));
            glowRects.put(PovDirection.DOWN, new Rect(center - zoneHalfSize, center + zoneHalfSize, center + zoneHalfSize, viewHeight));

            // Glow sources use the UP bitmap's size for both vertical glows and the RIGHT bitmap's
            // size for both horizontal ones.
            digitalDst = new Rect(0, 0, viewWidth, viewHeight);
            digitalSrc = new Rect(0, 0, digitalBitmap.getWidth(), digitalBitmap.getHeight());
            verticalGlowSrc = new Rect(0, 0, glowBitmaps.get(PovDirection.UP).getWidth(), glowBitmaps.get(PovDirection.UP).getHeight());
            horizontalGlowSrc = new Rect(0, 0, glowBitmaps.get(PovDirection.RIGHT).getWidth(), glowBitmaps.get(PovDirection.RIGHT).getHeight());
        }
    };

    // region Overridden methods
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Diagonal directions have a zone but no glow bitmap, and NOTHING has neither, so neither
        // draws a glow.
        Rect glowDst = glowRects.get(currentDirection);
        Bitmap glowBitmap = glowBitmaps.get(currentDirection);

        if (glowDst !=null && glowBitmap != null) {
            if (currentDirection == PovDirection.UP || currentDirection == PovDirection.DOWN) {
                canvas.drawBitmap(glowBitmap, verticalGlowSrc, glowDst, paint);
            } else {
                canvas.drawBitmap(glowBitmap, horizontalGlowSrc, glowDst, paint);
            }
        }

        if (digitalSrc != null && digitalDst != null) {
            canvas.drawBitmap(digitalBitmap, digitalSrc, digitalDst, paint);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The square's side comes from the smaller dimension. deadZone truncates before
        // multiplying, so size 250 gives (int)2.5 * 10 = 20, not 25. zoneHalfSize for size 200 is
        // 26.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        viewWidth = size;
        viewHeight = size;

        center = size / 2;
        zoneHalfSize = (int) ((viewHeight / 100.0) * 13.0);
        deadZone = (int) (size / 100.0) * 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL clear the direction. Every other action is treated as a
        // touch position.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (currentDirection != PovDirection.NOTHING) {
                currentDirection = PovDirection.NOTHING;
                notifyRelease();
                invalidate();
            }
        } else {
            if (angleMode) {
                setTouchCoordinates(event);

                // The dead zone is a square of half side deadZone around the center; a touch
                // leaves it once either coordinate goes past deadZone.
                final boolean outsideDeadZone = (touchX < (0 - deadZone) || touchX > (0 + deadZone) ||
                        touchY < (0 - deadZone) || touchY > (0 + deadZone));

                if (outsideDeadZone) {
                    // Eight-way sectors are used only when the last zone rebuild made all eight
                    // rectangles, not directly from diagonalsEnabled. The sectors are UP_RIGHT
                    // 31–60, UP 61–120, UP_LEFT 121–150, LEFT 151–210, DOWN_LEFT 211–240, DOWN
                    // 241–300, DOWN_RIGHT 301–330, and RIGHT for the rest; for example, 45 gives
                    // UP_RIGHT and 15 gives RIGHT.
                    if (glowRects.size() == 8) {
                        touchDegree = getTouchDegree();

                        if (touchDegree > 30 && touchDegree <= 60) {
                            setDirection(PovDirection.UP_RIGHT);
                        } else if (touchDegree > 60 && touchDegree <= 120) {
                            setDirection(PovDirection.UP);
                        } else if (touchDegree > 120 && touchDegree <= 150) {
                            setDirection(PovDirection.UP_LEFT);
                        } else if (touchDegree > 150 && touchDegree <= 210) {
                            setDirection(PovDirection.LEFT);
                        } else if (touchDegree > 210 && touchDegree <= 240) {
                            setDirection(PovDirection.DOWN_LEFT);
                        } else if (touchDegree > 240 && touchDegree <= 300) {
                            setDirection(PovDirection.DOWN);
                        } else if (touchDegree > 300 && touchDegree <= 330) {
                            setDirection(PovDirection.DOWN_RIGHT);
                        } else {
                            setDirection(PovDirection.RIGHT);
                        }
                    } else {
                        touchDegree = getTouchDegree();

                        // Four-way sectors: UP 46–135, LEFT 136–225, DOWN 226–315, RIGHT the rest.
                        if (touchDegree > 45 && touchDegree <= 135) {
                            setDirection(PovDirection.UP);
                        } else if (touchDegree > 225 && touchDegree <= 315) {
                            setDirection(PovDirection.DOWN);
                        } else if (touchDegree > 135 && touchDegree <= 225) {
                            setDirection(PovDirection.LEFT);
                        } else {
                            setDirection(PovDirection.RIGHT);
                        }
                    }
                } else {
                    clearDirection();
                }
            } else {
                // Rectangle mode tests raw view coordinates, so the Y flag does not apply. The
                // center square between the arms lies in no zone and clears the direction.
                boolean zoneFound = false;

                for (Map.Entry<PovDirection, Rect> entry : glowRects.entrySet()) {
                    PovDirection key = entry.getKey();
                    Rect rect = entry.getValue();

                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        zoneFound = true;
                        setDirection(key);
                    }
                }

                if (!zoneFound) {
                    clearDirection();
                }
            }
        }

        // Always claims the event, so later moves and the release keep arriving.
        return true;
    }

    /**
     * Takes effect on the next touch in angle mode; zones and glows are unaffected.
     */
    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }
    // endregion
}
