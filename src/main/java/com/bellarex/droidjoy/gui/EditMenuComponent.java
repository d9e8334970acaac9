/*
 * Builds an edit bar of a toggle, a cancel button and an accept button, and forwards each click to
 * every registered EditMenuListener. Drawables, visibility and position come from constructor
 * arguments or XML attributes; the programmatic constructor always uses RIGHT. The position stacks
 * the buttons in a column for LEFT and RIGHT, or spreads them in a row for TOP and BOTTOM. After
 * the first layout the bar aligns itself to that edge of its parent, which must be a
 * RelativeLayout because its layout params are cast.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bellarex.droidjoy.enumeration.ComponentPosition;
import com.bellarex.droidjoy.listener.EditMenuListener;

import java.util.ArrayList;
import java.util.List;

public class EditMenuComponent extends RelativeLayout {

	private ToggleButton toggleButton;
	private ImageButton cancelButton;
	private ImageButton acceptButton;

	/**
	 * Edge the bar sits on; read by the button builders and by positionMenu.
	 */
	private ComponentPosition position;

	/**
	 * Boxed so that null can mean no value was given.
	 */
	private Boolean visible;

	private int toggleDrawableId;
	private int acceptDrawableId;
	private int cancelDrawableId;

	private List<EditMenuListener> listeners = new ArrayList<EditMenuListener>();

	/**
	 * Always this view; the layout code goes through it.
	 */
	private RelativeLayout container;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Runs once: it removes itself, using the call the running API level provides, then
			// aligns the menu to its edge.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				// noinspection deprecation
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			positionMenu();
		}
	};

	private OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			propagateCancel();
		}
	};

	private OnClickListener acceptClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			propagateAccept();
		}
	};

	private OnClickListener toggleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the checked state as it stands after the click.
			propagateToggle(toggleButton.isChecked());
		}
	};

	/**
	 * Takes the drawables and visibility directly; with no attributes the position stays RIGHT.
	 * The layout listener is registered first, so the alignment happens on the first layout.
	 */
	public EditMenuComponent(Context context, int cancelImageDrawable, int acceptImageDrawable,
							  int toggleDrawable, Boolean isVisible) {
		super(context);

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		visible = isVisible;
		cancelDrawableId = cancelImageDrawable;
		acceptDrawableId = acceptImageDrawable;
		toggleDrawableId = toggleDrawable;

		container = this;

		initViews(null);
	}

	/**
	 * Used when inflated from XML; the drawables, visibility and position come from the
	 * attributes.
	 */
	public EditMenuComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		container = this;
		try {
			initViews(attrs);
		} catch (Exception e) {
		}
	}

	/**
	 * setChecked does not fire the click listener, so listeners get no onToggle call from this.
	 */
	public void uncheckToggle() {
		toggleButton.setChecked(false);
	}

	private void propagateToggle(boolean toggleValue) {
		for (EditMenuListener listener : listeners) {
			listener.onToggle(toggleValue);
		}
	}

	private void initViews(AttributeSet attrs) {
		// Must come before the builders, which read the drawable ids and position it sets.
		setDefaultValues(attrs);

		toggleButton = createToggleButton();
		cancelButton = createCancelButton();
		acceptButton = createAcceptButton();

		cancelButton.setOnClickListener(cancelClickListener);
		acceptButton.setOnClickListener(acceptClickListener);
		toggleButton.setOnClickListener(toggleClickListener);

		container.addView(toggleButton);
		container.addView(cancelButton);
		container.addView(acceptButton);

		// INVISIBLE keeps the bar's space in the layout, unlike GONE.
		if (!visible) {
			container.setVisibility(INVISIBLE);
		}
	}

	private ToggleButton createToggleButton() {
		ToggleButton button = new ToggleButton(getContext());

		// Empty on and off texts leave only the background drawable visible in both states.
		button.setText("");
		button.setTextOn("");
		button.setTextOff("");
		button.setBackgroundResource(toggleDrawableId);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																			  ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centred across the bar: vertically in a side column, horizontally in a top or bottom
		// row.
		if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		button.setLayoutParams(params);

		return button;
	}

	private ImageButton createCancelButton() {
		ImageButton button = new ImageButton(getContext());

		// Background 0 removes the button frame, so only the image shows.
		button.setBackgroundResource(0);
		button.setContentDescription(null);
		button.setImageResource(cancelDrawableId);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																			  ViewGroup.LayoutParams.WRAP_CONTENT);
		// In a column the cancel button spans the width at the top; in a row it wraps its content
		// and sits at the left.
		if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		button.setLayoutParams(params);

		return button;
	}

	private ImageButton createAcceptButton() {
		ImageButton button = new ImageButton(getContext());

		button.setBackgroundResource(0);
		button.setContentDescription(null);
		button.setImageResource(acceptDrawableId);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																			  ViewGroup.LayoutParams.WRAP_CONTENT);
		// Opposite end from cancel: bottom of a column, right of a row.
		if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		button.setLayoutParams(params);

		return button;
	}

	private void positionMenu() {
		// The cast requires the menu's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();

		// Adds a single alignment rule that pins the bar to the chosen edge of its parent.
		switch (position) {
			case TOP:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case RIGHT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case BOTTOM:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case LEFT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
		}

		container.setLayoutParams(layoutParams);
	}

	private void propagateAccept() {
		for (EditMenuListener listener : listeners) {
			listener.onAccept();
		}
	}

	private void propagateCancel() {
		for (EditMenuListener listener : listeners) {
			listener.onCancel();
		}
	}

	/**
	 * Without attributes the menu keeps the visibility given to the constructor, hidden if none.
	 * With attributes it starts visible unless isVisible says otherwise.
	 */
	private void setDefaultValues(AttributeSet attrs) {
		if (visible == null) {
			visible = false;
		}
		position = ComponentPosition.RIGHT;

		if (attrs != null) {
			cancelDrawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
																"cancelButtonDrawableResourceId", 0);
			acceptDrawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
																"acceptButtonDrawableResourceId", 0);
			toggleDrawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
																"toggleActionButtonResource", 0);
			visible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isVisible", true);

			// componentPosition is an index into ComponentPosition.values(). A missing or
			// out-of-range value keeps RIGHT, unlike DockPanel, which falls back to LEFT.
			try {
				int componentPositionId = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto",
																					"componentPosition"));

				position = ComponentPosition.values()[componentPositionId];
			} catch (Exception exception) {
				position = ComponentPosition.RIGHT;
			}
		}
	}

	public void addListener(EditMenuListener listener) {
		listeners.add(listener);
	}

	/**
	 * Raises the bar above its siblings before showing it.
	 */
	public void show() {
		bringToFront();
		setVisibility(VISIBLE);
	}

	public void removeListener(EditMenuListener listener) {
		listeners.remove(listener);
	}

	/**
	 * visibility is a View constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setAcceptButtonVisibility(int visibility) {
		acceptButton.setVisibility(visibility);
	}
}
