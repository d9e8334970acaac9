/*
 * Builds a panel docked to one screen edge: a handle button beside a content frame that is
 * inflated from contentLayoutId and holds a ListView of ComponentItem entries. Settings come from
 * XML attributes or constructor arguments, and initViews then lays the two frames out in the order
 * and orientation that edge requires. Tapping the handle slides the whole panel with a
 * TranslateAnimation. The running flag, set by the animation listeners, makes opening, closing,
 * expand and collapse do nothing while a slide is in progress. Each item keeps a count that enable
 * and disable calls raise and lower, and long-pressing an item whose count is above zero reports
 * it to every registered listener.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellarex.droidjoy.component.ComponentItem;
import com.bellarex.droidjoy.enumeration.ComponentPosition;
import com.bellarex.droidjoy.enumeration.GamePadComponentType;
import com.bellarex.droidjoy.listener.ComponentSelectListener;
import com.bellarex.droidjoy.util.ComponentTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class DockPanel extends LinearLayout {

	private FrameLayout contentLayout;

	/**
	 * Boxed so that null means no value was given; setDefaultValues then opens the panel by
	 * default. Set as soon as a slide starts, not when it ends.
	 */
	private Boolean isOpen;
	/**
	 * True from an animation's start callback until its end callback; checked before every open,
	 * close, expand and collapse.
	 */
	private Boolean running;

	/**
	 * Layout inflated into the content frame; the same id is also given to the adapter.
	 */
	private int contentLayoutId;
	private ListView listView;

	private ImageButton handleButton;
	private int handleDrawableId;

	/**
	 * Slide length in milliseconds, 500 unless the animationDuration attribute or
	 * setAnimationDuration changes it.
	 */
	private int animationDuration;

	/**
	 * Docking edge; it chooses orientation, gravity, child order and slide direction.
	 */
	private ComponentPosition position;

	private ComponentAdapter<ComponentItem> adapter;
	/**
	 * List handed to the adapter; findComponent and the enable, disable and reset methods walk it
	 * directly.
	 */
	private List<ComponentItem> components;

	/**
	 * Called in registration order when a long press qualifies.
	 */
	private List<ComponentSelectListener> listeners = new ArrayList<ComponentSelectListener>();

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Items whose count has reached zero are ignored, so only components that are still
			// available can be picked.
			if (adapter.getItem(position).getCount() > 0) {
				notifyListeners(adapter.getItem(position));
			}

			// Returning false reports the long click as not consumed.
			return false;
		}
	};

	/**
	 * Used when the panel is inflated from XML; all settings are read from the attributes in
	 * setDefaultValues.
	 */
	public DockPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initViews(attrs);
		} catch (Exception exception) {
			throw exception;
		}
	}

	/**
	 * Fields are set before initViews so that setDefaultValues keeps them. With no attributes the
	 * panel docks RIGHT and slides for 500 ms, and a null isDockPanelOpen opens it.
	 */
	public DockPanel(Context context, int contentLayoutResourceId, int handleButtonDrawableResourceId,
					  Boolean isDockPanelOpen) {
		super(context);

		contentLayoutId = contentLayoutResourceId;
		handleDrawableId = handleButtonDrawableResourceId;

		isOpen = isDockPanelOpen;

		initViews(null);
	}

	private void notifyListeners(ComponentItem component) {
		for (ComponentSelectListener listener : listeners) {
			listener.onComponentSelected(component);
		}
	}

	/**
	 * Adds one to the count and makes sure the item is enabled again.
	 */
	private void refreshComponent(ComponentItem component) {
		component.increaseCount();
		component.enable();
	}

	/**
	 * Takes one from the count and disables the item only when the count reaches zero: from 2 it
	 * stays enabled at 1, from 1 it is disabled at 0.
	 */
	private void hideComponent(ComponentItem component) {
		component.decreaseCount();

		if (component.getCount() == 0) {
			component.disable();
		}
	}

	private void initViews(AttributeSet attrs) {
		// Must run first, because the handle button, the adapter and the layout params below read
		// the ids and position it sets.
		setDefaultValues(attrs);

		createHandleButton();
		createListView();

		FrameLayout handleLayout = new FrameLayout(getContext());
		handleLayout.addView(handleButton);

		contentLayout = new FrameLayout(getContext());

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to contentLayout makes the inflated root the frame's first child, which is
		// where the list is placed below.
		inflater.inflate(contentLayoutId, contentLayout, true);

		// TOP and BOTTOM panels fill the width and wrap their height; LEFT and RIGHT panels do the
		// reverse. Both frames share the space with weight 1.
		if (!(position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT)) {
			handleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																		ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																	   ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		} else {
			handleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																		ViewGroup.LayoutParams.MATCH_PARENT, 1));
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	   ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		// For RIGHT and BOTTOM the handle goes first, so the content sits against the docking edge
		// and the handle faces inward. For LEFT and TOP the content comes first for the same
		// reason.
		if (position == ComponentPosition.RIGHT || position == ComponentPosition.BOTTOM) {
			addView(handleLayout);
			addView(contentLayout);
		} else {
			addView(contentLayout);
			addView(handleLayout);
		}

		// The list is nested inside the inflated root when that root is a ViewGroup; otherwise it
		// is added straight to the frame.
		if (contentLayout.getChildCount() > 0 && contentLayout.getChildAt(0) instanceof ViewGroup) {
			((ViewGroup) contentLayout.getChildAt(0)).addView(listView);
		} else {
			contentLayout.addView(listView);
		}

		// A closed start hides only the content, so the handle stays visible and can open it.
		if (!this.isOpen) {
			contentLayout.setVisibility(GONE);
		}
	}

	/**
	 * The handle is centred in its own frame with no padding or background, so only the drawable
	 * shows; a click toggles the panel.
	 */
	private void createHandleButton() {
		handleButton = new ImageButton(getContext());
		handleButton.setPadding(0, 0, 0, 0);
		handleButton.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																   ViewGroup.LayoutParams.WRAP_CONTENT,
																   Gravity.CENTER));

		handleButton.setBackgroundColor(Color.TRANSPARENT);
		handleButton.setImageResource(handleDrawableId);
		handleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel();
			}
		});
	}

	/**
	 * Creates a fresh empty item list and adapter each time it is called; initViews calls it once
	 * per panel.
	 */
	private void createListView() {
		listView = new ListView(getContext());
		listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
															   ViewGroup.LayoutParams.MATCH_PARENT));

		components = new ArrayList<ComponentItem>();
		adapter = new ComponentAdapter<ComponentItem>(getContext(), contentLayoutId, components);

		listView.setAdapter(adapter);

		// The divider is a fixed ARGB colour drawn 3 px tall.
		listView.setDivider(new ColorDrawable(-1725862475));
		listView.setDividerHeight(3);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}

	/**
	 * Slides the panel from its place toward the docking edge by the content's current width or
	 * height. For example, a RIGHT panel whose content is 200 px wide moves from 0 to +200 px.
	 * Sizes are read when the animation is built, so a content frame that has not been laid out
	 * gives a zero offset.
	 */
	private Animation createHideAnimation() {
		TranslateAnimation anim = null;

		switch (position) {
			case TOP:
				anim = new TranslateAnimation(0, 0, 0, -contentLayout.getHeight());
				break;
			case RIGHT:
				anim = new TranslateAnimation(0, contentLayout.getWidth(), 0, 0);
				break;
			case BOTTOM:
				anim = new TranslateAnimation(0, 0, 0, contentLayout.getHeight());
				break;
			case LEFT:
				anim = new TranslateAnimation(0, -contentLayout.getWidth(), 0, 0);
				break;
		}

		anim.setDuration(animationDuration);
		// Accelerates on the way out, while the show animation decelerates on the way in.
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				running = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The content is hidden only after the slide ends, so it stays visible during the
				// motion.
				contentLayout.setVisibility(GONE);
				running = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		return anim;
	}

	/**
	 * Mirror of the hide animation: it starts offset by the content size beyond the edge and ends
	 * at the panel's resting place.
	 */
	private Animation createShowAnimation() {
		TranslateAnimation anim = null;

		switch (position) {
			case TOP:
				anim = new TranslateAnimation(0, 0, -contentLayout.getHeight(), 0);
				break;
			case RIGHT:
				anim = new TranslateAnimation(contentLayout.getWidth(), 0, 0, 0);
				break;
			case BOTTOM:
				anim = new TranslateAnimation(0, 0, contentLayout.getHeight(), 0);
				break;
			case LEFT:
				anim = new TranslateAnimation(-contentLayout.getWidth(), 0, 0, 0);
				break;
		}

		anim.setDuration(animationDuration);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				running = true;
				// The content is made visible when the slide begins, so it is drawn while moving
				// in.
				contentLayout.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				running = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		return anim;
	}

	/**
	 * Ignored while a slide runs. The animation is started on the panel itself, so the handle
	 * moves with the content, and isOpen changes at once rather than when the slide ends.
	 */
	private void openPanel() {
		if (!running) {
			bringToFront();

			Animation showAnimation = createShowAnimation();

			this.setAnimation(showAnimation);
			startAnimation(showAnimation);
			isOpen = true;
		}
	}

	/**
	 * Same rules as openPanel, using the hide animation.
	 */
	private void closePanel() {
		if (!running) {
			bringToFront();

			Animation hideAnimation = createHideAnimation();

			this.setAnimation(hideAnimation);
			startAnimation(hideAnimation);
			isOpen = false;
		}
	}

	private void togglePanel() {
		if (isOpen) {
			closePanel();
		} else {
			openPanel();
		}
	}

	/**
	 * Starts from defaults (open, 500 ms, RIGHT), then replaces them with attribute values when
	 * attrs is present. Each missing attribute falls back to 500 ms, resource id 0 or open.
	 */
	private void setDefaultValues(AttributeSet attrs) {
		if (isOpen == null) {
			isOpen = true;
		}

		running = false;

		animationDuration = 500;
		setPosition(ComponentPosition.RIGHT);

		if (attrs != null) {
			animationDuration = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
															"animationDuration", 500);
			contentLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
															  "contentLayoutId", 0);
			handleDrawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
																"handleButtonDrawableResourceId", 0);
			isOpen = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isOpen", true);

			try {
				// componentPosition is an index into ComponentPosition.values(), so 2 gives
				// BOTTOM. A missing attribute makes parseInt fail and a number outside 0 to 3
				// overruns the array; both cases fall back to LEFT.
				int componentPositionId = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto",
																					"componentPosition"));

				position = ComponentPosition.values()[componentPositionId];
				setPosition(position);
			} catch (Exception exception) {
				setPosition(ComponentPosition.LEFT);
			}
		}
	}

	/**
	 * LEFT and RIGHT lay the children out in a row, TOP and BOTTOM in a column, each with gravity
	 * toward its edge.
	 */
	private void setPosition(ComponentPosition componentPosition) {
		position = componentPosition;

		switch (position) {
			case TOP:
				setOrientation(VERTICAL);
				setGravity(Gravity.TOP);
				break;
			case RIGHT:
				setOrientation(HORIZONTAL);
				setGravity(Gravity.RIGHT);
				break;
			case BOTTOM:
				setOrientation(VERTICAL);
				setGravity(Gravity.BOTTOM);
				break;
			case LEFT:
				setOrientation(HORIZONTAL);
				setGravity(Gravity.LEFT);
				break;
		}
	}

	/**
	 * Returns the first item of the given type, or null when none matches.
	 */
	public ComponentItem findComponent(GamePadComponentType type) {
		for (ComponentItem component : components) {
			if (component.getType() == type) {
				return component;
			}
		}

		return null;
	}

	/**
	 * Hides the content at once with no animation; does nothing while a slide is running.
	 */
	public void collapse() {
		if (!running) {
			contentLayout.setVisibility(View.GONE);
			isOpen = false;
		}
	}

	/**
	 * A null component is ignored. A plain type raises only the first item with the same type. A
	 * grouped type raises every grouped item, so one call lifts the count of the whole group.
	 */
	public void enableComponent(ComponentItem component) {
		if (component != null) {
			if (!ComponentTypeUtil.isGroupedType(component.getType())) {
				for (ComponentItem current : components) {
					if (current.getType() == component.getType()) {
						refreshComponent(current);
						break;
					}
				}
			} else {
				for (ComponentItem current : components) {
					if (ComponentTypeUtil.isGroupedType(current.getType())) {
						refreshComponent(current);
					}
				}
			}

			// Redraws the list so the new counts and enabled states show.
			adapter.notifyDataSetChanged();
		}
	}

	public void addListener(ComponentSelectListener listener) {
		listeners.add(listener);
	}

	/**
	 * Items are added one by one through the adapter, and the list is redrawn once at the end.
	 */
	public void addComponents(List<ComponentItem> items) {
		for (ComponentItem component : items) {
			adapter.add(component);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the content at once with no animation; does nothing while a slide is running.
	 */
	public void expand() {
		if (!running) {
			contentLayout.setVisibility(View.VISIBLE);
			isOpen = true;
		}
	}

	/**
	 * Mirror of enableComponent: a plain type lowers the first matching item and a grouped type
	 * lowers every grouped item, each disabled when its count hits zero.
	 */
	public void disableComponent(ComponentItem component) {
		if (!ComponentTypeUtil.isGroupedType(component.getType())) {
			for (ComponentItem current : components) {
				if (current.getType() == component.getType()) {
					hideComponent(current);
					break;
				}
			}
		} else {
			for (ComponentItem current : components) {
				if (ComponentTypeUtil.isGroupedType(current.getType())) {
					hideComponent(current);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void removeListener(ComponentSelectListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hides the whole panel, handle included, unlike collapse, which hides only the content.
	 */
	public void hide() {
		setVisibility(GONE);
	}

	public void show() {
		bringToFront();
		setVisibility(VISIBLE);
	}

	/**
	 * Resets each item's count, re-enables it, then redraws the list once.
	 */
	public void resetComponents() {
		for (ComponentItem component : components) {
			component.resetCount();
			component.enable();
		}

		adapter.notifyDataSetChanged();
	}

	public int getAnimationDuration() {
		return animationDuration;
	}

	public boolean getIsRunning() {
		return running;
	}

	public void setAnimationDuration(int duration) {
		animationDuration = duration;
	}
}
