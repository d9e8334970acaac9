/*
 * Provides the shared base for a gamepad component placed on an edit surface: it stores the
 * component model, the size the view was created with, the display size and the current drag
 * settings. Minimum and maximum sizes are derived from that creation size and the model's scale
 * limits. Bounds can be read in container coordinates or in screen coordinates. Resize listeners
 * are kept here, and subclasses route new layout params through setResizeLayoutParams so they can
 * adjust inner views before the container applies them.
 */
package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.enumeration.DragMode;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.helper.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComponentView extends RelativeLayout implements
        DragSurfaceLayout.BoundedView, DragSurfaceLayout.EditableComponent {

    /**
     * Six grab points for a resize: the four corners plus the middle of the left and right sides.
     */
    protected enum ResizeAnchor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT
    }

    public interface ComponentListener {
        void onResizeStart(BaseComponentView view);
        void onResize(BaseComponentView view);
        void onResizeEnd(BaseComponentView view);
    }

    /**
     * Groups a touch position with a view's width, height and left and top margins, so one object
     * can hold the geometry at a single moment.
     */
    protected class Bounds {
        public int touchX;
        public int touchY;
        public int width;
        public int height;
        public int leftMargin;
        public int topMargin;

        public Bounds(int touchX, int touchY, int width, int height, int leftMargin, int topMargin) {
            this.touchX = touchX;
            this.touchY = touchY;
            this.width = width;
            this.height = height;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
        }
    }

    /**
     * Registration order is kept, and addListener drops duplicates.
     */
    protected List<ComponentListener> listeners = new ArrayList<>();
    protected DragMode dragMode = DragMode.FREE_MODE;
    protected Bounds bounds;
    /**
     * Read once from ViewUtil.getDisplaySize in the constructor and not refreshed anywhere in this
     * class.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * The size given at construction, which is the base for getInitialSize and for every min and
     * max size limit.
     */
    protected int initialWidth;
    protected int initialHeight;
    protected boolean selected;
    /**
     * Starts at 120 and is replaced through setGridCellSize.
     */
    protected int gridCellSize = 120;
    /**
     * Provides the component type and the min and max scale factors.
     */
    protected GamepadComponent component;

    public BaseComponentView(Context context, GamepadComponent component, int width, int height) {
        super(context);
        initScreenSize();
        initialWidth = width;
        initialHeight = height;
        this.component = component;
    }

    private void initScreenSize() {
        Point displaySize = ViewUtil.getDisplaySize(getContext());
        screenWidth = displaySize.x;
        screenHeight = displaySize.y;
    }

    // bounds from the layout margins inside the container, or from the position on screen
    @Override
    public Rect getBounds(boolean checkContainerBounds) {
        int top, bottom, left, right;
        Rect bounds;

        if(checkContainerBounds) {
            // LayoutParams here is RelativeLayout.LayoutParams, so the parent must supply that
            // type. Width and height must also be pixel sizes rather than MATCH_PARENT or
            // WRAP_CONTENT, or the rectangle comes out wrong.
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            left = layoutParams.leftMargin;
            top = layoutParams.topMargin;
            right = layoutParams.leftMargin + layoutParams.width;
            bottom = layoutParams.topMargin + layoutParams.height;
            bounds = new Rect(left, top, right, bottom);
        } else {
            int[] coordinates = new int[2];
            // Absolute coordinates combined with the size from the last layout pass; before the
            // first layout the width and height are 0.
            getLocationOnScreen(coordinates);
            left = coordinates[0];
            top = coordinates[1];
            right = coordinates[0] + getWidth();
            bottom = coordinates[1] + getHeight();
            bounds = new Rect(left, top, right, bottom);
        }

        return bounds;
    }
    
    public abstract void attachContent(View component);

    public void addListener(ComponentListener listener) {
        // contains compares with equals, so a listener registered twice is still called only once.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public GamepadComponentType getComponentType() {
        return component.getType();
    }

    @Override
    public Point getInitialSize() {
       return new Point(initialWidth, initialHeight);
    }

    /**
     * The component's maxScale scales the maximum size and its minScale the minimum size. For
     * example, an initial height of 200 and a maxScale of 1.5 give a maximum of 300. The cast truncates
     * toward zero.
     */
    protected int getMaxComponentHeight() {
        return (int) (initialHeight * component.getMaxScale());
    }

    protected int getMaxComponentWidth() {
        return (int) (initialWidth * component.getMaxScale());
    }

    protected int getMinComponentHeight() {
        return (int) (initialHeight * component.getMinScale());
    }

    /**
     * The minimum scale works the same way: a width of 150 with minScale 0.33 gives 49.5, which
     * truncates to 49.
     */
    protected int getMinComponentWidth() {
        return (int) (initialWidth * component.getMinScale());
    }

    @Override
    public void setDragMode(DragMode mode) {
        dragMode = mode;
    }

    @Override
    public void setGridCellSize(int gridCellSize) {
        this.gridCellSize = gridCellSize;
    }

    /**
     * Hook that subclasses override so they can resize inner views before the params are applied
     * to this view.
     */
    protected void setResizeLayoutParams(LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
    }
}
