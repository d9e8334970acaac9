/*
 * Hit-tests each pointer of a multi-touch gesture against the children that implement
 * PointerListener and forwards presses, moves and releases to them. pointerViews maps a pointer id
 * to the child now receiving it; that child gets onPointerUp when the pointer leaves it, lifts or
 * is handed to another child. pressedViews holds only joystick presses, so a joystick keeps
 * getting its pointer after it slides outside the joystick's bounds, and other children ignore
 * that pointer. Children are compared by the id addPointerView generates, and only those added
 * with isJoystick count as joysticks.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.helper.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchLayout extends RelativeLayout {

    public interface PointerListener {
        void onPointerDown(PointF point, int pointerId);
        void onPointerUp(int pointerId);

    }

    private SparseArray<PointerListener> pointerViews = new SparseArray<>();
    private SparseArray<PointerListener> pressedViews = new SparseArray<>();
    private List<PointerListener> joysticks = new ArrayList<>();

    public MultiTouchLayout(Context context) {
        super(context);
    }

    public void addPointerView(PointerListener view, boolean isJoystick) {
        if (view instanceof View) {
            ((View) view).setId(View.generateViewId());
            addView((View) view);
            if (isJoystick) {
                joysticks.add(view);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this layout.
        super.onTouchEvent(event);

        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dispatchPointer(event, pointerId, pointerIndex);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the pointer named by the action is released.
                releasePointer(pointerId);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every pointer, so each one's child is released.
                while (pointerViews.size() > 0) {
                    releasePointer(pointerViews.keyAt(0));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int movePointerCount = event.getPointerCount();
                // Every pointer is dispatched on a move, since the event does not say which one
                // moved.
                for (int i = 0; i < movePointerCount; i++) {
                    int id = event.getPointerId(i);
                    dispatchPointer(event, id, i);
                }
                break;
        }

        return true;
    }

    private void releasePointer(int pointerId) {
        PointerListener owner = pointerViews.get(pointerId);

        // The joystick press is dropped only when the pointer's current owner is also its presser;
        // the owner is then sent onPointerUp.
        if (isPressedBy((View) owner, pointerId)) {
            pressedViews.remove(pointerId);
        }
        releaseIfSame((View) owner, pointerId);
    }

    /**
     * Runs over every child, so a pointer may be released from one child and pressed on another in
     * a single pass; the point given to pressView is relative to the child's top-left.
     */
    private void dispatchPointer(MotionEvent event, int pointerId, int pointerIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof PointerListener)) continue;

            Rect bounds = ViewUtil.getViewRect(child);
            boolean isJoystick = containsJoystick(child);
            boolean isMove = event.getActionMasked() == MotionEvent.ACTION_MOVE;
            boolean isCurrentPresser = isPressedBy(child, pointerId);

            float relX = event.getX(pointerIndex) - bounds.left;
            float relY = event.getY(pointerIndex) - bounds.top;

            if (bounds.contains((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                if (isJoystick) {
                    // A pointer already held by another joystick is not handed over
                    if (isJoystickPointer(pointerId) && isPointerOnOther(pointerId, child)) continue;

                    // A pointer held by a non-joystick child is taken from that child first.
                    releaseOther(child, pointerId);

                    // On a move, a pointer that did not press this joystick only releases its old
                    // child and ends the whole dispatch, so sliding onto a joystick does not grab
                    // it; pressing needs a down inside it.
                    if (isMove & !isCurrentPresser) return;

                    pressView(child, pointerId, new PointF(relX, relY));
                    pressedViews.put(pointerId, (PointerListener) child);
                } else {
                    // Other children respond only to pointers not holding a joystick; while the
                    // pointer stays inside, each move calls onPointerDown again.
                    if (!isPressed(pointerId)) {
                        releaseOther(child, pointerId);
                        pressView(child, pointerId, new PointF(relX, relY));
                    }
                }
            } else {
                // A joystick keeps getting its pointer outside its bounds, with coordinates that
                // can be negative or past its size; other owners are released.
                if (isJoystick && isCurrentPresser) {
                    pressView(child, pointerId, new PointF(relX, relY));
                } else {
                    releaseIfSame(child, pointerId);
                }
            }
        }
    }

    private void releaseOther(View view, int pointerId) {
        PointerListener owner = pointerViews.get(pointerId);
        if (owner != null && ((View) owner).getId() != view.getId()) {
            owner.onPointerUp(pointerId);
            pointerViews.remove(pointerId);
        }
    }

    private void pressView(View view, int pointerId, PointF point) {
        ((PointerListener) view).onPointerDown(point, pointerId);
        pointerViews.put(pointerId, (PointerListener) view);
    }

    private boolean isPointerOnOther(int pointerId, View view) {
        PointerListener owner = pointerViews.get(pointerId);
        // Also true when the pointer has no owner.
        return owner == null || ((View) owner).getId() != view.getId();
    }

    private boolean containsJoystick(View view) {
        for (PointerListener joystick : joysticks) {
            if (view.getId() == ((View) joystick).getId()) return true;
        }
        return false;
    }

    private void releaseIfSame(View view, int pointerId) {
        PointerListener owner = pointerViews.get(pointerId);
        if (owner != null && ((View) owner).getId() == view.getId()) {
            owner.onPointerUp(pointerId);
            pointerViews.remove(pointerId);
        }
    }

    private boolean isPressed(int pointerId) {
        return pressedViews.get(pointerId) != null;
    }

    private boolean isJoystickPointer(int pointerId) {
        PointerListener owner = pointerViews.get(pointerId);
        return (owner != null && containsJoystick((View) owner));
    }

    private boolean isPressedBy(View view, int pointerId) {
        PointerListener presser = pressedViews.get(pointerId);
        return presser != null && ((View) presser).getId() == view.getId();
    }
}
