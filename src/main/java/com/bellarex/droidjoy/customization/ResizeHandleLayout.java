package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.enumeration.DragMode;
import com.bellarex.droidjoy.helper.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame around a gamepad component with drag handles that resize it. Only horizontal finger
 * movement drives a resize, and the same pixel delta is added to width and height.
 */
public class ResizeHandleLayout extends BaseComponentView {

    /**
     * Handle views in creation order. addView keeps every handle above any other child.
     */
    protected List<ImageView> resizeHandles = new ArrayList<>();

    /**
     * Handle being dragged, or null when no resize is in progress. Only this handle reacts to move
     * and up events.
     */
    protected View activeHandle = null;

    /**
     * All anchors; a handle is created for each anchor that gets layout params.
     */
    protected final ResizeAnchor[] handleTypes = ResizeAnchor.values();

    public ResizeHandleLayout(Context context, GamepadComponent component, int width, int height) {
        super(context, component, width, height);
        // Runs inside the superclass constructor, so subclass overrides of createHandleParams must
        // not rely on fields of their own subclass.
        initHandles();
    }

    /**
     * Anchors without a case here fall back to the placeholder drawable.
     */
    private int getHandleDrawable(ResizeAnchor position) {
        int imageResId = R.drawable.resize_handle_no_image;
        switch (position) {
            case TOP_LEFT:
                imageResId = R.drawable.resize_handle_top_left;
                break;
            case TOP_RIGHT:
                imageResId = R.drawable.resize_handle_top_right;
                break;
            case BOTTOM_LEFT:
                imageResId = R.drawable.resize_handle_bottom_left;
                break;
            case BOTTOM_RIGHT:
                imageResId = R.drawable.resize_handle_bottom_right;
                break;
            case CENTER_LEFT:
                imageResId = R.drawable.resize_handle_center_left;
                break;
            case CENTER_RIGHT:
                imageResId = R.drawable.resize_handle_center_right;
                break;
        }
        return imageResId;
    }

    private void clearActiveResizeHandle() {
        // Ends the current drag so the next ACTION_DOWN on any handle can start a new one.
        activeHandle = null;
    }

    /**
     * Create and add the handle views.
     *
     */
    private void initHandles() {
        createHandles();
    }

    /**
     * One handle per anchor whose createHandleParams result is non-null. The base class gives the
     * four corners.
     */
    private void createHandles() {
        for (ResizeAnchor anchor : handleTypes) {
            RelativeLayout.LayoutParams handleParams = createHandleParams(anchor);
            int drawableId = getHandleDrawable(anchor);
            if (handleParams != null) {
                ImageView imageView = createHandleView(handleParams, drawableId);
                // Handles stay hidden until setEditStatus(true) shows them.
                imageView.setVisibility(View.INVISIBLE);
                attachTouchListener(imageView, anchor);
                // Added to the list before addView, so the bring-to-front loop in addView already
                // covers this handle.
                resizeHandles.add(imageView);
                addView(imageView);
            }
        }
    }

    private ImageView createHandleView(RelativeLayout.LayoutParams params, int drawableId) {
        ImageView iv = new ImageView(getContext());
        iv.setLayoutParams(params);
        iv.setBackgroundResource(drawableId);

        return iv;
    }

