package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.helper.ViewUtil;

/**
 * Variant with handles centred on the left and right edges. It changes only the width.
 */
public class CenterResizeLayout extends ResizeHandleLayout {

    public CenterResizeLayout(Context context, GamepadComponent component, int width, int height) {
        super(context, component, width, height);
    }

    @Override
    protected RelativeLayout.LayoutParams createHandleParams(ResizeAnchor position) {
        RelativeLayout.LayoutParams layoutParams;
        int size = ViewUtil.dpToPx(getContext(), 50);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        switch (position) {
            case CENTER_LEFT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case CENTER_RIGHT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            // Corner anchors get no handle in this layout.
            default:
                layoutParams = null;
                break;
        }
        return layoutParams;
    }

    @Override
    protected void resizeHandle(RelativeLayout.LayoutParams params, ResizeAnchor resizeAnchor) {
        Rect viewRect = ViewUtil.getViewRect(this);
        switch (resizeAnchor) {
            case CENTER_LEFT:
                resizeCenterLeft(params, viewRect);
                break;
            case CENTER_RIGHT:
                resizeCenterRight(params, viewRect);
                break;
            // Corner anchors are ignored, so only the two edge handles resize.
            default:
                break;
        }
    }

    /**
     * Customize the changes to a center left anchor resize.
     *
     * @param params layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeCenterLeft(RelativeLayout.LayoutParams params, Rect parentBounds) {

        // Only the width is clamped, because applyResizedSize here leaves the height alone.
        params.width = clampWidth(params.width);

        int wDiff = parentBounds.right - params.width;

        //  Too wide, limit it to the space left of the right edge
        if (wDiff < 0) {
            // The new width is the full distance from x = 0 to the right edge. For example, right
            // 300 with a requested 350 gives width 300 and a left margin of 0.
            int minWh = parentBounds.right;
            int newLeft = parentBounds.right - minWh;
            params.width = minWh;
            // The top margin is set from the view's current top.
            params.setMargins(newLeft, parentBounds.top, 0, 0);

        } else {
            params.leftMargin = alignRightMargin(params.width, params.leftMargin);
        }
        setResizeLayoutParams(params);
    }

    /**
     * Customize the changes to a center right anchor resize.
     *
     * @param params       layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeCenterRight(RelativeLayout.LayoutParams params, Rect parentBounds) {

        params.width = clampWidth(params.width);

        int newRight = parentBounds.left + params.width;

        //  Too wide, limit it to the screen width
        if (newRight > screenWidth) {
            // The left edge is the fixed side, so only the width is reduced. For example, left 500
            // and screenWidth 800 caps the width at 300.
            int minWh = screenWidth - parentBounds.left;
            params.width = minWh;
        }
        setResizeLayoutParams(params);
    }

    @Override
    protected void moveHandle(ResizeAnchor resizeAnchor, int deltaXY) {
        if (resizeAnchor == ResizeAnchor.CENTER_LEFT) {
            // Negated like the left corners, so dragging left widens the view.
            moveCenterLeft(-deltaXY);
        } else if (resizeAnchor == ResizeAnchor.CENTER_RIGHT) {
            moveCenterRight(deltaXY);
        }
    }

    /**
     * Move the left edge by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveCenterLeft(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        // Moving the left margin by the growth keeps the right edge fixed.
        layoutParams = applyTranslatedMargins(-deltaX, 0, layoutParams);
        resizeHandle(layoutParams, ResizeAnchor.CENTER_LEFT);
    }


    /**
     * Move the right edge by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveCenterRight(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        resizeHandle(layoutParams, ResizeAnchor.CENTER_RIGHT);
    }

    @Override
    protected RelativeLayout.LayoutParams applyResizedSize(int deltaXY,
                                                           RelativeLayout.LayoutParams params) {
        // The height stays whatever the layout params already hold. Only the width follows the
        // drag.
        params.width = bounds.width + deltaXY;
        return params;
    }
}
