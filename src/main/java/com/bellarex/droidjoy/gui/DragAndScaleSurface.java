/*
 * Lets one current DraggableComponent be moved and pinch-resized inside this layout. Callers pick
 * the item with setCurrentDraggedItem and pass touch events to handleDragEvent and
 * handleScaleEvent. A drag keeps the item centred under the finger and inside the surface, and
 * when the finger lifts AppController is told the drag finished. Scaling keeps the item square,
 * limited by the surface bounds captured after the first layout and by the item's own minimum and
 * maximum size.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.component.DraggableComponent;
import com.bellarex.droidjoy.core.AppController;
import com.bellarex.droidjoy.enumeration.GamePadComponentType;
import com.bellarex.droidjoy.util.ViewUtil;

public class DragAndScaleSurface extends RelativeLayout {
	/**
	 * The item the next drag and pinch act on; set by setCurrentDraggedItem and cleared by
	 * removeItem.
	 */
	private DraggableComponent draggedItem;
	private ScaleGestureDetector scaleDetector;

	private RelativeLayout container;

	/**
	 * Surface rectangle taken once after the first layout; clampScaleSize keeps a growing item
	 * inside it.
	 */
	private Rect bounds;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Removes itself so the bounds are captured only on the first layout; the version
			// check picks the removal method the running API provides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				// noinspection deprecation
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			bounds = ViewUtil.getBounds(container);
		}
	};

	private float halfWidth;
	private float halfHeight;

	/**
	 * True from ACTION_DOWN until ACTION_UP; move events are ignored at other times.
	 */
	private boolean dragging;

	public DragAndScaleSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		dragging = false;
		container = this;
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	/**
	 * Places the item so its centre is at (x, y), clamped so the whole item stays inside the
	 * surface. For a 1000 x 600 surface and a 100 x 100 item, a finger at (30, 580) gives (-20,
	 * 530), which is clamped to (0, 500).
	 */
	private void moveDraggedItem(float x, float y) {
		halfHeight = draggedItem.getView().getHeight() / 2.0F;
		halfWidth = draggedItem.getView().getWidth() / 2.0F;

		// skip until the view has been laid out and has a size
		if(halfHeight != 0 && halfWidth != 0) {
			float newX = x - halfWidth;
			float newY = y - halfHeight;

			newX = Math.min(Math.max(newX, 0), getWidth() - (halfWidth * 2));
			newY = Math.min(Math.max(newY, 0), getHeight() - (halfHeight * 2));

			View centeredComponent = draggedItem.getView();
			// Fresh params carry no RelativeLayout rules, so the item is placed only by its top
			// and left margins.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(centeredComponent.getWidth(),
																					centeredComponent.getHeight());

			layoutParams.setMargins((int) newX, (int) newY, 0, 0);
			centeredComponent.setLayoutParams(layoutParams);
		}
	}

	public void addItem(View item) {
		addView(item);
	}

	/**
	 * Returns true for a down event, and for move and up events that follow one; any other event
	 * is reported as unhandled.
	 */
	public boolean handleDragEvent(MotionEvent event) {
		boolean handled = true;

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			dragging = true;
		} else if (dragging && event.getAction() == MotionEvent.ACTION_MOVE) {
			moveDraggedItem(event.getX(), event.getY());
		} else if (dragging && event.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			AppController.getInstance().onDragFinished();
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Clears the current item first, so no later drag or pinch acts on a removed view.
	 */
	public void removeItem(View child) {
		draggedItem = null;
		removeView(child);
	}

	public boolean handleScaleEvent(MotionEvent event) {
		return scaleDetector.onTouchEvent(event);
	}

	public void setCurrentDraggedItem(DraggableComponent component) {
		this.draggedItem = component;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Shoulder and software volume buttons keep a fixed size, and a missing item cannot scale.
		 */
		private boolean isScalable(DraggableComponent draggedItem) {
			return draggedItem != null && draggedItem.getComponent().getType() != GamePadComponentType.SHOULDER_BUTTON_LEFT
					&& draggedItem.getComponent().getType() != GamePadComponentType.SHOULDER_BUTTON_RIGHT
					&& draggedItem.getComponent().getType() != GamePadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT
					&& draggedItem.getComponent().getType() != GamePadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT;
		}

		/**
		 * Grows the width by spanDiff unless that would push the item past the surface's right or
		 * bottom edge; in that case it grows only up to that edge, and the right edge is checked
		 * first. For example, with bounds.right 1000, item right 960, width 100 and spanDiff 60,
		 * 1020 passes the edge, so the size is 40 + 100 = 140.
		 */
		private int clampScaleSize(int spanDiff) {
			Rect itemBounds = ViewUtil.getBounds(draggedItem.getView());

			int newRight = itemBounds.right + spanDiff;
			int newBottom = itemBounds.bottom + spanDiff;

			int scaleSize;

			if (newRight > bounds.right) {
				int width = draggedItem.getView().getWidth();
				scaleSize = (bounds.right - itemBounds.right) + width;
			} else if (newBottom > bounds.bottom) {
				int height = draggedItem.getView().getHeight();
				scaleSize = (bounds.bottom - itemBounds.bottom) + height;
			} else {
				scaleSize = draggedItem.getView().getWidth() + spanDiff;
			}

			return scaleSize;
		}

		/**
		 * Shrinks both sides by spanDiff and keeps the smaller one, so a 120 x 100 item with
		 * spanDiff 10 becomes 90.
		 */
		private int computeScaleSize(int spanDiff) {
			int initScaleSizeWidth = draggedItem.getView().getWidth() - spanDiff;
			int initScaleSizeHeight = draggedItem.getView().getHeight() - spanDiff;

			int squareScaleSize = initScaleSizeWidth < initScaleSizeHeight ? initScaleSizeWidth : initScaleSizeHeight;

			return squareScaleSize < initScaleSizeWidth ? squareScaleSize : initScaleSizeWidth;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// check if scaling is allowed for the dragged component

			if (isScalable(draggedItem)) {
				// Change in finger distance since the last handled event, truncated to whole
				// pixels; the direction comes from the span comparison below.
				int spanDiff = Math.abs((int)(detector.getPreviousSpan() - detector.getCurrentSpan()));

				if(detector.getCurrentSpan() > detector.getPreviousSpan()){
					// scale up

					int scaleSize = clampScaleSize(spanDiff);

					// Caps the growth at the item's maximum.
					if (draggedItem.exceedsMaxSize(scaleSize)) {
						// size is above the maximum, so use the maximum
						scaleSize = draggedItem.getMaxSize();
					}

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
																draggedItem.getView().getLayoutParams();

					// Width and height get the same value, so the item becomes square.
					layoutParams.width = scaleSize;
					layoutParams.height = scaleSize;
					draggedItem.getView().setLayoutParams(layoutParams);
				} else if (detector.getCurrentSpan() < detector.getPreviousSpan()) {
					// scale down

					int scaleSize = computeScaleSize(spanDiff);

					// Keeps the shrink at or above the item's minimum.
					if (draggedItem.isBelowMinSize(scaleSize)) {
						// size is below the minimum, so use the minimum
						scaleSize = draggedItem.getMinSize();
					}

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
																draggedItem.getView().getLayoutParams();

					layoutParams.width = scaleSize;
					layoutParams.height = scaleSize;
					draggedItem.getView().setLayoutParams(layoutParams);
				}
			}

			// Returning true, even when nothing scaled, makes the detector measure the next span
			// from this event instead of accumulating movement.
			return true;
		}
	}
}