    /**
     * Attach the onTouch listener to the view and perform resizing on move
     *
     * @param imageView the view to attach the listener to
     * @param anchor    the ResizeAnchor that the view represents.
     */
    private void attachTouchListener(ImageView imageView, final ResizeAnchor anchor) {

        imageView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean returnValue = false;
                //  Which motionEvent is active?
                switch (motionEvent.getAction()) {
                    // Returning true on down is what makes the framework deliver the later move
                    // and up events to this handle.
                    case MotionEvent.ACTION_DOWN:
                        //  Action down, but no active handle yet?
                        if (activeHandle == null) {
                            //  Prepare to resize the component
                            saveStartBounds(motionEvent);
                            setCurrentActiveResizeHandle(view);
                            notifyResizeStart();
                            returnValue = true;
                        }
                        break;
                    // Falls through, so a plain up, a pointer up and a cancel end the resize the
                    // same way.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_POINTER_UP:

                    case MotionEvent.ACTION_CANCEL:
                        //  Stop resizing the component, unless this was triggered by a view
                        //  other than the active handle
                        if (activeHandle == view) {
                            clearStartBounds();
                        } else {
                            // Up events from handles other than the active one leave the drag
                            // running and are not consumed.
                            break;
                        }
                        clearActiveResizeHandle();
                        notifyResizeEnd();
                        returnValue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //  Only respond to the active handle.
                        if (bounds != null && activeHandle == view) {
                            // Measured against the bounds saved at touch-down, not the previous
                            // move. Every move recomputes size and margins from the start state,
                            // so rounding does not pile up.
                            int relativeMovement = (int) (motionEvent.getRawX() - bounds.touchX);
                            //  Snap to the grid
                            if (dragMode == DragMode.GRID_MODE) {
                                // Grid mode rounds to the nearest cell. With gridCellSize 20, a
                                // movement of 37 becomes round(1.85) * 20 = 40, and -9 becomes 0.
                                relativeMovement =
                                    Math.round((float) relativeMovement / gridCellSize) * gridCellSize;
                            }
                            //  Resize from the dragged anchor
                            moveHandle(anchor,
                                relativeMovement);
                            notifyResizeProgress();
                            returnValue = true;
                        }
                        break;
                }
                return returnValue;
            }
        });
    }

    private void setCurrentActiveResizeHandle(View handle) {
        activeHandle = handle;
    }

    /**
     * Snapshot taken at touch-down. applyResizedSize and applyTranslatedMargins read it on every
     * move.
     */
    private void saveStartBounds(MotionEvent motionEvent) {
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) getLayoutParams();
        int xStart = (int) motionEvent.getRawX();
        int yStart = (int) motionEvent.getRawY();
        int width = getWidth();
        int height = getHeight();

        // Start margins. Anchors on the top or left edge offset these to keep the opposite corner
        // fixed.
        int leftMargin = layoutParams.leftMargin;
        int topMargin = layoutParams.topMargin;

        bounds = new Bounds(xStart, yStart, width, height, leftMargin, topMargin);
    }

    private void clearStartBounds() {
        bounds = null;
    }

    /**
     * Listeners are called in list order.
     */
    private void notifyResizeStart() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResizeStart(this);
        }
    }

    private void notifyResizeProgress() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResize(this);
        }
    }

    private void notifyResizeEnd() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResizeEnd(this);
        }
    }


    /**
     * Create the RelativeLayout.LayoutParams depending on the ResizeAnchor
     *
     * @param anchor ResizeAnchor describing which corner is intended
     * @return Constructed params based on position
     */
    protected RelativeLayout.LayoutParams createHandleParams(ResizeAnchor anchor) {
        // Every handle is a 50 dp square pinned to one corner of this layout.
        int size = ViewUtil.dpToPx(getContext(), 50);
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(size, size);
        switch (anchor) {
            case TOP_LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;

            case TOP_RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;

            case BOTTOM_LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;

            case BOTTOM_RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            // Null means this layout gets no handle for the anchor.
            default:
                params = null;
                break;
        }
        return params;
    }


    /**
     * Attach a child to this view
     *
     * @param view The view to attach
     */
    @Override
    public void attachContent(View view) {
        addView(view);
    }


    /**
     * Resize for the given anchor
     *
     * @param params       params to resize
     * @param resizeAnchor anchor that this corresponds to
     */
    protected void resizeHandle(RelativeLayout.LayoutParams params, ResizeAnchor resizeAnchor) {
        Rect viewRect = ViewUtil.getViewRect(this);
        switch (resizeAnchor) {
            case TOP_LEFT:
                resizeTopLeft(params, viewRect);
                break;
            case TOP_RIGHT:
                resizeTopRight(params, viewRect);
                break;
            case BOTTOM_LEFT:
                resizeBottomLeft(params, viewRect);
                break;
            case BOTTOM_RIGHT:
                resizeBottomRight(params, viewRect);
                break;
        }
    }

    /**
     * Left-side anchors negate the delta, so dragging left (negative x) enlarges the view. For
     * example, TOP_LEFT dragged 30 px left gives -30, which becomes +30: the view grows 30 px and
     * its margins move 30 px up and left.
     */
    protected void moveHandle(ResizeAnchor resizeAnchor, int deltaXY) {
        if (resizeAnchor == ResizeAnchor.TOP_LEFT) {
            moveTopLeft(-deltaXY);
        } else if (resizeAnchor == ResizeAnchor.TOP_RIGHT) {
            moveTopRight(deltaXY);
        } else if (resizeAnchor == ResizeAnchor.BOTTOM_RIGHT) {
            moveBottomRight(deltaXY);
        } else if (resizeAnchor == ResizeAnchor.BOTTOM_LEFT) {
            moveBottomLeft(-deltaXY);
        }
    }

    /**
     * Customize the changes to a top left anchor resize.
     *
     * @param params       layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeTopLeft(RelativeLayout.LayoutParams params, Rect parentBounds) {

        // Clamp first, so the fit check below tests the size that will actually be applied.
        params.width = clampWidth(params.width);
        params.height = clampHeight(params.height);

        // Negative means the new top or left edge would go past 0 while the bottom-right corner
        // stays where it is.
        int hDiff = parentBounds.bottom - params.height;
        int wDiff = parentBounds.right - params.width;

        //  Doesn't fit, shrink to the largest square that keeps the bottom right corner
        if (hDiff < 0 || wDiff < 0) {
            // For example, with bottom 400 and right 250 the view becomes 250 x 250 with margins
            // (0, 150).
            int minWh = Math.min(parentBounds.bottom, parentBounds.right);
            int newLeft = parentBounds.right - minWh;
            int newTop = parentBounds.bottom - minWh;
            params.width = minWh;
            params.height = minWh;
            // setMargins also resets the right and bottom margins to 0.
            params.setMargins(newLeft, newTop, 0, 0);
        } else {
            // When the size hit a clamp limit, the margin is recomputed from the current edges so
            // the clamp does not shift the fixed corner.
            params.topMargin = alignBottomMargin(params.height, params.topMargin);
            params.leftMargin = alignRightMargin(params.width, params.leftMargin);
        }
        setResizeLayoutParams(params);
    }


    /**
     * Customize the changes to a top right anchor resize.
     *
     * @param params       layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeTopRight(RelativeLayout.LayoutParams params, Rect parentBounds) {

        params.width = clampWidth(params.width);
        params.height = clampHeight(params.height);

        int hDiff = parentBounds.bottom - params.height;
        int newRight = parentBounds.left + params.width;

        //  Doesn't fit, shrink to the largest square that keeps the bottom left corner
        if (hDiff < 0 || newRight > screenWidth) {
            int minWh = Math.min(parentBounds.bottom, screenWidth - parentBounds.left);
            int newTop = parentBounds.bottom - minWh;
            params.width = minWh;
            params.height = minWh;
            // The left margin is unchanged because the left edge is the fixed side for this
            // anchor.
            params.setMargins(params.leftMargin, newTop, 0, 0);
        } else {
            params.topMargin = alignBottomMargin(params.height, params.topMargin);
        }
        setResizeLayoutParams(params);
    }


    /**
     * Customize the changes to a bottom left anchor resize.
     *
     * @param params       layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeBottomLeft(RelativeLayout.LayoutParams params, Rect parentBounds) {
        params.width = clampWidth(params.width);
        params.height = clampHeight(params.height);

        int newBottom = parentBounds.top + params.height;
        int wDiff = parentBounds.right - params.width;

        //  Doesn't fit, shrink to the largest square that keeps the top right corner
        if (newBottom > screenHeight || wDiff < 0) {
            // Only the left margin moves, so the top-right corner stays fixed.
            int minWh = Math.min(screenHeight - parentBounds.top, parentBounds.right);
            int newLeft = parentBounds.right - minWh;
            params.width = minWh;
            params.height = minWh;
            params.setMargins(newLeft, params.topMargin, 0, 0);
        } else {
            params.leftMargin = alignRightMargin(params.width, params.leftMargin);
        }
        setResizeLayoutParams(params);
    }


    /**
     * Customize the changes to a bottom right anchor resize.
     *
     * @param params       layout params to modify
     * @param parentBounds current bounds of this view
     */
    private void resizeBottomRight(RelativeLayout.LayoutParams params, Rect parentBounds) {
        params.width = clampWidth(params.width);
        params.height = clampHeight(params.height);
        int newBottom = parentBounds.top + params.height;
        int newRight = parentBounds.left + params.width;
        //  Too big, make it the largest square that fits on the screen
        if (newBottom > screenHeight || newRight > screenWidth) {
            // The top-left corner never moves for this anchor, so only the size is capped, to the
            // space right of and below it.
            int minWh = Math.min(screenHeight - parentBounds.top, screenWidth - parentBounds.left);
            params.width = minWh;
            params.height = minWh;
        }
        setResizeLayoutParams(params);
    }


    /**
     * Return the background color for the current overlap and edit state
     *
     * @return the color, or 0 when neither overlapping nor in edit mode
     */
    private int getHandleBackgroundColor(boolean overlapping) {
        // Overlap red takes priority over the selected blue.
        int backgroundColor = 0;
        if (overlapping) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.colorRed60);
        } else if (selected) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.colorDarkBlue60);
        }
        return backgroundColor;
    }

    /**
     * Clamp the width between the component's minimum and maximum width.
     *
     * @return The clamped width
     */
    protected int clampWidth(int width) {
        // Max is applied before min, so if the min exceeds the max the min wins.
        int returnVal = width;
        if (returnVal > getMaxComponentWidth()) {
            returnVal = getMaxComponentWidth();
        }

        if (returnVal < getMinComponentWidth()) {
            returnVal = getMinComponentWidth();
        }

        return returnVal;
    }


    /**
     * Clamp the height between the component's minimum and maximum height.
     *
     * @return The clamped height
     */
    protected int clampHeight(int height) {

        int returnVal = height;
        if (returnVal > getMaxComponentHeight()) {
            returnVal = getMaxComponentHeight();
        }

        if (returnVal < getMinComponentHeight()) {
            returnVal = getMinComponentHeight();
        }

        return returnVal;
    }


    /**
     * Given a view's height and a margin, compute if the margin should change
     *
     * @return The new top margin value
     */
    protected int alignBottomMargin(int height, int topMargin) {

        int returnVal = topMargin;
        //  A clamped height keeps the bottom edge of the view in place.
        if (height == getMaxComponentHeight() ||
            height == getMinComponentHeight()) {
            returnVal = ViewUtil.getViewRect(this).bottom - height;
        }
        return returnVal;
    }


    /**
     * Given a view's width and a margin, compute if the margin should change
     *
     * @return The new left margin value
     */
    protected int alignRightMargin(int width, int leftMargin) {

        int returnVal = leftMargin;
        //  A clamped width keeps the right edge of the view in place.
        if (width == getMaxComponentWidth() ||
            width == getMinComponentWidth()) {
            returnVal = ViewUtil.getViewRect(this).right - width;
        }
        return returnVal;
    }


    /**
     * Set the margins to the margins at the start of the resize, offset by (deltaX, deltaY).
     *
     * @param deltaX change in the X axis
     * @param deltaY change in the Y axis
     * @return The params edited
     */
    protected RelativeLayout.LayoutParams applyTranslatedMargins(int deltaX, int deltaY,
                                                                 RelativeLayout.LayoutParams params) {
        // Always offsets the margins saved at touch-down. bounds must be non-null, which the move
        // handler checks before resizing.
        int newLeftMargin = bounds.leftMargin + deltaX;
        int newTopMargin = bounds.topMargin + deltaY;
        params.setMargins(newLeftMargin, newTopMargin, 0, 0);

        return params;
    }


    /**
     * Edit the params with delta adjust the size
     *
     * @param deltaXY amount to scale up or down by
     * @param params  LayoutParams to edit
     * @return The edited params
     */
    protected RelativeLayout.LayoutParams applyResizedSize(int deltaXY,
                                                           RelativeLayout.LayoutParams params) {
        // The same delta goes to both sides, so the width minus height difference stays constant.
        // For example, 100 x 80 plus 20 gives 120 x 100.
        params.width = bounds.width + deltaXY;
        params.height = bounds.height + deltaXY;

        return params;
    }


    /**
     * Move the top left corner by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveTopLeft(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        // Shifting the left and top by the growth keeps the bottom-right corner in place.
        layoutParams = applyTranslatedMargins(-deltaX, -deltaX, layoutParams);
        resizeHandle(layoutParams, ResizeAnchor.TOP_LEFT);
    }


    /**
     * Move the top right corner by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveTopRight(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        // Only the top shifts, keeping the bottom-left corner.
        layoutParams = applyTranslatedMargins(0, -deltaX, layoutParams);
        resizeHandle(layoutParams, ResizeAnchor.TOP_RIGHT);
    }


    /**
     * Move the bottom right corner by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveBottomRight(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        // No margin change, so the top-left corner stays put.
        resizeHandle(layoutParams, ResizeAnchor.BOTTOM_RIGHT);
    }


    /**
     * Move the bottom left corner by the change in X
     *
     * @param deltaX The change in the x-axis
     */
    private void moveBottomLeft(int deltaX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams = applyResizedSize(deltaX, layoutParams);
        // Only the left shifts, keeping the top-right corner.
        layoutParams = applyTranslatedMargins(-deltaX, 0, layoutParams);
        resizeHandle(layoutParams, ResizeAnchor.BOTTOM_LEFT);
    }

    /**
     * Return whether a resize handle is currently being dragged.
     *
     * @return whether a handle of this view is active
     */
    @Override
    public boolean isEditing() {
        // True only between a handle's down event and its matching up or cancel event.
        return activeHandle != null;
    }

    /**
     * Keep the handles on top
     *
     * @param child View to add
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        // Content attached later through attachContent must not cover the handles.
        for (ImageView imageView : resizeHandles) {
            imageView.bringToFront();
        }
    }

    @Override
    public void setOverlapping(boolean isOverlapping) {
        setBackgroundColor(getHandleBackgroundColor(isOverlapping));
    }

    @Override
    public void setEditStatus(boolean editStatus) {
        this.selected = editStatus;
        for(ImageView view : resizeHandles) {
            view.setVisibility((selected) ? View.VISIBLE : View.INVISIBLE);
        }
        // Passes false, so entering or leaving edit mode also clears any overlap colour.
        setBackgroundColor(getHandleBackgroundColor(false));
    }

    @Override
    public int getBottomOfView() {
        return getBottom();
    }

    @Override
    public int getLeftOfView() {
        return getLeft();
    }

    @Override
    public int getRightOfView() {
        return getRight();
    }

    @Override
    public int getTopOfView() {
        return getTop();
    }
}
