/*
 * Robolectric tests that drive the profile editor end to end, joined as the app joins them. Each
 * test stores profiles through PreferenceManager, then open starts CustomizeActivity, takes the
 * CreateProfileActivity request the editor makes after its first layout, drives that chooser and
 * hands its result back through receiveResult. The test then touches and clicks the dock, drag
 * surface and edit bar, and checks layout margins, the raw strings in shared preferences and
 * snackbar texts. The helpers share the editor, chooserRequest and surface fields that openEditor
 * sets, so open must run before any helper that reads them.
 */
package com.bellarex.droidjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellarex.droidjoy.customization.BaseComponentView;
import com.bellarex.droidjoy.customization.DockPanel;
import com.bellarex.droidjoy.customization.DragSurfaceLayout;
import com.bellarex.droidjoy.customization.EditBar;
import com.bellarex.droidjoy.customization.GridOverlayView;
import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's jobs, driven as the app joins them: the editor opens the chooser, the chooser's
 * result comes back, then the dock, surface and edit bar are used by touch and click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CustomizeActivityTest {
    /**
     * The editor from the latest openEditor; each call to open replaces it, so a second open in
     * one test works on a fresh activity.
     */
    private CustomizeActivity editor;
    /**
     * The exact intent the editor started for a result; returnToEditor passes it back so
     * receiveResult matches the pending request.
     */
    private Intent chooserRequest;
    private DragSurfaceLayout surface;

    /** The support library's snackbar queue is static: one left showing would hold back the next. */
    private static void resetSnackbars() {
        try {
            // The queue's singleton sits in a private static field, so reflection is the only way
            // to reach it.
            Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            // A static field takes a null receiver; setting it to null leaves the next snackbar to
            // build a fresh manager.
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A failed lookup ends the test here instead of letting it go on with a stale queue
            // that hides later messages.
            throw new AssertionError(e);
        }
    }

    private void clickSave() {
        // The queue is cleared first so the save snackbar is shown at once and snackbarText finds
        // it, not a message still showing from the load.
        resetSnackbars();
        // Set 0 index 1 is the save button of the default set.
        barButton(0, 1).performClick();
        idle();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before every test too, since a snackbar left by the previous test would sit in
        // the same static queue.
        resetSnackbars();
        // The open dock raises itself after every layout, which asks for the next layout: frames
        // then run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        // Each 40 ms idle spans two 16 ms frame delays, so every idle lets a couple of frames and
        // their layouts run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Singletons such as the preference manager start again for each test instead of carrying
        // one test's profiles into the next.
        TestSupport.resetSingletons();
    }

    // --- helpers ---

    private static void idle() {
        // Runs the tasks and frames that fall due within 40 ms of simulated time; the helpers
        // below call it after each action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    private PreferenceManager preferences() {
        // The same process-wide instance the activities use, so profiles made here are the ones
        // the chooser lists.
        return PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private String stored(String key) {
        // Reads the stored text straight from the preferences file, so assertions check what was
        // persisted; a missing key gives null, as after a delete.
        SharedPreferences p = RuntimeEnvironment.getApplication()
                .getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE);
        return p.getString(key, null);
    }

    private void saveProfile(String name, ComponentPlacement... placements) {
        // The name is registered first so the chooser shows a row for it, then the placements are
        // stored under that name.
        preferences().createProfile(name);
        preferences().saveProfilePreferences(name, Arrays.asList(placements));
    }

    private static ComponentPlacement stick(GamepadComponentType type, int x, int y) {
        // The third and fourth numbers give the laid-out size: stick(type, 120, 60) comes back at
        // 120, 60 with width and height 100.
        return new ComponentPlacement(x, y, 100, 100, 130, 130, type);
    }

    /** Starts the editor and the chooser it asks for after its first layout. */
    private CreateProfileActivity openEditor() {
        // setup runs create, start, resume and visible, but the chooser request only comes after
        // the first layout, which the idle below runs.
        editor = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        surface = editor.findViewById(R.id.dragSurface);
        idle();
        // Pops the request from the editor's started-for-result queue, so a later call sees only
        // newer requests.
        chooserRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CreateProfileActivity.class.getName(), chooserRequest.getComponent().getClassName());
        // The chooser gets the very intent the editor sent, so its result belongs to that request.
        return Robolectric.buildActivity(CreateProfileActivity.class, chooserRequest).setup().get();
    }

    private void returnToEditor(CreateProfileActivity chooser) {
        // Hands the chooser's result code and data to the editor as if the chooser had just
        // closed; the idle lets the loaded layout appear.
        shadowOf(editor).receiveResult(chooserRequest, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        idle();
    }

    private static void clickRow(CreateProfileActivity chooser, String text) {
        ListView list = chooser.findViewById(R.id.profileListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared as strings, matching template titles and profile names
            // alike.
            if (text.equals(list.getAdapter().getItem(i))) {
                // No row view is passed; the list still calls its item click listener with the
                // position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A row text that is not listed fails the test here instead of clicking nothing.
        throw new AssertionError("no row " + text);
    }

    private static void create(CreateProfileActivity chooser, String name) {
        ((EditText) chooser.findViewById(R.id.editTextProfileName)).setText(name);
        // The create button reads the name field, so the text is set before the click.
        chooser.findViewById(R.id.btnNewProfileCreate).performClick();
        idle();
    }

    /** Opens the editor on a chooser row (null: "new profile"), naming a new profile if given. */
    private void open(String row, String newName) {
        CreateProfileActivity chooser = openEditor();
        // A null row means the chooser's new-profile button; otherwise a template or saved profile
        // row is clicked.
        if (row == null) {
            chooser.findViewById(R.id.btnNewProfile).performClick();
        } else {
            clickRow(chooser, row);
        }
        // A null newName skips the naming step, as when a saved profile is opened as it stands.
        if (newName != null) {
            create(chooser, newName);
        }
        // The chooser must have finished, and so set its result, before that result is handed to
        // the editor.
        assertTrue(chooser.isFinishing());
        returnToEditor(chooser);
    }

    private List<BaseComponentView> components() {
        List<BaseComponentView> result = new ArrayList<>();
        for (int i = 0; i < surface.getChildCount(); i++) {
            // Only component views count; any other child of the surface is skipped.
            if (surface.getChildAt(i) instanceof BaseComponentView) {
                result.add((BaseComponentView) surface.getChildAt(i));
            }
        }
        return result;
    }

    private BaseComponentView component(GamepadComponentType type) {
        for (BaseComponentView view : components()) {
            // The first component of that type in child order, or null when none is on the
            // surface.
            if (view.getComponentType() == type) {
                return view;
            }
        }
        return null;
    }

    private static RelativeLayout.LayoutParams params(View view) {
        // The surface positions components by their margins, which is what the tests read as x and
        // y.
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    private ListView dockList() {
        DockPanel dock = editor.findViewById(R.id.dockPanelControl);
        // The dock's first child is a frame whose first child is the list; the handle sits in the
        // dock's second child.
        return (ListView) ((FrameLayout) dock.getChildAt(0)).getChildAt(0);
    }

    private GamepadComponent dockItem(int position) {
        // Dock items carry the count still available and the icon shown, which the tests check
        // after placing and removing.
        return (GamepadComponent) dockList().getAdapter().getItem(position);
    }

    private void longPressDockItem(int position) {
        ListView list = dockList();
        // The long-click listener is called directly with a null view, so no touch gesture is
        // needed to place an item.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    /** Edit bar: default set (delete, save) first, edit set (cancel, grid toggle, accept) second. */
    private View barButton(int set, int index) {
        EditBar bar = editor.findViewById(R.id.editBar);
        // Child 0 of the bar is the default set and child 1 the edit set; index picks the button
        // within it.
        return ((ViewGroup) bar.getChildAt(set)).getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state 0; the idle afterwards lets the resulting
        // layout pass run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** Runs the dock's slide animation to its end, as drawn frames would. */
    private void slide() {
        // The slide is the animation set on the dock when its handle is clicked; without drawn
        // frames it never advances on its own.
        Animation slide = editor.findViewById(R.id.dockPanelControl).getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the animation at the current animation time.
        slide.getTransformation(now, new Transformation());
        // A call one second later is taken as past the slide's end, so the animation finishes and
        // its end listener runs.
        slide.getTransformation(now + 1000, new Transformation());
        idle();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Text of the latest snackbar shown on the activity, or null. */
    private static String snackbarText(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searching from the last child backwards finds the most recently added snackbar first.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            // Each snackbar's layout holds its message in a view with this id; other children of
            // the content view give null.
            TextView text = content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private String text(int id, Object... args) {
        // Formats the editor's string with the given arguments, as the messages with a profile
        // name are built.
        return editor.getString(id, args);
    }

    // --- jobs ---

    @Test
    public void chooserListsTemplatesThenProfilesAndBackClosesTheEditor() {
        // One saved profile so the chooser shows its row after the four templates.
        preferences().createProfile("Mine");
        CreateProfileActivity chooser = openEditor();
        ListView list = chooser.findViewById(R.id.profileListView);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.<Object>asList(chooser.getString(R.string.standardTemplate),
                chooser.getString(R.string.shooterTemplate), chooser.getString(R.string.jumpTemplate),
                chooser.getString(R.string.racingTemplate), "Mine"), rows);

        // Backing out of the chooser without choosing closes the editor once that result arrives.
        chooser.onBackPressed();
        returnToEditor(chooser);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void newEmptyProfileIsStoredUnderProfileNames() {
        open(null, "Alpha");
        // The names are stored quoted, as JSON strings, so the check looks for the quoted name.
        assertTrue(stored("PROFILE_NAMES").contains("\"Alpha\""));
        // A new profile made from the chooser's new-profile button starts with no components.
        assertTrue(components().isEmpty());
        assertEquals(text(R.string.successfullyCreated, "Alpha"), snackbarText(editor));
    }

    @Test
    public void invalidOrTakenNamesShowTheirMessageAndCreateNothing() {
        preferences().createProfile("Mine");
        // An empty name, a 16-character name and a name that differs from "Mine" only in case; the
        // last shows the taken-name check ignores case.
        String[][] cases = {
                {"", "enterValidProfileName"},
                {"sixteen chars xx", "enterValidProfileName"},
                {"MINE", "profileAlreadyExists"}};
        for (String[] c : cases) {
            resetSnackbars();
            // A standalone chooser is built for each case, with no request intent from an editor.
            CreateProfileActivity chooser = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
            chooser.findViewById(R.id.btnNewProfile).performClick();
            create(chooser, c[0]);
            int message = c[1].equals("enterValidProfileName") ? R.string.enterValidProfileName : R.string.profileAlreadyExists;
            // The name is the assertion message so a failing case names itself.
            assertEquals(c[0], chooser.getString(message), snackbarText(chooser));
            assertFalse(c[0], chooser.isFinishing());
        }
        // A name of exactly 15 characters is accepted.
        CreateProfileActivity chooser = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        chooser.findViewById(R.id.btnNewProfile).performClick();
        create(chooser, "fifteen chars x");
        assertTrue(chooser.isFinishing());
        // The accepted name is still absent: the chooser by itself stores nothing, and in the
        // other tests the name appears only once the result reaches the editor.
        assertEquals(Arrays.asList("Mine"), preferences().profileNameModel.getProfileNameList());
    }

    @Test
    public void templateProfileIsPlacedAtTheReferenceViewsAndSavedAtOnce() {
        open(RuntimeEnvironment.getApplication().getString(R.string.standardTemplate), "Std");
        // The standard template holds 10 components.
        assertEquals(10, components().size());
        View[] references = {editor.findViewById(R.id.leftAnalogStick), editor.findViewById(R.id.actionButtons),
                editor.findViewById(R.id.rightPovStick), editor.findViewById(R.id.menuButton)};
        GamepadComponentType[] types = {GamepadComponentType.JOYSTICK_MAIN, GamepadComponentType.ACTION_BUTTONS_FOUR,
                GamepadComponentType.POV, GamepadComponentType.MENU_BUTTON};
        for (int i = 0; i < types.length; i++) {
            RelativeLayout.LayoutParams lp = params(component(types[i]));
            // Each component takes its reference view's x, y and width from the layout.
            assertEquals(types[i].toString(), (int) references[i].getX(), lp.leftMargin);
            assertEquals(types[i].toString(), (int) references[i].getY(), lp.topMargin);
            assertEquals(types[i].toString(), references[i].getWidth(), lp.width);
        }
        // The right shoulder button ends at the right edge.
        RelativeLayout.LayoutParams shoulder = params(component(GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // Margin plus width equals the surface width, so the button touches the right edge.
        assertEquals(surface.getWidth(), shoulder.leftMargin + shoulder.width);
        // The reference layout keeps the standard template free of overlaps.
        assertFalse(surface.checkAllOverlaps());

        // All 10 placements are stored as soon as the template opens, before any save click.
        assertEquals(10, preferences().loadProfilePreferences("Std").size());
        assertTrue(stored("PROFILE_NAMES").contains("\"Std\""));
        // A freshly stored layout is not marked as changed.
        assertFalse(surface.isModified());
    }

    @Test
    public void savedProfileComesBackWhereItWasSaved() {
        saveProfile("Old", stick(GamepadComponentType.JOYSTICK_MAIN, 120, 60));
        open("Old", null);
        RelativeLayout.LayoutParams lp = params(component(GamepadComponentType.JOYSTICK_MAIN));
        assertEquals(Arrays.asList(120, 60, 100, 100), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // Dock item 0 is the main joystick; its count drops to 0 because the saved profile already
        // places one.
        assertEquals(0, dockItem(0).getCount());
        assertEquals(text(R.string.successfullyLoaded, "Old"), snackbarText(editor));
    }

    @Test
    public void dockOpensClosesAndLongPressPlacesAndGreysTheItem() {
        open(null, "Dock");
        DockPanel dock = editor.findViewById(R.id.dockPanelControl);
        View listPanel = dock.getChildAt(0);
        View handle = ((FrameLayout) dock.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, listPanel.getVisibility());
        // Each handle click starts a slide; the panel's visibility only changes once slide runs
        // the animation to its end.
        handle.performClick();
        slide();
        assertEquals(View.GONE, listPanel.getVisibility());
        handle.performClick();
        slide();
        assertEquals(View.VISIBLE, listPanel.getVisibility());

        // A long press places item 0 on the surface, uses up its only count and swaps in the grey
        // icon.
        longPressDockItem(0);
        assertNotNull(component(GamepadComponentType.JOYSTICK_MAIN));
        assertEquals(0, dockItem(0).getCount());
        assertEquals(R.drawable.joystick_symbol_main_gray, dockItem(0).getIconResId());
        // An item with nothing left places nothing more.
        longPressDockItem(0);
        assertEquals(1, components().size());
    }

    @Test
    public void selectDragSnapAndResizeChangeTheLayoutAndMarkItModified() {
        saveProfile("Move", stick(GamepadComponentType.JOYSTICK_MAIN, 100, 100));
        open("Move", null);
        BaseComponentView stick = component(GamepadComponentType.JOYSTICK_MAIN);
        // Selecting a component hides the dock, so the idle runs the layout that applies it.
        stick.performClick();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.dockPanelControl).getVisibility());

        // Dragged far away, it stays on screen at the bottom right corner.
        touch(stick, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(surface.getWidth() - 100, params(stick).leftMargin);
        assertEquals(surface.getHeight() - 100, params(stick).topMargin);
        assertTrue(surface.isModified());

        // In grid mode a drop snaps to the nearest line the overlay draws (40 px cells): the drop
        // at (227, 59) lands at (240, 40).
        ((ToggleButton) barButton(1, 1)).setChecked(true);
        // From the bottom-right corner the shift of -263, -151 drops the stick at (227, 59), which
        // the grid rounds to (240, 40).
        touch(stick, MotionEvent.ACTION_MOVE, -263, -151);
        assertEquals(40, ((GridOverlayView) editor.findViewById(R.id.gridOverlayView)).getGridCellWidth());
        assertEquals(Arrays.asList(240, 40), Arrays.asList(params(stick).leftMargin, params(stick).topMargin));

        // Resize by the bottom right handle: the size grows by the finger's x movement.
        ((ToggleButton) barButton(1, 1)).setChecked(false);
        // Grid off, the stick is moved far up and left before the flag is cleared, so the modified
        // flag checked next comes from the resize alone.
        touch(stick, MotionEvent.ACTION_MOVE, -5000, -5000);
        surface.clearModified();
        // Child 4 of the component is taken as its bottom-right resize handle.
        View bottomRight = stick.getChildAt(4);
        touch(bottomRight, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves 30 px right, so width goes from 100 to 130; height follows, keeping the
        // stick square.
        touch(bottomRight, MotionEvent.ACTION_MOVE, 130, 100);
        touch(bottomRight, MotionEvent.ACTION_UP, 130, 100);
        assertEquals(130, params(stick).width);
        assertEquals(130, params(stick).height);
        assertTrue(surface.isModified());

        // In grid mode the resize follows the drawn cells: 50 px is nearer one 40 px cell than none.
        ((ToggleButton) barButton(1, 1)).setChecked(true);
        touch(bottomRight, MotionEvent.ACTION_DOWN, 100, 100);
        // A 50 px movement rounds to one 40 px cell, so width goes from 130 to 170.
        touch(bottomRight, MotionEvent.ACTION_MOVE, 150, 100);
        touch(bottomRight, MotionEvent.ACTION_UP, 150, 100);
        assertEquals(170, params(stick).width);

        // A cancelled gesture ends the resize, so the next one starts from its own touch.
        touch(bottomRight, MotionEvent.ACTION_DOWN, 100, 100);
        // After the cancel, the next down at 200 starts a new gesture: the move to 160 is 40 px
        // left, one cell less, giving 130; had the old gesture run on, the movement would be
        // measured from its down at 100.
        touch(bottomRight, MotionEvent.ACTION_CANCEL, 100, 100);
        touch(bottomRight, MotionEvent.ACTION_DOWN, 200, 100);
        touch(bottomRight, MotionEvent.ACTION_MOVE, 160, 100);
        touch(bottomRight, MotionEvent.ACTION_UP, 160, 100);
        assertEquals(130, params(stick).width);
    }

    @Test
    public void dragFollowsTheFingerOnASurfaceBelowABar() {
        // A 130 x 130 stick at 100, 100, so its centre on the surface is 165, 165.
        saveProfile("Low", new ComponentPlacement(100, 100, 130, 130, 130, 130, GamepadComponentType.JOYSTICK_MAIN));
        open("Low", null);
        // The surface starts 40 px down, as below a status bar.
        editor.findViewById(R.id.customizeRootView).setPadding(0, 40, 0, 0);
        idle();
        BaseComponentView stick = component(GamepadComponentType.JOYSTICK_MAIN);
        // Touches go to the surface here, which moves the selected component.
        stick.performClick();
        touch(surface, MotionEvent.ACTION_DOWN, 165, 165);
        touch(surface, MotionEvent.ACTION_MOVE, 265, 165);
        touch(surface, MotionEvent.ACTION_UP, 265, 165);
        // A 100 px move in x gives left 200, and top stays 100: coordinates local to the surface
        // carry none of the 40 px padding.
        assertEquals(Arrays.asList(200, 100), Arrays.asList(params(stick).leftMargin, params(stick).topMargin));
    }

    @Test
    public void smallButtonsPlacedFromTheDockAreDraggedApartByTheirMiddleAndSaved() {
        open(null, "Apart");
        // The three buttons are placed by the dock at one spot, so they overlap until moved.
        longPressDockItem(7); // start
        longPressDockItem(8); // menu
        longPressDockItem(11); // left shoulder
        assertTrue(surface.checkAllOverlaps());

        // A selected button moves when dragged by its middle, between its resize handles.
        GamepadComponentType[] types = {GamepadComponentType.START_BUTTON, GamepadComponentType.SHOULDER_BUTTON_LEFT};
        // Targets are where the button's middle should land after the drag.
        int[][] targets = {{300, 200}, {300, 100}};
        for (int i = 0; i < types.length; i++) {
            BaseComponentView button = component(types[i]);
            button.performClick();
            idle();
            RelativeLayout.LayoutParams before = params(button);
            int width = before.width;
            // The down lands on the button's middle, between its resize handles, so the drag moves
            // it instead of resizing it.
            touch(surface, MotionEvent.ACTION_DOWN, before.leftMargin + width / 2, before.topMargin + before.height / 2);
            touch(surface, MotionEvent.ACTION_MOVE, targets[i][0], targets[i][1]);
            touch(surface, MotionEvent.ACTION_UP, targets[i][0], targets[i][1]);
            // The middle follows the finger: left margin is target x minus half the width, and
            // width is unchanged.
            assertEquals(types[i].toString(), targets[i][0] - width / 2, params(button).leftMargin);
            assertEquals(types[i].toString(), width, params(button).width);
        }
        // With the overlaps resolved the edit set's accept button is shown; clicking it ends
        // editing before the save.
        assertEquals(View.VISIBLE, barButton(1, 2).getVisibility());
        barButton(1, 2).performClick();
        clickSave();
        assertEquals(text(R.string.successfullySaved, "Apart"), snackbarText(editor));
        // The menu button stays where the dock put it; all three placements are stored.
        assertEquals(3, preferences().loadProfilePreferences("Apart").size());
    }

    @Test
    public void overlapTurnsRedHidesAcceptAndRefusesSave() {
        saveProfile("Lap", stick(GamepadComponentType.JOYSTICK_MAIN, 100, 100),
                stick(GamepadComponentType.JOYSTICK_SECOND, 400, 100));
        open("Lap", null);
        // The stored text before the edit, compared after the refused save.
        String before = stored("Lap");
        BaseComponentView first = component(GamepadComponentType.JOYSTICK_MAIN);
        BaseComponentView second = component(GamepadComponentType.JOYSTICK_SECOND);
        second.performClick();
        // The overlap is checked against the laid-out positions, so a second move sees it.
        touch(second, MotionEvent.ACTION_MOVE, -250, 50);
        touch(second, MotionEvent.ACTION_MOVE, 50, 50);

        int red = ContextCompat.getColor(editor, R.color.colorRed60);
        // The component that was not moved turns red as well, so both sides of the overlap are
        // marked.
        assertEquals(red, ((ColorDrawable) first.getBackground()).getColor());
        // Accept is hidden while any overlap remains.
        assertEquals(View.INVISIBLE, barButton(1, 2).getVisibility());

        clickSave();
        // Save is refused with the conflict message, the moved component stays red and the stored
        // text is unchanged.
        assertEquals(editor.getString(R.string.resolveConflicts), snackbarText(editor));
        assertEquals(red, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(before, stored("Lap"));
    }

    @Test
    public void removedComponentLeavesAndItsDockItemComesBack() {
        saveProfile("Rem", stick(GamepadComponentType.JOYSTICK_MAIN, 100, 100));
        open("Rem", null);
        component(GamepadComponentType.JOYSTICK_MAIN).performClick();
        // The first button of the edit set with a component selected asks for confirmation before
        // the removal.
        barButton(1, 0).performClick();
        confirmDialog();
        assertTrue(components().isEmpty());
        // The removed joystick returns its count to the dock, with the coloured icon and the dock
        // shown again.
        assertEquals(1, dockItem(0).getCount());
        assertEquals(R.drawable.joystick_symbol_main, dockItem(0).getIconResId());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.dockPanelControl).getVisibility());
    }

    @Test
    public void saveStoresThePlacementsAsJsonUnderTheProfileName() {
        open(null, "Fresh");
        longPressDockItem(0);
        clickSave();
        List<ComponentPlacement> saved = preferences().loadProfilePreferences("Fresh");
        assertEquals(1, saved.size());
        assertEquals(GamepadComponentType.JOYSTICK_MAIN, saved.get(0).getType());
        // The placements are stored as a JSON array of objects under the profile name.
        assertTrue(stored("Fresh").startsWith("[{"));
        // A successful save clears the modified flag.
        assertFalse(surface.isModified());
        assertEquals(text(R.string.successfullySaved, "Fresh"), snackbarText(editor));
    }

    @Test
    public void deleteRemovesNameAndLayoutAndShowsTheChooserAgain() {
        saveProfile("Gone", stick(GamepadComponentType.JOYSTICK_MAIN, 100, 100));
        open("Gone", null);
        // Button 0 of the default set deletes the open profile after confirmation.
        barButton(0, 0).performClick();
        confirmDialog();
        assertFalse(stored("PROFILE_NAMES").contains("Gone"));
        // Both the name entry and the profile's own key are gone.
        assertNull(stored("Gone"));
        assertTrue(components().isEmpty());
        // After the delete the editor asks for the chooser again instead of finishing.
        Intent again = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CreateProfileActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void backAsksToDiscardOnlyWithUnsavedChanges() {
        saveProfile("Back", stick(GamepadComponentType.JOYSTICK_MAIN, 100, 100));
        open("Back", null);
        // Placing dock item 1 is an unsaved change, so back asks before leaving.
        longPressDockItem(1);
        editor.onBackPressed();
        // The first back only raises the discard dialog; confirming it closes the editor.
        assertFalse(editor.isFinishing());
        confirmDialog();
        assertTrue(editor.isFinishing());

        // The discarded change was never stored, so the profile reopens as saved and back leaves
        // at once.
        open("Back", null);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridOverlayDrawsLinesAtItsCellSize() {
        GridOverlayView grid = new GridOverlayView(RuntimeEnvironment.getApplication());
        grid.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        // Measured and laid out at 640 x 360 by hand, with no activity around it.
        grid.layout(0, 0, 640, 360);
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        int width = grid.getGridCellWidth();
        int height = grid.getGridCellHeight();
        // x equal to one cell width falls on a vertical line, y equal to one cell height on a
        // horizontal line; both are white.
        assertEquals(Color.WHITE, bitmap.getPixel(width, height / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(width / 2, height));
        // The middle of the first cell is left undrawn, fully transparent.
        assertEquals(0, bitmap.getPixel(width / 2, height / 2));
    }
}
