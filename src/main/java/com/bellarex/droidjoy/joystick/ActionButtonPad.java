/*
 * Lays out one, two, four or six image buttons on a pad and turns touches into press and release
 * events for a listener, tracking which button each pointer holds. Buttons are created once, on
 * the first global layout, because their size comes from squareSize and viewSize. Touches arrive
 * through onTouchEvent (only when touchEnabled) or through the pointer callbacks. Both paths set
 * the inherited offset and then pick a button, either by hit-testing rectangles or, in slide mode,
 * by region and angle. pressButton and releaseButton keep activeButtons so that a pointer holds at
 * most one button and a button is held by at most one pointer.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.ActionButtonLayoutType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionButtonPad extends AbstractJoystickLayout implements
		MultiTouchLayout.PointerListener {

	/**
	 * Kept in layout order, so an index here is the index i used by createLayoutParams and the
	 * slide-mode regions.
	 */
	private List<ImageButton> buttons = new ArrayList<>();
	/**
	 * Drawable for each button index, filled in the constructor before any layout happens.
	 */
	private List<Integer> buttonResources = new ArrayList<>();
	/**
	 * Maps a pointer id to the button that pointer currently holds.
	 */
	private SparseArray<ImageButton> activeButtons = new SparseArray<>();
	private ActionButtonListener listener;

	/**
	 * Pixels added to the left and right of each button's rectangle in checkButtonHits, separate
	 * from the layout margin passed to addButton.
	 */
	private final int margin = 10;
	private final LayoutConfig config;

	/**
	 * slideMode selects angle/region selection instead of hit-testing, and touchEnabled decides
	 * whether onTouchEvent handles touches at all.
	 */
	public static class LayoutConfig {
		final ActionButtonLayoutType layoutType;
		final boolean slideMode;
		final boolean touchEnabled;
		final boolean vibrateOnRelease;
		final boolean vibrateOnPress;

		public LayoutConfig(ActionButtonLayoutType layoutType,
				boolean slideMode, boolean touchEnabled,
				boolean vibrateOnRelease, boolean vibrateOnPress) {
			this.layoutType = layoutType;
			this.slideMode = slideMode;
			this.touchEnabled = touchEnabled;
			this.vibrateOnRelease = vibrateOnRelease;
			this.vibrateOnPress = vibrateOnPress;
		}
	}

	public interface ActionButtonListener {
		void onButtonDown(int button);

		void onButtonUp(int button);
	}

	public ActionButtonPad(Context context, final LayoutConfig config) {
		super(context);
		this.config = config;
		// The listener removes itself on its first call, so the buttons are added only once even
		// though addView triggers more layout passes.
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		initButtonResources();
	}


	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			ActionButtonPad.this.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
			layoutButtons();
		}
	};

	/**
	 * Builds s-by-s params for button i with margin m. In the six-button layout even indices sit
	 * in the top row and odd ones in the bottom row, s/3 in from the edge, and each later column
	 * is placed right of anchorId(i). Any layout type not handled below, including the one-button
	 * layout, centres the button.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(int i, int s, int m) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(s,
				s);

		if (config.layoutType == ActionButtonLayoutType.SIX_BUTTON_LAYOUT) {
			int anchor = anchorId(i);
			switch (i) {
			case 0:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.leftMargin = m;
				params.topMargin = s / 3;
				break;
			case 1:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.leftMargin = m;
				params.bottomMargin = s / 3;
				break;
			case 2:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				// anchorId(2) is 2, the view id of button 1, so button 2 starts the second column
				// right of the first.
				params.addRule(RelativeLayout.RIGHT_OF, anchor);
				params.leftMargin = m;
				params.topMargin = s / 3;
				break;
			case 3:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.RIGHT_OF, anchor);
				params.leftMargin = m;
				params.bottomMargin = s / 3;
				break;
			case 4:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.RIGHT_OF, anchor);
				params.leftMargin = m;
				params.topMargin = s / 3;
				break;
			case 5:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.RIGHT_OF, anchor);
				params.leftMargin = m;
				params.bottomMargin = s / 3;
				break;
			default:
				break;
			}
		} else if (config.layoutType == ActionButtonLayoutType.FOUR_BUTTONS_LAYOUT) {
			switch (i) {
			case 0:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.bottomMargin = m;
				break;
			case 1:
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.rightMargin = m;
				break;
			case 2:
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.leftMargin = m;
				break;
			case 3:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.topMargin = m;
				break;
			default:
				break;
			}

		} else if (config.layoutType == ActionButtonLayoutType.TWO_BUTTONS_LAYOUT) {
			switch (i) {
			case 0:
				// down
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.leftMargin = m;
				params.bottomMargin = m;
				break;
			case 1:
				// up
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.rightMargin = m;
				params.topMargin = m;
				break;
			default:
				break;
			}

		} else {
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		}

		return params;
	}

	private void addButton(int i, float size, float margin, int resourceId) {
		RelativeLayout.LayoutParams params = createLayoutParams(i, (int) size,
				(int) margin);

		ImageButton button = new ImageButton(getContext());
		// Indices 0 to 3 get ids 1 to 4 and indices 4 and 5 get 13 and 14. Ids 2 and 4 must belong
		// to buttons 1 and 3 for the RIGHT_OF anchors to resolve, and these ids are also what the
		// listener receives.
		button.setId(i > 3 ? i + 9 : i + 1);
		// Non-clickable, so the child does not consume touches and the pad sets the pressed state
		// itself.
		button.setClickable(false);
		button.setBackgroundResource(resourceId);
		button.setLayoutParams(params);

		addView(button);
		buttons.add(button);
	}

	/**
	 * If the pointer already holds this button, nothing happens, so no repeated down events are
	 * sent. If it holds another button, it moves to the new one only when no other pointer holds
	 * it. Otherwise it keeps the old button. For example, pointer 1 slides from A onto B while
	 * pointer 2 holds B: pointer 1 keeps A.
	 */
	private void pressButton(int i, int pointerId) {
		ImageButton button = getButton(i);
		ImageButton active = activeButtons.get(pointerId);
		boolean isNew = active == null;

		if (button == null) {
			return;
		}

		if (!isNew) {
			if (button.getId() == active.getId()) {
				return;
			}

			if (isButtonFree(button, pointerId)) {
				releaseButton(pointerId);
			} else {
				return;
			}

			isNew = true;
		}

		if (isNew) {
			if (isButtonFree(button, pointerId)) {
				activeButtons.put(pointerId, button);
				button.setPressed(true);
				notifyPressed(button.getId());
			}
		}
	}

	private void handleTouch(MotionEvent event, int id, int pointerIndex) {
		setOffsetFromEvent(event, pointerIndex);

		if (config.slideMode) {
			handleTouchByCount(id);
		} else {
			checkButtonHits(id);
		}
	}

	/**
	 * Only other pointers are checked, so a pointer's own held button counts as free.
	 */
	private boolean isButtonFree(ImageButton button, int id) {
		for (int i = 0; i < activeButtons.size(); i++) {
			int pointerId = activeButtons.keyAt(i);

			if (pointerId == id)
				continue;

			ImageButton active = activeButtons.get(pointerId);
			if (active.getId() == button.getId()) {
				return false;
			}
		}

		return true;
	}

	private int getButtonResource(int i) {
		return i <= buttonResources.size() ? buttonResources.get(i)
				: R.drawable.action_button_a;
	}

	private void initButtonResources() {
		buttonResources.addAll(Arrays.asList(R.drawable.action_button_a,
				R.drawable.action_button_b, R.drawable.action_button_x,
				R.drawable.action_button_y, R.drawable.action_button_z,
				R.drawable.action_button_c));
	}

	// Id of the button a six-button layout entry is placed to the right of
	private int anchorId(int i) {
		if (i > 0) {
			if (i % 2 != 0) {
				i -= 1;
			}
		} else {
			i = 1;
		}

		return i;
	}

	/**
	 * outer averages squareSize and viewSize, and button size and margin are percentages of it.
	 * For example, outer 400 in the six-button layout gives size 120 and margin 10. Unlisted types
	 * keep four buttons at 30% and 3%.
	 */
	private void layoutButtons() {

		int count = 4;
		float outer = (squareSize + viewSize) / 2;
		float size = outer / 100 * 30;
		float margin = outer / 100 * 3;

		switch (config.layoutType) {
		case SIX_BUTTON_LAYOUT:
			count = 6;
			size = outer / 100 * 30;
			margin = outer / 100 * 2.5f;
			break;
		case FOUR_BUTTONS_LAYOUT:
			size = outer / 100 * 30;
			margin = outer / 100 * 2;
			break;
		case TWO_BUTTONS_LAYOUT:
			count = 2;
			size = outer / 100 * 38;
			margin = outer / 100 * 9;
			break;
		case ONE_BUTTON_LAYOUT:
			count = 1;
			size = outer / 100 * 48;
			margin = 0;
			break;
		default:
			break;
		}

		for (int i = 0; i < count; i++) {
			addButton(i, size, margin, getButtonResource(i));
		}
	}

	private void notifyPressed(int button) {
		if (listener != null) {
			listener.onButtonDown(button);

			if (config.vibrateOnPress) {
				vibrator.vibrate(vibrateDuration);
			}
		}
	}

	private void notifyReleased(int button) {
		if (listener != null) {
			listener.onButtonUp(button);

			if (config.vibrateOnRelease) {
				vibrator.vibrate(vibrateDuration);
			}
		}
	}

	private void checkButtonHits(int pointerId) {
		boolean hit = false;

		for (int i = 0; i < buttons.size(); i++) {
			int l = buttons.get(i).getLeft();
			int t = buttons.get(i).getTop();
			// The margin widens the rectangle on the right here and on the left in the Rect below,
			// so small horizontal gaps between buttons still count as hits.
			int r = buttons.get(i).getRight() + margin;
			int b = buttons.get(i).getBottom();

			Rect grid = new Rect(l - margin, t, r, b);
			int x = (int) deltaX + centerX;
			int y = (int) deltaY + centerY;
			// Every button whose rectangle contains the point is pressed. Only when none does is
			// the pointer's button released.
			if (grid.contains(x, y)) {
				hit = true;
				pressButton(i, pointerId);
			}
		}

		if (!hit) {
			releaseButton(pointerId);
		}
	}

	private void handleTouchByCount(int id) {
		// In the six-button layout, selection only happens past stickRange on the vertical axis.
		// Row comes from index parity: even indices cover the top half of viewSize and odd ones
		// the bottom. Column comes from the insets. The first region that matches wins.
		if (buttons.size() == 6) {
			if (deltaY < -stickRange || deltaY > stickRange) {
				for (int i = 0; i < buttons.size(); i++) {
					int t = i % 2 == 0 ? 0 : viewSize / 2;
					int b = i % 2 == 0 ? viewSize / 2 : bounds.bottom;
					int l = (int) (bounds.left + squareSize * leftInset(i));
					int r = (int) (bounds.right - squareSize * rightInset(i));

					Rect grid = new Rect(l, t, r, b);
					if (grid.contains((int) deltaX + centerX,
							(int) deltaY + centerY)) {
						pressButton(i, id);
						break;
					}
				}
			} else {
				releaseButton(id);
			}
		} else if (buttons.size() == 4) {
			if (deltaX < -stickRange || deltaX > stickRange || deltaY < -stickRange
					|| deltaY > stickRange) {
				// Sectors map to buttons: (45,135] → 0, (135,225] → 2, (225,315] → 3, everything
				// else → 1.
				int degree = (int) getTouchDegree();
				if (degree > 45 && degree <= 135) {
					pressButton(0, id);
				} else if (degree > 225 && degree <= 315) {
					pressButton(3, id);
				} else if (degree > 135 && degree <= 225) {
					pressButton(2, id);
				} else {
					pressButton(1, id);
				}
			} else {
				releaseButton(id);
			}
		} else if (buttons.size() == 2) {
			// A touch exactly on either axis releases. Otherwise angles in (45,225] choose button
			// 0 and the rest choose button 1.
			if (deltaX == 0 || deltaY == 0) {
				releaseButton(id);
			} else {
				int degree = (int) getTouchDegree();
				if (degree > 45 && degree <= 225) {
					pressButton(0, id);
				} else {
					pressButton(1, id);
				}
			}
		} else {
			// Any other count is treated as one button, pressed on any touch.
			pressButton(0, id);
		}
	}

	/**
	 * Fractions of squareSize trimmed from the left and right of bounds. For example, i=3 spans
	 * bounds.left+0.333·squareSize to bounds.right−0.333·squareSize, the middle column.
	 */
	private float leftInset(int i) {
		return (i < 2 ? 0 : i < 4 ? 0.333f : i < 6 ? 0.666f : 0);
	}

	private float rightInset(int i) {
		return (i < 2 ? 0.666f : i < 4 ? 0.333f : 0);
	}

	/**
	 * Does nothing when the pointer holds no button. The listener is told before the entry is
	 * removed.
	 */
	private void releaseButton(int id) {
		ImageButton button = activeButtons.get(id);

		if (button != null) {
			button.setPressed(false);
			notifyReleased(button.getId());
			activeButtons.remove(id);
		}
	}

	private ImageButton getButton(int index) {
		if (index <= buttons.size()) {
			return buttons.get(index);
		}
		return null;
	}

	@Override
	public void onPointerUp(int id) {
		releaseButton(id);
	}

	@Override
	public void onPointerDown(PointF point, int id) {
		setOffset(point.x, point.y);

		if (config.slideMode) {
			handleTouchByCount(id);
		} else {
			checkButtonHits(id);
		}
	}

	/**
	 * Only the first listener set is kept, and later calls are ignored.
	 */
	public void setListener(ActionButtonListener listener) {
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!config.touchEnabled) {
			return false;
		}

		super.onTouchEvent(event);

		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int id = event.getPointerId(index);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			handleTouch(event, id, index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			releaseButton(id);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends every pointer, so each held button is released.
			while (activeButtons.size() > 0) {
				releaseButton(activeButtons.keyAt(0));
			}
			break;
		// Every pointer is re-evaluated on each move, which lets a finger slide from one button to
		// another.
		case MotionEvent.ACTION_MOVE:
			int pointerCount = event.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				int pointerId = event.getPointerId(i);
				handleTouch(event, pointerId, i);
			}
			break;
		default:
			break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
