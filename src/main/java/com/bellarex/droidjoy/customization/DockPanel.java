package com.bellarex.droidjoy.customization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.enumeration.DockPanelPosition;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.helper.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel layout for displaying all controls a user can
 * interact with. Components are
 * displayed in a list view on which interactions are performed.
 */
public class DockPanel extends LinearLayout {
    // List of component listeners
    private List<ComponentListener> componentListeners;
    // We need to watch this event for the panel to be measured
    // before the slide animations can be created.
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Never removed, so this runs after every layout pass. Each run rebuilds the slide
        // animations from the list panel's latest size and raises the panel again if it is open.
        public void onGlobalLayout() {
            createAnimations();
            bringToFrontIfOpen();
        }

    };
    private DockPanelPosition position;
    private int panelSize;
    private int handleButtonResource;
    private boolean isOpen;
    private int animationDuration;
    private Animation hideAnimation, showAnimation;
    /**
     * Custom attributes are looked up by name in this namespace, not through a styleable array.
     */
    private final String resAppNamespace = "http://schemas.android.com/apk/res-auto";
    private FrameLayout handlePanel, listPanel;
    private ComponentListAdapter<GamepadComponent> componentAdapter;
    // Are we in the animation state?
    // Important on preventing multiple animation start attempts.
    private boolean isAnimating = false;
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int position, long id) {
            GamepadComponent component = componentAdapter.getItem(position);

            // Nothing is released or reported when the item's count is zero or less, or when no
            // listener is registered. Returning false does not consume the long click.
            if (component == null
                    || component.getCount() <= 0
                    || componentListeners.size() <= 0)
                return false;

            deselectComponent(component);
            notifyComponentListeners(component);
            return false;
        }
    };

    public DockPanel(Context context) {
        super(context);
        initialize(null);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public DockPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public DockPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    // Read XML attributes and structurize UI
    private void initialize(AttributeSet attrs) {
        componentListeners = new ArrayList<>();

        // Attributes must be read first, because orientation, panel creation and list sizing all
        // depend on position and panelSize. The panels must exist before the button and list are
        // added to them.
        readAttributes(attrs);
        applyOrientation();
        createPanels();
        createHandleButton();
        createListView();

        // Order list view and handle button depending on position
        if (position == DockPanelPosition.RIGHT || position == DockPanelPosition.BOTTOM) {
            // For RIGHT and BOTTOM the handle goes first. In all four positions the list then sits
            // against the docked edge and the handle on the inner side.
            addView(handlePanel);
            addView(listPanel);
        } else {
            addView(listPanel);
            addView(handlePanel);
        }

        // Hide view if it shall be hidden
        listPanel.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Here we determine if the animation wants to be hidden or shown,
     * we will further distinguish what kind of animation is being executed
     * by the "hideOnEnd" parameter.
     *
     * @param animation - The animation
     * @param visibility    - The visibility to apply to the list panel
     * @param hideOnEnd    - Apply the visibility when the animation ends instead of when it starts?
     */
    private void bindVisibilityAnimation(Animation animation, final int visibility, final boolean hideOnEnd) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;

                // Showing makes the list visible as the slide begins, so it is seen moving in.
                if (!hideOnEnd) {
                    listPanel.setVisibility(visibility);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end, so the list stays visible while it slides out.
                if (hideOnEnd) {
                    listPanel.setVisibility(visibility);
                }

                // Cleared only when an animation ends. Until then slideOpen, slideClose,
                // showContainer and hideContainer do nothing.
                isAnimating = false;
            }
        });
    }

    /**
     * Read attributes of the dock panel view.
     *
     * @param attrs - Attributes for the view
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // The raw value must be an integer ordinal of DockPanelPosition. A missing value makes
            // parseInt throw and an out-of-range one fails the values() index; both end in the
            // catch.
            try {
                // Get current panel position
                int positionVal = Integer.parseInt(attrs.getAttributeValue(resAppNamespace, "componentPosition"));
                position = DockPanelPosition.values()[positionVal];
            }
            catch (Exception ex) {
                // If not parseable, set to left
                position = DockPanelPosition.LEFT;
            }

            // Is the view opened
            isOpen = attrs.getAttributeBooleanValue(resAppNamespace, "isDockPanelOpen", true);
            // Panel size in dp
            panelSize = attrs.getAttributeIntValue(resAppNamespace, "dockPanelSize", 150);
            // Handle button image
            handleButtonResource = attrs.getAttributeResourceValue(resAppNamespace, "handleButtonResource", 0);
            // Animation duration in milliseconds
            animationDuration = attrs.getAttributeIntValue(resAppNamespace, "animationDuration", 500);
        } else {
            // Default
            position = DockPanelPosition.LEFT;
            // Without attributes the panel starts open, with the same defaults the attribute
            // lookups fall back to.
            isOpen = true;
            panelSize = 150;
            handleButtonResource = 0;
            animationDuration = 500;
        }
    }

    /**
     * Notify all components listeners with given gamepad component
     */
    private void notifyComponentListeners(GamepadComponent component) {
        for (int i = 0; i < componentListeners.size(); i++) {
            componentListeners.get(i).onComponentChanged(component);
        }
    }

    /**
     * These four types act as one group: pressing or releasing any of them applies to every
     * action-button component in the list.
     */
    private boolean isActionButton(GamepadComponent component) {
        GamepadComponentType type = component.getType();

        return type == GamepadComponentType.ACTION_BUTTONS_ONE
                || type == GamepadComponentType.ACTION_BUTTONS_TWO
                || type == GamepadComponentType.ACTION_BUTTONS_FOUR
                || type == GamepadComponentType.ACTION_BUTTONS_SIX;
    }

    /**
     * Create empty frame layout
     *
     * @return new frame layout instance
     */
    private FrameLayout createFrameLayout() {
        return new FrameLayout(getContext());
    }

    /**
     * Slide the container open
     */
    private void slideOpen() {
        // isOpen flips as soon as a slide starts, not when it ends. A click on the handle during
        // the slide is ignored through isAnimating.
        if (!isAnimating) {
            // Raised first so the sliding panel draws over its siblings.
            bringToFront();
            setAnimation(showAnimation);
            // The whole panel, handle included, is translated by the list's size. For LEFT with a
            // 300 px list, the list is made visible and the handle is laid out at x 300. The slide
            // from -300 to 0 therefore starts the handle where it sat while closed.
            startAnimation(showAnimation);
            isOpen = true;
        }
    }

    /**
     * Get layout parameters for main container
     */
    private ViewGroup.LayoutParams getContainerLayoutParams() {
        // Orientation is horizontal when position is left or right
        if (position == DockPanelPosition.LEFT || position == DockPanelPosition.RIGHT) {
            // Along the docked edge each container fills the parent; across it, it wraps its
            // content.
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Get layout parameters for list view
     */
    private ViewGroup.LayoutParams getListViewLayoutParams() {
        // Orientation is horizontal when position is left or right
        if (position == DockPanelPosition.LEFT || position == DockPanelPosition.RIGHT) {
            // Only the list gets a fixed thickness, panelSize dp, across the docked edge.
            return new FrameLayout.LayoutParams(ViewUtil.dpToPx(getContext(), panelSize), FrameLayout.LayoutParams.MATCH_PARENT);
        }

        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(getContext(), panelSize));
    }

    /**
     * Slide the container back to its hiding place
     */
    private void slideClose() {
        if (!isAnimating) {
            bringToFront();
            setAnimation(hideAnimation);
            // For LEFT with a 300 px list everything slides by -300. When the list then goes GONE,
            // the handle is laid out at x 0, exactly where the slide left it.
            startAnimation(hideAnimation);
            isOpen = false;
        }
    }

    /**
     * Set linear layout properties
     */
    @SuppressLint("RtlHardcoded")
    private void applyOrientation() {
        switch (position) {
            case LEFT:
                this.setOrientation(HORIZONTAL);
                this.setGravity(Gravity.LEFT);
                break;
            case TOP:
                this.setOrientation(VERTICAL);
                this.setGravity(Gravity.TOP);
                break;
            case RIGHT:
                this.setOrientation(HORIZONTAL);
                this.setGravity(Gravity.RIGHT);
                break;
            case BOTTOM:
                this.setOrientation(VERTICAL);
                this.setGravity(Gravity.BOTTOM);
                break;

        }
    }

    /**
     * Creates the layout for all views.
     */
    private void createPanels() {
        handlePanel = createFrameLayout();
        listPanel = createFrameLayout();

        handlePanel.setLayoutParams(getContainerLayoutParams());
        listPanel.setLayoutParams(getContainerLayoutParams());

        // Set background of the list view container
        listPanel.setBackgroundResource(R.drawable.dock_panel_background_left);
    }

    /**
     * Create the interactive handle button
     */
    private void createHandleButton() {
        ImageButton handleButton = new ImageButton(getContext());

        // Remove the padding around the button image
        handleButton.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams handleButtonParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Margins are raw pixels, not dp.
        handleButtonParams.setMargins(15, 15, 15, 15);

        // Center the button and make its background transparent
        handleButton.setLayoutParams(handleButtonParams);
        handleButton.setBackgroundColor(Color.TRANSPARENT);

        // Set button image
        handleButton.setImageResource(handleButtonResource);

        // Listen to click events on the handle button
        handleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen)
                    slideClose();
                else
                    slideOpen();
            }
        });

        // Add to the handle panel
        handlePanel.addView(handleButton);
    }

    /**
     * Creates the list view of gamepad components
     */
    private void createListView() {
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(getListViewLayoutParams());

        // Starts empty; addComponents fills it once.
        List<GamepadComponent> items = new ArrayList<>();

        componentAdapter = new ComponentListAdapter<>(getContext(),
                R.layout.dock_panel_list_item, items);
        listView.setAdapter(componentAdapter);

        // Settings of the list
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        // Divider thickness in pixels.
        listView.setDividerHeight(3);

        // Bind item long click actions
        listView.setOnItemLongClickListener(itemLongClickListener);

        listPanel.addView(listView);
    }

    /**
     * Create animations
     */
    private void createAnimations() {
        // A closed list panel is not laid out, so it is measured for the size it opens to.
        if (listPanel.getVisibility() == View.GONE)
            listPanel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        //noinspection ConstantConditions
        switch (position) {
            case LEFT:
                // LEFT and TOP slide in the negative direction, RIGHT and BOTTOM in the positive
                // one. Each moves by the list panel's measured width or height in pixels.
                hideAnimation = new TranslateAnimation(0, -listPanel.getMeasuredWidth(), 0, 0);
                showAnimation = new TranslateAnimation(-listPanel.getMeasuredWidth(), 0, 0, 0);
                break;
            case TOP:
                hideAnimation = new TranslateAnimation(0, 0, 0, -listPanel.getMeasuredHeight());
                showAnimation = new TranslateAnimation(0, 0, -listPanel.getMeasuredHeight(), 0);
                break;
            case RIGHT:
                hideAnimation = new TranslateAnimation(0, +listPanel.getMeasuredWidth(), 0, 0);
                showAnimation = new TranslateAnimation(+listPanel.getMeasuredWidth(), 0, 0, 0);
                break;
            case BOTTOM:
                hideAnimation = new TranslateAnimation(0, 0, 0, +listPanel.getMeasuredHeight());
                showAnimation = new TranslateAnimation(0, 0, +listPanel.getMeasuredHeight(), 0);
                break;
        }

        // Set animation durations
        hideAnimation.setDuration(animationDuration);
        showAnimation.setDuration(animationDuration);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setInterpolator(new AccelerateInterpolator());

        // Bind to animation listeners
        bindVisibilityAnimation(hideAnimation, View.GONE, true);
        bindVisibilityAnimation(showAnimation, View.VISIBLE, false);
    }

    /**
     * Bring the window to the front if opened.
     */
    private void bringToFrontIfOpen() {
        // If the panel is opened, make sure we bring it to the front
        if (isOpen) {
            bringToFront();
        }
    }

    /**
     * Finds a component by a specified type.
     *
     * @param type - The component type
     * @return Found component with that type or null
     */
    public GamepadComponent findComponent(GamepadComponentType type) {
        List<GamepadComponent> components = componentAdapter.getItems();
        GamepadComponent component = null;

        // The first match in list order is returned.
        for (GamepadComponent c : components) {
            if (c.getType() == type) {
                component = c;
                break;
            }
        }

        return component;
    }

    // Reset all components
    public void resetComponents() {
        for (GamepadComponent component : componentAdapter.getItems()) {
            component.reset();
        }

        // Redraws the list so the reset states show.
        componentAdapter.notifyDataSetChanged();
    }

    // Add a component listener to be notified on component changes
    public void addComponentListener(ComponentListener componentListener) {
        componentListeners.add(componentListener);
    }

    /**
     * Press a gamepad component
     *
     * @param component - Component to be pressed
     */
    public void pressComponent(GamepadComponent component) {
        // Any action button presses the whole action-button group; other components are pressed
        // alone.
        if (isActionButton(component)) {
            for (GamepadComponent gamepadComponent : componentAdapter.getItems()) {
                if (isActionButton(gamepadComponent)) {
                    gamepadComponent.press();
                }
            }
        } else {
            component.press();
        }

        componentAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a list of components to the
     * list view.
     *
     * @param components - Component collection to add
     */
    public void addComponents(List<GamepadComponent> components) {
        // Only initialize once
        if (!componentAdapter.isEmpty())
            return;

        // While the adapter holds any item, later calls are ignored. An empty list leaves the
        // adapter empty, so a later call can still fill it.
        for (GamepadComponent component : components) {
            componentAdapter.add(component);
        }
    }

    // Hide embedded component list view
    public void hideContainer() {
        if (!isAnimating) {
            // Immediate, with no slide, and ignored while an animation runs.
            listPanel.setVisibility(View.GONE);
            isOpen = false;
        }
    }

    /**
     * Deselect (release) a gamepad component
     *
     * @param component - Component to be released
     */
    public void deselectComponent(GamepadComponent component) {
        // Mirrors pressComponent: the action-button group is released together.
        if (isActionButton(component)) {
            for (GamepadComponent gamepadComponent : componentAdapter.getItems()) {
                if (isActionButton(gamepadComponent)) {
                    gamepadComponent.release();
                }
            }
        } else {
            component.release();
        }

        componentAdapter.notifyDataSetChanged();
    }

    // Show embedded component list view
    public void showContainer() {
        if (!isAnimating) {
            listPanel.setVisibility(View.VISIBLE);
            isOpen = true;
        }
    }

    // Hide whole panel
    public void hidePanel() {
        setVisibility(View.GONE);
    }

    // Display the panel
    public void showPanel() {
        // Raised before being shown so it appears above its siblings.
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    // Interface to detect component changes in list
    public interface ComponentListener {
        void onComponentChanged(GamepadComponent gamepadComponent);
    }
}
