/*
 * Runs the screen where the user lays out gamepad controls. Available component types sit in a
 * dock, chosen ones become resizable views on a drag surface, and their placements are stored per
 * named profile through PreferenceManager. onCreate wires the views, fills the dock and registers
 * a one-shot layout listener that launches CreateProfileActivity for a result. onActivityResult
 * reads the chosen profile type, name and template, then creates an empty profile, places and
 * saves a template, or restores stored placements. From then on, callbacks from the dock, edit bar
 * and drag surface drive adding, editing, removing, saving and deleting, with the surface's
 * modified flag gating saves and the back-press prompt.
 */
package com.bellarex.droidjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.customization.BaseComponentView;
import com.bellarex.droidjoy.customization.CenterResizeLayout;
import com.bellarex.droidjoy.customization.DockPanel;
import com.bellarex.droidjoy.customization.DragSurfaceLayout;
import com.bellarex.droidjoy.customization.EditBar;
import com.bellarex.droidjoy.customization.GridOverlayView;
import com.bellarex.droidjoy.customization.ResizableContainer;
import com.bellarex.droidjoy.customization.ResizeHandleLayout;
import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.CustomizeAction;
import com.bellarex.droidjoy.enumeration.DragMode;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.enumeration.ProfileType;
import com.bellarex.droidjoy.helper.ViewUtil;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for both the dock and the edit bar, but is registered with them only after a
 * profile has been chosen successfully, through attachListeners.
 */
