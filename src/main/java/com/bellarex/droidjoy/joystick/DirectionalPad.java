/*
 * Turns one active pointer into one of four or eight directions, swaps the pad's background
 * drawable to match, and reports changes and centring to a listener. onTouchEvent always reads
 * pointer index 0 and uses id 0, while the pointer callbacks pass real pointer ids. Both set the
 * inherited offset and call computeDirection. activePointer and activeDirection are shared state:
 * the first pointer to leave the dead zone owns the pad until it is released, and a return to the
 * dead zone does not centre it.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.PovDirection;

public class DirectionalPad extends AbstractJoystickLayout implements
		MultiTouchLayout.PointerListener {

	private DirectionListener listener;
	/**
	 * -1 means both "no direction" and, in the pointer callbacks, "no owning pointer".
	 */
	private final int noDirection = -1;
	private int activePointer = -1;
	private int activeDirection = noDirection;
	private int defaultResource;
	/**
	 * Keyed by PovDirection ordinal. A missing key reads as 0, which getDirectionPadImageResource
	 * maps to the plain pad.
	 */
	private SparseIntArray directionResources = new SparseIntArray();
	private PadConfig config;

	public static class PadConfig {
		final boolean diagonalEnabled;
		final boolean touchEnabled;
		final boolean vibrateOnRelease;
		final boolean vibrateOnPress;

		public PadConfig(boolean diagonalEnabled, boolean touchEnabled,
				boolean vibrateOnRelease, boolean vibrateOnPress) {
			this.diagonalEnabled = diagonalEnabled;
			this.touchEnabled = touchEnabled;
			this.vibrateOnRelease = vibrateOnRelease;
			this.vibrateOnPress = vibrateOnPress;
		}
	}

	public interface DirectionListener {
		void onDirectionChanged(int direction);

		void onDirectionCentered();
	}

	public DirectionalPad(Context context, PadConfig config) {
		super(context);
		this.config = config;
		initDirectionResources();
	}

	/**
	 * Fires only on a real change and only for the owner, or when there is no owner. For example,
	 * while pointer 2 owns the pad, input from pointer 3 is ignored.
	 */
	private void updateDirection(int direction, int pointerId) {

		if (activeDirection != direction
				&& (activePointer == pointerId || activePointer < 0)) {
			activePointer = pointerId;
			activeDirection = direction;
			setBackgroundResource(getDirectionPadImageResource());
			notifyDirection(direction);
		}
	}

	private void handleTouch(MotionEvent event) {
		// Index 0 and id 0 are fixed, so touches through this path share ownership under id 0.
		setOffsetFromEvent(event, 0);
		computeDirection(0);
	}

	private void notifyCenter() {
		if (listener != null) {
			listener.onDirectionCentered();

			if (config.vibrateOnRelease) {
				vibrator.vibrate(vibrateDuration);
			}
		}
	}

	private void notifyDirection(int direction) {
		if (listener != null) {
			listener.onDirectionChanged(direction);

			if (config.vibrateOnPress) {
				vibrator.vibrate(vibrateDuration);
			}
		}
	}

	private void initDirectionResources() {
		defaultResource = R.drawable.directional_pad;
		directionResources.put(PovDirection.UP.ordinal(),
				R.drawable.directional_pad_up);
		directionResources.put(PovDirection.LEFT.ordinal(),
				R.drawable.directional_pad_left);
		directionResources.put(PovDirection.DOWN.ordinal(),
				R.drawable.directional_pad_down);
		directionResources.put(PovDirection.RIGHT.ordinal(),
				R.drawable.directional_pad_right);
		directionResources.put(PovDirection.UP_LEFT.ordinal(),
				R.drawable.directional_pad_up_left);
		directionResources.put(PovDirection.UP_RIGHT.ordinal(),
				R.drawable.directional_pad_up_right);
		directionResources.put(PovDirection.DOWN_LEFT.ordinal(),
				R.drawable.directional_pad_down_left);
		directionResources.put(PovDirection.DOWN_RIGHT.ordinal(),
				R.drawable.directional_pad_down_right);

		setBackgroundResource(defaultResource);
	}

	private void computeDirection(int id) {
		// Inside stickRange on both axes nothing changes, so the last direction stays until
		// release.
		if (deltaX < -stickRange || deltaX > stickRange || deltaY < -stickRange
				|| deltaY > stickRange) {
			int degree = (int) getTouchDegree();

			// Diagonals get 30° wedges and straight directions get 60°. Angles in (330,360] and
			// [0,30] fall to RIGHT. For example, 45 gives DOWN_RIGHT.
			if (config.diagonalEnabled) {
				if (degree > 30 && degree <= 60) {
					updateDirection(PovDirection.DOWN_RIGHT.ordinal(), id);
				} else if (degree > 60 && degree <= 120) {
					updateDirection(PovDirection.DOWN.ordinal(), id);
				} else if (degree > 120 && degree <= 150) {
					updateDirection(PovDirection.DOWN_LEFT.ordinal(), id);
				} else if (degree > 150 && degree <= 210) {
					updateDirection(PovDirection.LEFT.ordinal(), id);
				} else if (degree > 210 && degree <= 240) {
					updateDirection(PovDirection.UP_LEFT.ordinal(), id);
				} else if (degree > 240 && degree <= 300) {
					updateDirection(PovDirection.UP.ordinal(), id);
				} else if (degree > 300 && degree <= 330) {
					updateDirection(PovDirection.UP_RIGHT.ordinal(), id);
				} else {
					updateDirection(PovDirection.RIGHT.ordinal(), id);
				}
			} else {
				// Four 90° sectors. For example, 100 gives DOWN, and anything outside the three
				// listed ranges gives RIGHT.
				if (degree > 45 && degree <= 135) {
					updateDirection(PovDirection.DOWN.ordinal(), id);
				} else if (degree > 225 && degree <= 315) {
					updateDirection(PovDirection.UP.ordinal(), id);
				} else if (degree > 135 && degree <= 225) {
					updateDirection(PovDirection.LEFT.ordinal(), id);
				} else {
					updateDirection(PovDirection.RIGHT.ordinal(), id);
				}
			}
		}
	}

	/**
	 * Only the owning pointer can centre the pad, and doing so frees it for any pointer.
	 */
	private void releaseDirection(int id) {
		if (activePointer == id) {
			activePointer = -1;
			activeDirection = noDirection;
			setBackgroundResource(defaultResource);
			notifyCenter();
		}
	}

	private int getDirectionPadImageResource() {
		int resourceId = directionResources.get(activeDirection);
		return resourceId != 0 ? resourceId : R.drawable.directional_pad;
	}

	@Override
	public void onPointerUp(int id) {
		if (activePointer == noDirection || id != activePointer)
			return;

		releaseDirection(id);
	}

	@Override
	public void onPointerDown(PointF point, int id) {
		// While one pointer owns the pad, a down from another pointer is dropped before it can
		// change the offset.
		if (activePointer != noDirection && activePointer != id)
			return;

		setOffset(point.x, point.y);
		computeDirection(id);
	}

	/**
	 * Keeps only the first listener, and later calls are ignored.
	 */
	public void setListener(DirectionListener listener) {
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without touchEnabled the pad consumes no touches and is driven only by the pointer
		// callbacks.
		if (!config.touchEnabled) {
			return false;
		}

		super.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releases under id 0, matching the id used by handleTouch.
			releaseDirection(0);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(event);
			break;
		default:
			// Other actions, such as extra pointers going down, are left unconsumed.
			return false;
		}

		return true;
	}
}
