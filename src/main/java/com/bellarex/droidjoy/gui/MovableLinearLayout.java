/*
 * Exposes translation as a fraction of the layout's own width or height, so a value of 1 shifts it
 * by one full width or height in that direction.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout capable of moving getX/Y fraction of the width/height
 */
public class MovableLinearLayout extends LinearLayout {
    public MovableLinearLayout(Context context) {
        super(context);
    }

    public MovableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        final int width = this.getWidth();
        // Before layout the width is 0, so this returns 0 instead of dividing by zero.
        return (width == 0) ? 0 : this.getTranslationX() / width;
    }

    public float getYFraction() {
        final int height = this.getHeight();
        return (height == 0) ? 0 : this.getTranslationY() / height;
    }

    public void setXFraction(float xFraction) {
        // A width of 400 and a fraction of 0.5 give translationX 200, which getXFraction reads
        // back as 0.5; with a width of 0 the shift is 0.
        setTranslationX(this.getWidth() * xFraction);
    }

    public void setYFraction(float yFraction) {
        setTranslationY(this.getHeight() * yFraction);
    }
}