public class CustomizeActivity extends Activity implements DockPanel.ComponentListener, EditBar.EditBarListener {
    private PreferenceManager preferenceManager;
    private RelativeLayout rootView;
    private GridOverlayView gridOverlay;
    private DragSurfaceLayout dragSurface;
    private DockPanel dockPanel;
    private EditBar editBar;
    private Vibrator vibrator;
    /**
     * Caches ActivityResult.values() so that a request code, which is an enum ordinal, can be
     * mapped back to its constant in onActivityResult.
     */
    private ActivityResult[] activityResults;
    private ProfileType profileType;
    private String profileName;
    private String templateName;
    /**
     * Holds the configuration's smallest screen width in dp, not the current width; it feeds
     * ViewUtil.getScaleFactor when sizing shoulder and volume buttons from their reference
     * drawable.
     */
    private int screenWidthDp;
    /**
     * Vibration length in milliseconds when a component is added from the dock; longVibrateMs is
     * used after a successful save.
     */
    private final int shortVibrateMs = 70;
    private final int longVibrateMs = 250;
    /**
     * These immersive fullscreen flags are applied in onCreate and again whenever the window
     * regains focus.
     */
    private final int immersiveUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Cleared by launchProfileChooser, so the layout listener opens the chooser only if nothing
     * else has launched it first.
     */
    private boolean showProfileChooser = true;
    /**
     * Guards attachListeners; choosing a profile again after a delete would otherwise register
     * this activity twice with the dock and the edit bar.
     */
    private boolean listenersAttached = false;
    /**
     * Runs after a layout pass, when the placeholder views have real sizes and positions. It
     * removes itself on its first call, so only the first completed layout can launch the chooser.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (showProfileChooser) {
                launchProfileChooser();
            }
        }
    };

    /**
     * Converts a stored placement into absolute layout params: size from the placement, position
     * as left and top margins, right and bottom zero. Example: x=120, y=40, 200x150 gives params
     * 200x150 with margins (120, 40, 0, 0).
     */
    private RelativeLayout.LayoutParams toLayoutParams(ComponentPlacement cp) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cp.getWidth(), cp.getHeight());
        lp.setMargins(cp.getX(), cp.getY(), 0, 0);
        return lp;
    }

    /**
     * Works out where a template component goes by reading placeholder views in the inflated
     * layout: size from the placeholder's layout params, position from its current X and Y. Those
     * coordinates are meaningful only after layout, which holds because templates are loaded from
     * the chooser result. Types not listed fall back to the left analog stick placeholder.
     */
    private RelativeLayout.LayoutParams getComponentLayoutParams(GamepadComponentType type) {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams lp;
        View view;
        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            view = findViewById(R.id.leftAnalogStick);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            view = findViewById(R.id.rightAnalogStick);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.POV) {
            // POV uses the left pad placeholder only when the template name equals the
            // jumpTemplate string resource; every other template uses the right one.
            if (templateName.equals(getResources().getString(R.string.jumpTemplate))) {
                view = findViewById(R.id.leftPovStick);
            } else {
                view = findViewById(R.id.rightPovStick);
            }
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.START_BUTTON) {
            view = findViewById(R.id.startButton);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.MENU_BUTTON) {
            view = findViewById(R.id.menuButton);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            view = findViewById(R.id.triggerButtonLeft);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            view = findViewById(R.id.triggerButtonRight);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.ACTION_BUTTONS_SIX ||
                type == GamepadComponentType.ACTION_BUTTONS_FOUR ||
                type == GamepadComponentType.ACTION_BUTTONS_TWO ||
                type == GamepadComponentType.ACTION_BUTTONS_ONE) {
            view = findViewById(R.id.actionButtons);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT ||
                type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {
            // Shoulder buttons take their size from the reference drawable's intrinsic size times
            // the screen scale factor, not from the placeholder's params. A throwaway View carries
            // the placeholder's coordinates so the shared code at the end can read them.
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.reference_drawable_shoulder);
            int resId = type == GamepadComponentType.SHOULDER_BUTTON_LEFT ?
                    R.id.shoulderButtonLeft : R.id.shoulderButtonRight;
            View reference = findViewById(resId);
            RelativeLayout.LayoutParams referenceLayout = (RelativeLayout.LayoutParams) reference.getLayoutParams();

            view = new View(this);
            view.setX(reference.getX());
            view.setY(reference.getY());

            layoutParams = new RelativeLayout.LayoutParams(referenceLayout);
            layoutParams.width = (int) (drawable.getIntrinsicWidth() * ViewUtil.getScaleFactor(screenWidthDp));
            layoutParams.height = (int) (drawable.getIntrinsicHeight() * ViewUtil.getScaleFactor(screenWidthDp));
            // A placeholder right of x=0 is treated as a right edge, so the component shifts left
            // by its own width. Example: reference x=1000, width 150 gives x=850. At x=0 it stays
            // left-aligned.
            if (view.getX() > 0) {
                view.setX(view.getX() - layoutParams.width);
            }
        } else {
            view = findViewById(R.id.leftAnalogStick);
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.leftAnalogStick).getLayoutParams();
        }
        // Only width, height and the left and top margins are carried over; rules and other
        // margins from the source params are dropped, so the component is positioned absolutely
        // inside the drag surface.
        lp = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        lp.setMargins((int) view.getX(), (int) view.getY(), 0, 0);
        return lp;
    }

    /**
     * Chooses the container class by type. Start, menu and trigger buttons get ResizableContainer;
     * shoulder and software volume buttons get CenterResizeLayout; all other types get the base
     * ResizeHandleLayout. The width and height passed in are the type's default size, not the
     * placed size.
     */
    private ResizeHandleLayout createComponentView(GamepadComponent component, int width, int height) {
        GamepadComponentType type = component.getType();

        ResizeHandleLayout componentView;

        if (type == GamepadComponentType.START_BUTTON || type == GamepadComponentType.MENU_BUTTON ||
                type == GamepadComponentType.TRIGGER_BUTTON_LEFT || type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            componentView = new ResizableContainer(getApplicationContext(), component, width, height);
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT || type == GamepadComponentType.SHOULDER_BUTTON_RIGHT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT || type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            componentView = new CenterResizeLayout(getApplicationContext(), component, width, height);
        } else {
            componentView = new ResizeHandleLayout(getApplicationContext(), component, width, height);
        }
        return componentView;
    }

    /**
     * Builds the on-surface view for one component. The drawable and the default width and height
     * depend only on the type, while lp sets the actual size and position. The image goes inside
     * the resize container, and the container is added to the drag surface.
     */
    private void addComponent(GamepadComponent component, RelativeLayout.LayoutParams lp) {
        int resId = getComponentDrawableRes(component.getType());
        int width = getComponentWidth(component.getType());
        int height = getComponentHeight(component.getType());

        ImageView componentImageView = createComponentImageView();
        componentImageView.setBackgroundResource(resId);

        BaseComponentView componentLayout = createComponentView(component, width, height);
        componentLayout.setLayoutParams(lp);
        componentLayout.attachContent(componentImageView);
        dragSurface.addView(componentLayout);
    }

    /**
     * IDLE clears the selection, restores the default edit bar at the right and shows the dock.
     * EDITING switches the edit bar to its edit controls and hides the dock. Any other action
     * changes nothing.
     */
    private void applyAction(CustomizeAction action) {
        switch (action) {
            case IDLE:
                dragSurface.clearSelection();
                editBar.showDefaultLayout();
                editBar.moveToRight();
                dockPanel.showPanel();
                break;
            case EDITING:
                editBar.showEditLayout();
                dockPanel.hidePanel();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the size for a newly added component. Only width and height are copied, so the new
     * component starts with zero margins at the top-left of the surface. Sticks and POV share the
     * directionComponent placeholder, shoulder and volume buttons use the scaled reference
     * drawable, action buttons use actionComponent, and every other type uses menuButtonComponent.
     */
    private RelativeLayout.LayoutParams getDefaultLayoutParams(GamepadComponentType type) {
        RelativeLayout.LayoutParams layoutParams;
        if (type == GamepadComponentType.JOYSTICK_MAIN || type == GamepadComponentType.JOYSTICK_SECOND ||
                type == GamepadComponentType.POV) {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.directionComponent).getLayoutParams();
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT || type == GamepadComponentType.SHOULDER_BUTTON_RIGHT ||
                type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT || type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            Drawable d = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.reference_drawable_shoulder);
            int width = (int) (d.getIntrinsicWidth() * ViewUtil.getScaleFactor(screenWidthDp));
            int height = (int) (d.getIntrinsicHeight() * ViewUtil.getScaleFactor(screenWidthDp));
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE ||
                type == GamepadComponentType.ACTION_BUTTONS_TWO ||
                type == GamepadComponentType.ACTION_BUTTONS_FOUR ||
                type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.actionComponent).getLayoutParams();
        } else {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.menuButtonComponent).getLayoutParams();
        }
        return new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
    }

    private int getComponentDrawableRes(GamepadComponentType type) {
        // Stays -1 for any type without a branch; each of the fifteen types put in the dock by
        // populateDock has one.
        int resId = -1;
        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            resId = R.drawable.analog_main;
        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            resId = R.drawable.analog_second;
        } else if (type == GamepadComponentType.POV) {
            resId = R.drawable.directional_pad;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            resId = R.drawable.action_buttons_six;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_FOUR) {
            resId = R.drawable.action_buttons_four;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_TWO) {
            resId = R.drawable.action_buttons_two;
        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE) {
            resId = R.drawable.action_buttons_one;
        } else if (type == GamepadComponentType.START_BUTTON) {
            resId = R.drawable.button_start;
        } else if (type == GamepadComponentType.MENU_BUTTON) {
            resId = R.drawable.button_menu;
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            resId = R.drawable.button_left_trigger;
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            resId = R.drawable.button_right_trigger;
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT) {
            resId = R.drawable.shoulder_left_customize_button;
        } else if (type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {
            resId = R.drawable.shoulder_right_customize_button;
        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT) {
            resId = R.drawable.software_volume_left_customize_button;
        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            resId = R.drawable.software_volume_right_customize_button;
        }
        return resId;
    }

    /**
     * Each call builds fresh params through getDefaultLayoutParams, so addComponent resolves the
     * default size twice, once for width and once for height.
     */
    private int getComponentWidth(GamepadComponentType type) {
        return getDefaultLayoutParams(type).width;
    }

    private int getComponentHeight(GamepadComponentType type) {
        return getDefaultLayoutParams(type).height;
    }

    /**
     * Restores a saved profile: each placement becomes layout params, its dock component is found
     * by type and deselected, and a view is added at the stored size and position.
     */
    private void loadProfile() {
        // first, get all placements on our profile
        List<ComponentPlacement> placements = preferenceManager.loadProfilePreferences(profileName);

        // we will also have to check if our placement has anything
        // if it has something, then we need to hide the container
        if (placements.size() > 0) {
            // The dock container is hidden only when the profile has at least one placement; an
            // empty profile leaves it as it was.
            dockPanel.hideContainer();
        }

        // A RuntimeException anywhere in the loop stops the remaining placements from being added.
        // Components added before the failure stay on the surface, and a non-cancelable dialog
        // with a single OK button reports the problem.
        try {
            for (ComponentPlacement placement : placements) {
                RelativeLayout.LayoutParams lp = toLayoutParams(placement);
                GamepadComponent component = dockPanel.findComponent(placement.getType());
                dockPanel.deselectComponent(component);
                addComponent(component, lp);
            }
        } catch (RuntimeException e) {
            // the stored profile could not be restored
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.loadProfileProblem))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // we need to do this so that our added components are not over our docked component
        dockPanel.bringToFront();
        // Runs after the dock is raised, so the edit bar ends up above both the dock and the added
        // components.
        editBar.bringToFront();
    }

    /**
     * Places the components listed by GamepadTemplates for the chosen template, each positioned
     * from its placeholder view. With a null template name nothing is added and only the z-order
     * is adjusted.
     */
    private void loadTemplate() {
        // first we need to check what is our template
        if (templateName != null) {
            dockPanel.hideContainer();
            List<GamepadComponentType> typeList = GamepadTemplates.getTemplate(templateName);
            for (GamepadComponentType type : typeList) {
                RelativeLayout.LayoutParams lp = getComponentLayoutParams(type);
                GamepadComponent component = dockPanel.findComponent(type);
                dockPanel.deselectComponent(component);
                addComponent(component, lp);
            }
        }

        // we need to do this so that our added components are not over our docked component
        dockPanel.bringToFront();
        editBar.bringToFront();
    }

    private void launchProfileChooser() {
        // the layout listener must not open the chooser again
        showProfileChooser = false;
        // launch profile activity to initialize our data
        Intent intent = new Intent(CustomizeActivity.this, CreateProfileActivity.class);
        // The request code is the CHOOSE_PROFILE ordinal, which onActivityResult maps back through
        // activityResults.
        startActivityForResult(intent, ActivityResult.CHOOSE_PROFILE.ordinal());
    }

    /**
     * Idempotent: the first call registers this activity with the dock and the edit bar, and later
     * calls do nothing.
     */
    private void attachListeners() {
        if (!listenersAttached) {
            listenersAttached = true;
            dockPanel.addComponentListener(this);
            editBar.addListener(this);
        }
    }

    /**
     * Fills the dock with fifteen components, one for each type used on this screen, each with a
     * count of 1, a normal and a gray icon, and two float values. Sticks, POV and action buttons
     * share 1.45 and 0.75; start, menu and triggers share 1.85 and 1.0; shoulder and volume
     * buttons share 1.5 and 0.75.
     */
    private void populateDock() {
        List<GamepadComponent> components = new ArrayList<>();
        components.add(new GamepadComponent(GamepadComponentType.JOYSTICK_MAIN, 1,
                R.drawable.joystick_symbol_main, R.drawable.joystick_symbol_main_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.JOYSTICK_SECOND, 1,
                R.drawable.joystick_symbol_second, R.drawable.joystick_symbol_second_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.POV, 1,
                R.drawable.digital_symbol, R.drawable.digital_symbol_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.ACTION_BUTTONS_SIX, 1,
                R.drawable.action_buttons_six_symbol, R.drawable.action_buttons_six_symbol_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.ACTION_BUTTONS_FOUR, 1,
                R.drawable.action_buttons_four_symbol, R.drawable.action_buttons_four_symbol_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.ACTION_BUTTONS_TWO, 1,
                R.drawable.action_buttons_two_symbol, R.drawable.action_buttons_two_symbol_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.ACTION_BUTTONS_ONE, 1,
                R.drawable.action_buttons_one_symbol, R.drawable.action_buttons_one_symbol_gray, 1.45f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.START_BUTTON, 1,
                R.drawable.menu_start_symbol, R.drawable.menu_start_symbol_gray, 1.85f, 1.0f));
        components.add(new GamepadComponent(GamepadComponentType.MENU_BUTTON, 1,
                R.drawable.menu_select_symbol, R.drawable.menu_select_symbol_gray, 1.85f, 1.0f));
        components.add(new GamepadComponent(GamepadComponentType.TRIGGER_BUTTON_LEFT, 1,
                R.drawable.left_trigger_symbol, R.drawable.left_trigger_symbol_gray, 1.85f, 1.0f));
        components.add(new GamepadComponent(GamepadComponentType.TRIGGER_BUTTON_RIGHT, 1,
                R.drawable.right_trigger_symbol, R.drawable.right_trigger_symbol_gray, 1.85f, 1.0f));
        components.add(new GamepadComponent(GamepadComponentType.SHOULDER_BUTTON_LEFT, 1,
                R.drawable.shoulder_button_left_symbol, R.drawable.shoulder_button_left_symbol_gray, 1.5f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.SHOULDER_BUTTON_RIGHT, 1,
                R.drawable.shoulder_button_right_symbol, R.drawable.shoulder_button_right_symbol_gray, 1.5f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT, 1,
                R.drawable.volume_button_left_symbol, R.drawable.volume_button_left_symbol_gray, 1.5f, 0.75f));
        components.add(new GamepadComponent(GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT, 1,
                R.drawable.volume_button_right_symbol, R.drawable.volume_button_right_symbol_gray, 1.5f, 0.75f));
        dockPanel.addComponents(components);
    }

    /**
     * Any change reported by the drag surface switches the screen to editing. The inverse of the
     * overlap state is passed to the edit bar, so its acceptable status is false while components
     * overlap.
     */
    private void setupDragListener() {
        dragSurface.addChangeListener(new DragSurfaceLayout.ChangeListener() {
            @Override
            public void onChanged() {
                // a component on the drag surface was changed, switch to editing
                applyAction(CustomizeAction.EDITING);
            }

            @Override
            public void onOverlapChanged(boolean isOverlapping) {
                // this means the overlap status of components changed
                editBar.setAcceptableStatus(!isOverlapping);
            }
        });
    }

    /**
     * The image fills its container, and FIT_CENTER keeps the drawable's aspect ratio inside
     * whatever size the container is resized to.
     */
    private ImageView createComponentImageView() {
        ImageView iv = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setAdjustViewBounds(true);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Writes the current surface placements under profileName and then clears the modified flag,
     * so onSave and onBackPressed treat the layout as saved.
     */
    private void saveProfile() {
        List<ComponentPlacement> components = dragSurface.getAllGamepadComponentsForProfile();
        preferenceManager.saveProfilePreferences(profileName, components);
        dragSurface.clearModified();
    }

    @Override
    public void onCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.removeComponent));
        builder.setMessage(getString(R.string.removeComponentHint))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DragSurfaceLayout.EditableComponent currentDraggedItem = dragSurface.getCurrentDraggedItem();
                        GamepadComponent component = dockPanel.findComponent(currentDraggedItem.getComponentType());
                        if (component != null) {
                            dockPanel.pressComponent(component);
                            dragSurface.removeCurrentComponent();
                            applyAction(CustomizeAction.IDLE);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog msgToUser = builder.create();
        msgToUser.show();
    }

    @Override
    public void onComponentChanged(GamepadComponent component) {
        // add the chosen component with its default size
        vibrator.vibrate(shortVibrateMs);
        dockPanel.hideContainer();
        RelativeLayout.LayoutParams lp = getDefaultLayoutParams(component.getType());
        addComponent(component, lp);
    }

    @Override
    public void onDragModeChanged(DragMode dragMode) {
        dragSurface.setDragMode(dragMode);
    }

    @Override
    public void onAccept() {
        applyAction(CustomizeAction.IDLE);
    }

    @Override
    public void onSave() {
        // first, we notify if there are errors
        if (dragSurface.checkAllOverlaps()) {
            ViewUtil.showSnackbar(this, getString(R.string.resolveConflicts), android.support.v4.content.ContextCompat.getColor(this, R.color.colorRed));
        } else if (dragSurface.isModified()) {
            // this means we need to save
            saveProfile();
            vibrator.vibrate(longVibrateMs);
            ViewUtil.showSnackbar(this, String.format(getString(R.string.successfullySaved), profileName),  android.support.v4.content.ContextCompat.getColor(this, R.color.colorGreen));
        }
    }

    @Override
    public void onDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.deleteProfile));
        builder.setMessage(getString(R.string.deleteProfileHint))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferenceManager.deleteProfile(profileName);
                        dragSurface.removeAllEditables();
                        dockPanel.resetComponents();
                        dockPanel.showContainer();
                        dialog.cancel();
                        launchProfileChooser();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog msgToUser = builder.create();
        msgToUser.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResult result = activityResults[requestCode];
        switch (result) {
            case CHOOSE_PROFILE:
                // Any result other than RESULT_OK, such as the user backing out of the chooser,
                // finishes this activity, so the screen is never left open without a profile.
                if (resultCode == RESULT_OK) {
                    attachListeners();
                    // Clears the flag before any components are added for the newly chosen
                    // profile.
                    dragSurface.clearModified();
                    profileType = (ProfileType) data.getSerializableExtra(IntentMsg.PROFILE_TYPE.toString());
                    profileName = data.getStringExtra(IntentMsg.PROFILE_NAME.toString());
                    templateName = data.getStringExtra(IntentMsg.TEMPLATE_NAME.toString());
                    // NEW creates the profile and leaves the surface empty. TEMPLATE creates the
                    // profile, places the template components and saves them at once, so the
                    // stored profile matches the screen and the modified flag is cleared. Every
                    // other type loads the stored placements.
                    if (profileType == ProfileType.NEW) {
                        // in this case we know that we'll need to create the profile from scratch
                        preferenceManager.createProfile(profileName);
                    } else if (profileType == ProfileType.TEMPLATE) {
                        // in this case, we also create a profile
                        preferenceManager.createProfile(profileName);
                        loadTemplate();
                        saveProfile();
                    } else {
                        loadProfile();
                        // Clears the flag again after loading, so a restored layout counts as
                        // unchanged until the user edits it.
                        dragSurface.clearModified();
                    }
                    // The snackbar says "loaded" only for OLD profiles; NEW and TEMPLATE both
                    // report "created".
                    ViewUtil.showSnackbar(this, String.format(getString(
                            profileType == ProfileType.OLD ? R.string.successfullyLoaded : R.string.successfullyCreated), profileName),
                            android.support.v4.content.ContextCompat.getColor(this, R.color.colorGreen));
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (dragSurface.isModified()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.discardChanges));
            builder.setMessage(getString(R.string.discardChangesHint))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog msgToUser = builder.create();
            msgToUser.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are looked up after setContentView, the dock is filled and the
        // drag listener is set before any profile is loaded, and the layout listener is registered
        // last so the chooser opens after the first layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        activityResults = ActivityResult.values();
        // Uses the smallest screen width so component scaling stays the same in portrait and
        // landscape.
        screenWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;

        // get references to our views
        rootView = findViewById(R.id.customizeRootView);
        gridOverlay = findViewById(R.id.gridOverlayView);
        dragSurface = findViewById(R.id.dragSurface);
        // Gives the drag surface the overlay's cell dimensions so that both work with the same
        // grid.
        dragSurface.setGridCellSize(new Point(gridOverlay.getGridCellWidth(), gridOverlay.getGridCellHeight()));
        dockPanel = findViewById(R.id.dockPanelControl);
        editBar = findViewById(R.id.editBar);
        // populate our docked panel
        populateDock();
        // setup drag listeners
        setupDragListener();
        // set fullscreen immersive
        getWindow().getDecorView().setSystemUiVisibility(immersiveUiFlags);
        // launch the profile chooser once the layout is done
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDestroy() {
        preferenceManager = null;
        dragSurface.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(immersiveUiFlags);
        }
    }
}
