package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.enumeration.DragMode;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.helper.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout whose EditableComponent children can be selected by click and dragged, optionally snapped
 * to a grid. Overlaps between BoundedView children are tracked and reported to ChangeListeners.
 */
public class DragSurfaceLayout extends RelativeLayout {
    private int gridWidth = 120;
    private int gridHeight = 120;
    /**
     * Field initializers run in order, so the cell starts at gridWidth, 120.
     */
    private int gridCellSize = gridWidth;
    private DragMode dragMode = DragMode.FREE_MODE;
    private EditableComponent currentEditedComponent = null;
    private List<ChangeListener> changeListeners = new ArrayList<>();
    private boolean isModified = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // Removed on first use, so children present after the first layout get touch listeners
            // exactly once. Views added later get them in addView.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            attachToEditableChildren();
        }

    };

    // Constructor
    public DragSurfaceLayout(Context context) {
        super(context);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public DragSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public DragSurfaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Return bounds rect of a bounded view
     * @param boundedView The view which implements needed bounds interface
     * @return Test rectangle for bounds
     */
    private Rect getBoundsOf(BoundedView boundedView) {
        return ViewUtil.getDragViewRect(boundedView);
    }

    /**
     * Update the overlap status of all bounded views against the given view
     * @param currentItem The view to check against
     */
    private void updateOverlapStatus(View currentItem) {
        boolean hasOverlap = false;

        // Check if currentItem overlaps with another item
        for (BoundedView boundedChild : getAllDragSurfaceChildrenViews()) {
            if (currentItem == boundedChild || !(boundedChild instanceof View))
                continue;

            // Check if dragging view overlaps with child view
            Rect currentViewRect = getRectFor(currentItem);
            Rect boundedChildRect = getBoundsOf(boundedChild);

            // Rect.intersect overwrites the rect it is called on, so the current view's rect is
            // rebuilt for each child.
            boolean overlaps = currentViewRect.intersect(boundedChildRect);
            boundedChild.setOverlapping(overlaps);

            // The edit bar is flagged as overlapping but never counts toward the reported overlap.
            if (boundedChild instanceof EditBar)
                continue;

            // Disjunct booleans
            hasOverlap = hasOverlap || overlaps;
        }

        // Notify all change listeners
        notifyOverlapChanged(hasOverlap);
    }

    /**
     * Set position of a view by a specified point
     *
     * @param view  The view to position
     * @param point The point used as position (center)
     */
    private void positionView(View view, Point point) {
        // The point is the desired center; half sizes turn it into a top-left corner.
        int halfHeight = (int) (view.getHeight() / 2.0f);
        int halfWidth = (int) (view.getWidth() / 2.0f);
        int maxLeft = getWidth() - (halfWidth * 2);
        int maxTop = getHeight() - (halfHeight * 2);

        // An unmeasured view has zero size and is left where it is.
        if (halfHeight == 0 || halfWidth == 0)
            return;

        // For example, point (300, 200) with a 100x60 view gives (250, 170). The result is then
        // clamped so the view stays inside this layout.
        int left = point.x - halfWidth;
        int top = point.y - halfHeight;

        // Fit view to parent bounds
        left = Math.min(Math.max(left, 0), maxLeft);
        top = Math.min(Math.max(top, 0), maxTop);

        // In grid mode we move view to a fixed grid
        if (dragMode == DragMode.GRID_MODE) {
            // Views pushed to the right or bottom limit are not snapped, so they can sit flush
            // with that edge. Otherwise the view snaps to the nearest line: left 250 with a 120
            // cell becomes 240, left 190 becomes 240.
            if (left < maxLeft)
                left = Math.round(left / (float) gridCellSize) * gridCellSize;

            if (top < maxTop)
                top = Math.round(top / (float) gridCellSize) * gridCellSize;
        }

        // Layout the view by its needed parameters
        RelativeLayout.LayoutParams params = new LayoutParams(view.getWidth(),
                view.getHeight());
        // Only left and top margins are set. The new params carry no RelativeLayout rules, so
        // position comes from the margins alone.
        params.setMargins(left, top, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Notify all listeners when overlapping
     * status changes
     * @param hasOverlap Is an overlap between some rectangles
     */
    private void notifyOverlapChanged(boolean hasOverlap) {
        for (int i = 0; i < changeListeners.size(); i++) {
            changeListeners.get(i).onOverlapChanged(hasOverlap);
        }
    }

    /**
     * Check if other editable views overlap the given view
     *
     * @param currentView The view for which the check is being done
     * @return Has any other editable an overlap with currentView
     */
    private boolean checkEditableOverlap(View currentView) {
        // Flags are only ever set to true here; updateOverlapStatus is what can clear them.
        boolean hasOverlap = false;

        for (EditableComponent editableChild : getAllEditableComponentViews()) {
            // We can't compare this item to us
            if (currentView == editableChild || !(editableChild instanceof View))
                continue;

            // Check if first item intersects
            boolean overlaps = getRectFor(currentView).intersect(getRectFor((View) editableChild));

            if (overlaps) {
                if (currentView instanceof BoundedView) {
                    ((BoundedView) currentView).setOverlapping(true);
                }

                if (editableChild instanceof BoundedView) {
                    ((BoundedView) editableChild).setOverlapping(true);
                }
            }

            hasOverlap = hasOverlap || overlaps;
        }

        return hasOverlap;
    }

    /**
     * Get a rectangle for a view depending on its type
     *
     * @param view The view for which the rectangle should be computed
     * @return A rectangle around the specified view
     */
    private Rect getRectFor(View view) {
        // A BoundedView supplies its own drag bounds; other views use their plain view rect.
        return (view instanceof BoundedView)
                ? ViewUtil.getDragViewRect((BoundedView) view)
                : ViewUtil.getViewRect(view);
    }

    /**
     * Attach click and touch listeners to a view
     *
     * @param view The view to attach to
     */
    private void attachTouchListeners(View view) {
        if (view instanceof EditableComponent) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while any editable reports that it is editing, so the
                    // current selection has to be cleared before another component can be picked.
                    if (!allComponentsIdle()) {
                        return;
                    }

                    // Brought to front so it draws above the other components.
                    v.bringToFront();

                    setEditStatusBehaviour(v);
                    setCurrentEditedComponent((EditableComponent) v);
                    updateOverlapStatus(v);
                    notifyChanged();
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                // Only moves of the selected component are handled. DOWN and UP return false, so
                // the click listener still sees the tap.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Check if we dragged the correct view
                    if (event.getAction() != MotionEvent.ACTION_MOVE
                            || currentEditedComponent != v)
                        return false;

                    // Adjust relative to this layout
                    int[] xy = new int[2];
                    int[] surfaceXY = new int[2];
                    // Event coordinates are relative to the view. Adding its screen location and
                    // taking away this layout's makes them coordinates in this layout, which
                    // positionView expects.
                    v.getLocationOnScreen(xy);
                    getLocationOnScreen(surfaceXY);
                    event.offsetLocation(xy[0] - surfaceXY[0], xy[1] - surfaceXY[1]);

                    // Position the view
                    positionView(v, new Point((int) event.getX(),
                            (int) event.getY()));

                    updateOverlapStatus(v);
                    isModified = true;
                    // Returning true consumes the move.
                    return true;
                }
            });
        }
    }

    // Clear current edited component
    private void clearCurrentEdited() {
        currentEditedComponent = null;
    }

    /**
     * Collect all bounded views of this container
     *
     * @return List of children to proceed
     */
    private List<BoundedView> getAllDragSurfaceChildrenViews() {
        List<BoundedView> children = new ArrayList<>();

        // Check for all dragSurfaces
        for (int i = 0; i < this.getChildCount(); i++) {
            View currentChild = this.getChildAt(i);

            // Check if we're a bounded view
            if (currentChild instanceof BoundedView) {
                children.add((BoundedView) currentChild);
            }
        }

        return children;
    }

    /**
     * Collect all editable component views of this container
     *
     * @return List of children to proceed
     */
    private List<EditableComponent> getAllEditableComponentViews() {
        List<EditableComponent> children = new ArrayList<>();

        // Check for all dragSurfaces
        for (int i = 0; i < this.getChildCount(); i++) {
            View currentChild = this.getChildAt(i);

            // Check if the child is editable
            if (currentChild instanceof EditableComponent) {
                children.add((EditableComponent) currentChild);
            }
        }

        return children;
    }

    /**
     * Force user to finish editing before allowing
     * all other elements to be clickable
     * @return If all editable components are idle
     */
    private boolean allComponentsIdle() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);

            if (!(child instanceof EditableComponent))
                continue;

            if (((EditableComponent) child).isEditing()) {
                return false;
            }
        }

        return true;
    }

    // Notify all change listeners when state of editables
    // changed
    private void notifyChanged() {
        for (int i = 0; i < changeListeners.size(); i++) {
            changeListeners.get(i).onChanged();
        }
    }

    /**
     * Attach to all editable children
     */
    private void attachToEditableChildren() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View currentChild = this.getChildAt(i);

            if (currentChild instanceof EditableComponent) {
                attachTouchListeners(currentChild);
            }
        }
    }

    /**
     * Set the current edited component
     *
     * @param currentEditedComponent The editable component
     */
    private void setCurrentEditedComponent(EditableComponent currentEditedComponent) {
        this.currentEditedComponent = currentEditedComponent;
    }

    /**
     * Set the editable edit status regarding a specified view.
     *
     * @param sourceView The view which edits
     */
    private void setEditStatusBehaviour(View sourceView) {
        // Exactly the source view gets true; passing null sets every editable to false.
        for (int i = 0; i < this.getChildCount(); i++) {
            View currentChild = this.getChildAt(i);

            if (currentChild instanceof EditableComponent) {
                ((EditableComponent) currentChild).setEditStatus(currentChild == sourceView);
            }
        }
    }

    /**
     * Check all current editables if something
     * overlaps
     */
    public boolean checkAllOverlaps() {
        // Every editable is compared with every other one, so each pair is checked twice. The
        // result is true when any pair intersects.
        boolean result = false;

        for (EditableComponent currentEditable : getAllEditableComponentViews()) {
            // Skip other non view instances
            if (!(currentEditable instanceof View))
                continue;

            // Check if any editable has an overlap
            boolean currentComponentHasOverlap = checkEditableOverlap((View) currentEditable);
            result = result || currentComponentHasOverlap;
        }

        return result;
    }

    /**
     * Get all editable components for profile serialization
     * @return List of serializable gamepad component
     */
    public List<ComponentPlacement> getAllGamepadComponentsForProfile() {
        List<EditableComponent> editables = getAllEditableComponentViews();
        List<ComponentPlacement> serializableComponents = new ArrayList<>();

        for (EditableComponent component : editables) {
            // Get position and dimension
            Rect bounds = component.getBounds(true);
            Point initialSize = component.getInitialSize();
            // Fetch component type that is getting serialized
            GamepadComponentType componentType = component.getComponentType();

            // Profile entries use the bounds reported with forProfile true, plus the initial size
            // and the type.
            serializableComponents.add(new ComponentPlacement(bounds.left, bounds.top,
                    bounds.width(), bounds.height(), initialSize.x, initialSize.y, componentType));
        }

        return serializableComponents;
    }

    // Get current edited component
    public EditableComponent getCurrentDraggedItem() {
        return currentEditedComponent;
    }

    /**
     * Removes the current edited component from this surface
     */
    public void removeCurrentComponent() {
        if (currentEditedComponent != null) {
            isModified = true;
            this.removeView((View) currentEditedComponent);
            clearCurrentEdited();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    @Override
    public void addView(View view) {
        // Only BaseComponentView instances are added; anything else passed here is dropped. Such a
        // view must also be a ResizeHandleLayout and an EditableComponent, or the casts throw.
        if (view instanceof BaseComponentView) {
            ResizeHandleLayout handleLayout = (ResizeHandleLayout) view;

            handleLayout.addListener(new BaseComponentView.ComponentListener() {
                @Override
                public void onResizeStart(BaseComponentView componentView) {
                }

                @Override
                public void onResize(BaseComponentView componentView) {
                    // Resizing a component through its own handles rechecks overlaps and marks the
                    // surface modified.
                    updateOverlapStatus((View) componentView);
                    isModified = true;
                }

                @Override
                public void onResizeEnd(BaseComponentView componentView) {
                }

            });

            ((EditableComponent) view).setDragMode(dragMode);
            ((EditableComponent) view).setGridCellSize(gridCellSize);

            // Attached directly, because the one-time layout listener may already have run.
            attachTouchListeners(view);
            isModified = true;
            super.addView(view);
        }
    }

    // Remove all editables from this surface
    public void removeAllEditables() {
        // Remove editables
        List<EditableComponent> editables = getAllEditableComponentViews();

        // The editables are collected first, so removing them does not shift the child indices
        // being walked. isModified is set only when something was removed.
        if (editables.size() > 0) {
            for (EditableComponent component : editables) {
                this.removeView((View) component);
            }

            isModified = true;
        }
    }

    // Clear currently selected editable component.
    public void clearSelection() {
        setEditStatusBehaviour(null);
        clearCurrentEdited();
    }

    // The surface is being modified?
    public boolean isModified() {
        return isModified;
    }

    // Clear modified state
    public void clearModified() {
        isModified = false;
    }

    public void setDragMode(DragMode dragMode) {
        this.dragMode = dragMode;

        // Update editable children on the fly
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);

            if (view instanceof EditableComponent) {
                ((EditableComponent) view).setDragMode(dragMode);
            }
        }
    }

    // Set the grid cell size
    public void setGridCellSize(Point gridCellSize) {
        gridWidth = gridCellSize.x;
        gridHeight = gridCellSize.y;

        // Cells are square and use the smaller side: (120, 90) gives 90.
        this.gridCellSize = Math.min(gridWidth, gridHeight);

        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);

            if (view instanceof EditableComponent) {
                ((EditableComponent) view).setGridCellSize(this.gridCellSize);
            }
        }
    }

    /**
     * Listener to detect surface changes.
     */
    public interface ChangeListener {
        void onOverlapChanged(boolean hasOverlap);

        void onChanged();
    }

    /**
     * Interface marks a view to be bounded.
     */
    public interface BoundedView {
        int getLeftOfView();

        int getRightOfView();

        int getTopOfView();

        int getBottomOfView();

        void setOverlapping(boolean isOverlapping);
    }

    /**
     * Interface describes a view as editable.
     * Used for placement customization.
     */
    public interface EditableComponent {
        void setEditStatus(boolean state);

        void setDragMode(DragMode dragMode);

        Rect getBounds(boolean forProfile);

        void setGridCellSize(int gridCellSize);

        GamepadComponentType getComponentType();

        Point getInitialSize();

        boolean isEditing();
    }
}
