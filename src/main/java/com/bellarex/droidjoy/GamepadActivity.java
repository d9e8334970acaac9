/*
 * Shows a touch gamepad whose components come from either a saved profile or a built-in template,
 * and sends every input over a Bluetooth or WiFi connection. onCreate sets up preferences,
 * connection, window flags and orientation, then waits for the first layout pass before opening
 * the profile chooser. When the chooser returns a name, onActivityResult builds the component
 * views, positioned from saved placements or from reference views in the layout, and starts the
 * accelerometer if any stick needs it. The widget callbacks, the volume keys and sensor readings
 * all end in a Connection call. For buttons, the shared buttonState bitmask is sent as a whole on
 * each change.
 */
package com.bellarex.droidjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.Connection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.helper.ViewUtil;
import com.bellarex.droidjoy.joystick.ActionButtonPad;
import com.bellarex.droidjoy.joystick.ActionButtonPad.ActionButtonListener;
import com.bellarex.droidjoy.joystick.ActionButtonPad.LayoutConfig;
import com.bellarex.droidjoy.joystick.DirectionalPad;
import com.bellarex.droidjoy.joystick.DirectionalPad.DirectionListener;
import com.bellarex.droidjoy.joystick.DirectionalPad.PadConfig;
import com.bellarex.droidjoy.joystick.GamepadButton;
import com.bellarex.droidjoy.joystick.GamepadButton.ButtonConfig;
import com.bellarex.droidjoy.joystick.GamepadButton.ButtonListener;
import com.bellarex.droidjoy.joystick.JoystickView;
import com.bellarex.droidjoy.joystick.JoystickView.JoystickConfig;
import com.bellarex.droidjoy.joystick.JoystickView.JoystickListener;
import com.bellarex.droidjoy.joystick.MultiTouchLayout;
import com.bellarex.droidjoy.joystick.MultiTouchLayout.PointerListener;
import com.bellarex.droidjoy.enumeration.ActionButtonLayoutType;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.GamepadButtonType;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.enumeration.OrientationType;
import com.bellarex.droidjoy.preference.ActionButtonModel;
import com.bellarex.droidjoy.preference.AnalogStickPreferenceModel;
import com.bellarex.droidjoy.preference.DigitalPadModel;
import com.bellarex.droidjoy.preference.MenuButtonModel;
import com.bellarex.droidjoy.preference.PreferenceManager;
import com.bellarex.droidjoy.preference.ShoulderButtonModel;
import com.bellarex.droidjoy.preference.TriggerButtonModel;
import com.bellarex.droidjoy.preference.VolumeButtonModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This Activity is responsible for displaying the gamepad components
 * that have been chosen/modified by the user and for transmitting the result.
 * It's also listening for additional input provided by the hardware.
 * <br>
 */
public class GamepadActivity extends AppCompatActivity implements SensorEventListener,
        ActionButtonListener, DirectionListener, ButtonListener, JoystickListener {

    /**
     * Receives messages from the connection, which gets this handler when the connection is
     * created. It holds the activity only through a WeakReference, so a connection that outlives
     * this screen does not keep it alive.
     */
    private static class ActivityHandler extends Handler {

        /**
         * Cleared by the garbage collector once the activity is gone, which is why handleMessage
         * checks it for null.
         */
        private final WeakReference<GamepadActivity> activityRef;

        public ActivityHandler(final GamepadActivity activity) {
            activityRef = new WeakReference<GamepadActivity>(activity);
        }

        /**
         * Reacts only to CONNECTION_LOST; every other message code, and any message arriving after
         * the activity was collected, is ignored.
         */
        @Override
        public void handleMessage(final Message msg) {
            final GamepadActivity activity = activityRef.get();

            if ((activity != null)
                    && (msg.what == HandlerMsg.CONNECTION_LOST.ordinal())) {
                // close the profile chooser and this activity
                activity.finishActivity(ActivityResult.CHOOSE_PROFILE.ordinal());
                // The result is set before finish() so that the caller receives RESULT_OK rather
                // than the default cancelled result.
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }
    }

    // needed from the Accelerometer reading
    private float[] sensorValues;
    // input dimensions
    private int screenWidthDp;
    // Root view that everything will be added to.
    private RelativeLayout rootView;
    // a single layer overlay that will help processing multi-touch input.
    private MultiTouchLayout overlayView;
    // single instances
    private PreferenceManager preferenceManager;
    // selection names of etc.
    private String selectedProfile;
    // UI feedback
    private Toast toast;
    // WiFi or Bluetooth
    private Connection connection;
    // pressed buttons, one bit (1 << id) per button id
    private int buttonState;
    // whether the profile chooser still has to be shown
    private boolean needsProfileChoice;
    // false while drag touch mode is active
    private boolean directTouch;
    // convenience
    private ActivityResult[] activityResults;
    // prevent accidental exits
    private volatile boolean exitPending;
    /**
     * Time window, in milliseconds, during which a second back press exits; resetExitTask clears
     * exitPending once it elapses.
     */
    private final long exitDelayMillis = 2000;
    // immersive mode
    private final int immersiveUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Created with the activity, so delayed tasks run on the thread that builds the activity.
     * cancelExitTask sets it to null.
     */
    private Handler handler = new Handler();
    /**
     * Built in onCreate; posted by onBackPressed and removed by cancelExitTask.
     */
    private Runnable resetExitTask;

    /**
     * Sticks whose input mode is ACCELEROMETER or MIXED. It is filled during component creation
     * and read by onSensorChanged. Its size decides whether startSensors registers a listener at
     * all.
     */
    private List<JoystickView> accelerometerSticks = new ArrayList<>();

    // --------------------
    // Receives accelerometer reading
    // --------------------
    private SensorManager sensorManager;
    /**
     * Set only by startSensors. It stays null, together with sensorManager, when no stick uses the
     * accelerometer, and onResume and onStop rely on that null check.
     */
    private Sensor sensor;
    // --------------------
    // END Receives accelerometer reading
    // --------------------

    private final GamepadActivity.ActivityHandler messageHandler = new ActivityHandler(this);

    // -------------------------
    // Wait for the layout to be placed before loading up profile choice screen
    // -------------------------
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs once the root view has been measured and laid out. The reference views read by
        // findComponentLayoutParams only have usable positions and sizes after that point.
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // remove the listener to avoid multiple calls
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Once showProfileChooser has run, the flag is false, so a later layout pass cannot
            // open a second chooser.
            if (needsProfileChoice) {
                showProfileChooser();
            }
        }
    };
    // -------------------------
    // END Wait for the layout to be placed before loading up profile choice screen
    // -------------------------

    // ---------------------------
    // Determine orientation type
    // ---------------------------

    private void updateDragTouchMode() {
        // Drag touch mode and directTouch are opposites. directTouch decides later whether views
        // get their own touch handling or are fed by the shared MultiTouchLayout overlay.
        final boolean dragTouchModeActive = preferenceManager.touchModel.getDragTouchMode();
        // if drag touch is active, don't track touch
        directTouch = !dragTouchModeActive;
    }

    /**
     * Any orientation type other than STANDARD_LANDSCAPE gives reverse landscape.
     */
    private void applyOrientation() {
       if (preferenceManager.orientationModel.getOrientationType().equals(OrientationType.STANDARD_LANDSCAPE)) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       } else {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
       }
    }

    // --------------
    // Event Listeners
    // --------------
    // handle key events
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Down and up actions are handled separately so that a held volume key keeps its bit set
        // until it is released.
        final int action = event.getAction();
        boolean result = true;

        // Volume up is mapped to the right software volume button (id 12) and volume down to the
        // left one (id 11). Both keys return true, so the system never sees them and the media
        // volume stays unchanged.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    onButtonPressed(
                            GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT,
                            volumeRightCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    onButtonReleased(
                            GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT,
                            volumeRightCode);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    onButtonPressed(
                            GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT,
                            volumeLeftCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    onButtonReleased(
                            GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT,
                            volumeLeftCode);
                }
                break;

            default:
                // All other keys go to the normal dispatch, so back and other keys keep working.
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    /**
     * Called for each accelerometer sample while the listener is registered, whether from
     * startSensors or onResume.
     */
    @Override
    public void onSensorChanged(final SensorEvent se) {
        // remap axis based on current rotation
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The raw axes follow the device. Remapping them by the current display rotation makes x
        // and y match the screen in either landscape direction.
        final int rotation = wm.getDefaultDisplay().getRotation();
        // SensorEvent objects can be reused by the framework, so the values are cloned before they
        // are remapped.
        final float[] sensorValuesCopy = se.values.clone();
        // The result is smoothed against the previous sensorValues before it is stored, so each
        // stick receives a filtered reading rather than raw jitter.
        final float[] sensorValuesRemapped = ViewUtil.remapAxes(rotation, sensorValuesCopy);
        // store values to be used elsewhere
        sensorValues = ViewUtil.lowPassFilter(sensorValuesRemapped, sensorValues);

        // Only the first two filtered components are passed on, as the stick's x and y.
        for (final JoystickView joystick : accelerometerSticks) {
            joystick.onAccelerometer(sensorValues[0], sensorValues[1]);
        }
    }

    /**
     * Accuracy changes need no handling here.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        return;
    }

    /**
     * Forwards the centred state of the given stick directly to the connection.
     */
    @Override
    public void onReturnToCenter(final JoystickType type) {
        connection.sendJoystickState(type);
    }

    /**
     * Passes the stick type with the axis values so that the receiving side can tell the main and
     * second sticks apart.
     */
    @Override
    public void onMove(final JoystickType type, final int x, final int y) {
        connection.sendJoystickAxis(type, x, y);
    }

    /**
     * The direction value from the DirectionalPad is sent unchanged as the hat value.
     */
    @Override
    public void onDirectionChanged(final int direction) {
        connection.sendHat(direction);
    }

    @Override
    public void onDirectionCentered() {
        // -1 is the hat value sent when the pad is released or centred.
        connection.sendHat(-1);
    }

    /**
     * Used by the ActionButtonPad. It sets the bit for this id and sends the whole mask, so
     * buttons held at the same time are all reported. For example, with id 7 already held (mask
     * 128), pressing id 8 gives 128 | 256 = 384.
     */
    @Override
    public void onButtonDown(final int id) {
        // buttonState is an int, so each id must lie in 0..31 for 1 << id to map to its own bit.
        buttonState |= 1 << id;
        connection.sendButton(buttonState);
    }

    @Override
    public void onButtonUp(final int id) {
        // Clearing only this id's bit leaves other held buttons set. For example, 384 & ~128 = 256
        // after releasing id 7 while id 8 is still held.
        buttonState &= ~(1 << id);
        connection.sendButton(buttonState);
    }

    /**
     * Fixed bit ids for the single buttons. They must stay distinct from each other and from the
     * ids the action pad reports, or two buttons would share one bit of buttonState.
     */
    private final int menuCode = 7;
    private final int startCode = 8;
    private final int shoulderLeftCode = 5;
    private final int shoulderRightCode = 6;
    private final int triggerLeftCode = 9;
    private final int triggerRightCode = 10;
    private final int volumeLeftCode = 11;
    private final int volumeRightCode = 12;

    /**
     * Used by the GamepadButton views and by the volume keys in dispatchKeyEvent. Only the id is
     * used; type does not affect what is sent.
     */
    @Override
    public void onButtonPressed(final GamepadButtonType type, final int id) {
        // Updates the same shared mask as onButtonDown, so action buttons and single buttons are
        // sent together in one value.
        buttonState |= 1 << id;
        connection.sendButton(buttonState);
    }

    @Override
    public void onButtonReleased(final GamepadButtonType type, final int id) {
        // Releasing a bit that is not set leaves the mask as it was, and the full mask is still
        // sent again.
        buttonState &= ~(1 << id);
        connection.sendButton(buttonState);
    }
    // --------------
    // END Event Listeners
    // --------------

    // ----------------------
    // Component creation
    // ----------------------
    @SuppressWarnings("deprecation")
    private View createComponentView(
            final GamepadComponentType type,
            final LayoutParams params) {
        // Stays null for any type that no branch below handles, and addComponent skips null views.
        View result = null;

        // Each branch pulls its settings from the matching preference model. It also passes the
        // current directTouch, so the view knows whether it handles its own touches or gets them
        // from the overlay.
        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            final AnalogStickPreferenceModel analogStickPreferenceModel = preferenceManager.mainAnalogStickModel;
            // The last argument is 5.0 when the connection is a WifiConnection and 10.0 otherwise.
            // The other values are the main stick's saved settings.
            final JoystickConfig joystickConfig = new JoystickConfig(
                    analogStickPreferenceModel.getInputMode(),
                    JoystickType.MAIN_JOYSTICK,
                    analogStickPreferenceModel.getAutoReturnToCenter(),
                    analogStickPreferenceModel.isXAxisInverted(),
                    analogStickPreferenceModel.isYAxisInverted(),
                    analogStickPreferenceModel.isProcessTouchX(),
                    analogStickPreferenceModel.isProcessTouchY(),
                    analogStickPreferenceModel.isProcessAccelX(),
                    analogStickPreferenceModel.isProcessAccelY(),
                    directTouch,
                    analogStickPreferenceModel.getAccelSensitivity(),
                    analogStickPreferenceModel.getAccelThresholdValue(),
                    analogStickPreferenceModel.getVibration(),
                    (connection instanceof WifiConnection) ? 5.0F : 10.0F);

            result = new JoystickView(this, joystickConfig);
            result.setLayoutParams(params);
            ((JoystickView) result).setListener(this);

            // Only sticks that read the accelerometer are collected. A pure touch stick never
            // receives onAccelerometer calls.
            if ((analogStickPreferenceModel.getInputMode() == InputMode.ACCELEROMETER)
                    || (analogStickPreferenceModel
                    .getInputMode() == InputMode.MIXED)) {
                accelerometerSticks.add((JoystickView) result);
            }
        }
        else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            // TODO Create type variable
            final AnalogStickPreferenceModel analogStickPreferenceModel = preferenceManager.secondAnalogStickModel;

            // Same construction as the main stick, but it reads secondAnalogStickModel and uses
            // SECOND_JOYSTICK, so moves are reported for the second stick.
            final JoystickConfig joystickConfig = new JoystickConfig(
                    analogStickPreferenceModel.getInputMode(),
                    JoystickType.SECOND_JOYSTICK,
                    analogStickPreferenceModel.getAutoReturnToCenter(),
                    analogStickPreferenceModel.isXAxisInverted(),
                    analogStickPreferenceModel.isYAxisInverted(),
                    analogStickPreferenceModel.isProcessTouchX(),
                    analogStickPreferenceModel.isProcessTouchY(),
                    analogStickPreferenceModel.isProcessAccelX(),
                    analogStickPreferenceModel.isProcessAccelY(),
                    directTouch,
                    analogStickPreferenceModel.getAccelSensitivity(),
                    analogStickPreferenceModel.getAccelThresholdValue(),
                    analogStickPreferenceModel.getVibration(),
                    (connection instanceof WifiConnection) ? 5.0F : 10.0F);

            result = new JoystickView(this, joystickConfig);
            result.setLayoutParams(params);
            ((JoystickView) result).setListener(this);

            if ((analogStickPreferenceModel.getInputMode() == InputMode.ACCELEROMETER)
                    || (analogStickPreferenceModel
                    .getInputMode() == InputMode.MIXED)) {
                accelerometerSticks.add((JoystickView) result);
            }
        }
        else if (type == GamepadComponentType.POV) {
            // The pad is built from the eight-direction setting and vibration flags of the digital
            // pad model, and reports through onDirectionChanged and onDirectionCentered.
            final DigitalPadModel digitalPadModel = preferenceManager.digitalPadModel;
            final PadConfig padConfig = new PadConfig(
                    digitalPadModel.getEightDirections(),
                    directTouch,
                    digitalPadModel.getVibrateOnUp(),
                    digitalPadModel.getVibrateOnDown());

            result = new DirectionalPad(this, padConfig);
            ((DirectionalPad) result).setListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.MENU_BUTTON) {
            final MenuButtonModel menuButtonModel = preferenceManager.menuButtonModel;
            // Menu and start share MenuButtonModel for vibration but use different ids (7 and 8)
            // and drawables.
            final ButtonConfig buttonConfig = new ButtonConfig(
                    menuCode,
                    GamepadButtonType.MENU_BUTTON,
                    false,
                    directTouch,
                    menuButtonModel.getVibrateOnUp(),
                    menuButtonModel.getVibrateOnDown());

            // GamepadButton views use addListener rather than setListener. The branches register
            // this activity to receive onButtonPressed and onButtonReleased.
            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.menu_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.START_BUTTON) {
            final MenuButtonModel menuButtonModel = preferenceManager.menuButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    startCode,
                    GamepadButtonType.START_BUTTON,
                    false,
                    directTouch,
                    menuButtonModel.getVibrateOnUp(),
                    menuButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.start_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            final TriggerButtonModel triggerButtonModel = preferenceManager.triggerButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    triggerLeftCode,
                    GamepadButtonType.TRIGGER_BUTTON_LEFT,
                    false,
                    directTouch,
                    triggerButtonModel.getVibrateOnUp(),
                    triggerButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.trigger_left_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            final TriggerButtonModel triggerButtonModel = preferenceManager.triggerButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    triggerRightCode,
                    GamepadButtonType.TRIGGER_BUTTON_RIGHT,
                    false,
                    directTouch,
                    triggerButtonModel.getVibrateOnUp(),
                    triggerButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.trigger_right_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT) {
            final ShoulderButtonModel shoulderButtonModel = preferenceManager.shoulderButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    shoulderLeftCode,
                    GamepadButtonType.SHOULDER_BUTTON_LEFT,
                    false,
                    directTouch,
                    shoulderButtonModel.getVibrateOnUp(),
                    shoulderButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.shoulder_left_gamepad_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {
            final ShoulderButtonModel shoulderButtonModel = preferenceManager.shoulderButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    shoulderRightCode,
                    GamepadButtonType.SHOULDER_BUTTON_RIGHT,
                    false,
                    directTouch,
                    shoulderButtonModel.getVibrateOnUp(),
                    shoulderButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.shoulder_right_gamepad_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT) {
            final VolumeButtonModel volumeButtonModel = preferenceManager.volumeButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    volumeLeftCode,
                    GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT,
                    false,
                    directTouch,
                    volumeButtonModel.getVibrateOnUp(),
                    volumeButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.software_volume_left_gamepad_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {
            final VolumeButtonModel volumeButtonModel = preferenceManager.volumeButtonModel;
            final ButtonConfig buttonConfig = new ButtonConfig(
                    volumeRightCode,
                    GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT,
                    false,
                    directTouch,
                    volumeButtonModel.getVibrateOnUp(),
                    volumeButtonModel.getVibrateOnDown());

            result = new GamepadButton(this, buttonConfig);
            result.setBackgroundResource(R.drawable.software_volume_right_gamepad_button);
            ((GamepadButton) result).addListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.ACTION_BUTTONS_SIX) {
            // The four action button branches differ only in the layout type; all of them read
            // ActionButtonModel and report through onButtonDown and onButtonUp.
            final ActionButtonModel actionButtonModel = preferenceManager.actionButtonModel;
            final LayoutConfig layoutConfig = new LayoutConfig(
                    ActionButtonLayoutType.SIX_BUTTON_LAYOUT,
                    actionButtonModel.getTouchOptimization(),
                    directTouch,
                    actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown());

            result = new ActionButtonPad(this, layoutConfig);
            ((ActionButtonPad)result).setListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.ACTION_BUTTONS_FOUR) {
            final ActionButtonModel actionButtonModel = preferenceManager.actionButtonModel;
            final LayoutConfig layoutConfig = new LayoutConfig(
                    ActionButtonLayoutType.FOUR_BUTTONS_LAYOUT,
                    actionButtonModel.getTouchOptimization(),
                    directTouch,
                    actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown());

            result = new ActionButtonPad(this, layoutConfig);
            ((ActionButtonPad)result).setListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.ACTION_BUTTONS_TWO) {
            final ActionButtonModel actionButtonModel = preferenceManager.actionButtonModel;
            final LayoutConfig layoutConfig = new LayoutConfig(
                    ActionButtonLayoutType.TWO_BUTTONS_LAYOUT,
                    actionButtonModel.getTouchOptimization(),
                    directTouch,
                    actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown());

            result = new ActionButtonPad(this, layoutConfig);
            ((ActionButtonPad)result).setListener(this);
            result.setLayoutParams(params);
        }
        else if (type == GamepadComponentType.ACTION_BUTTONS_ONE) {
            final ActionButtonModel actionButtonModel = preferenceManager.actionButtonModel;
            final LayoutConfig layoutConfig = new LayoutConfig(
                    ActionButtonLayoutType.ONE_BUTTON_LAYOUT,
                    actionButtonModel.getTouchOptimization(),
                    directTouch,
                    actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown());

            result = new ActionButtonPad(this, layoutConfig);
            ((ActionButtonPad)result).setListener(this);
            result.setLayoutParams(params);
        }

        // The params passed in are set on every view created here, so the caller decides position
        // and size.
        return result;
    }

    /**
     * Turns a saved placement into RelativeLayout params whose top-left margins give the position.
     * Right and bottom margins are always zero.
     */
    private LayoutParams createLayoutParams(final ComponentPlacement p) {
        final GamepadComponentType type = p.getType();
        LayoutParams result;

        // For these four types the stored size is converted with scaleToInnerSize. The box is then
        // shifted so it stays centred on the stored one.
        if ((type == GamepadComponentType.MENU_BUTTON)
                || (type == GamepadComponentType.START_BUTTON)
                || (type == GamepadComponentType.TRIGGER_BUTTON_LEFT)
                || (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT)) {

            // For example, a stored width of 100 that scales to 80 gives a left margin of x + (50
            // - 40) = x + 10, so the smaller box keeps the same centre.
            final int width = (int) ViewUtil.scaleToInnerSize(p.getWidth());
            final int height = (int) ViewUtil.scaleToInnerSize(p.getHeight());

            final int leftMargin = (int) (p.getX() + ((p.getWidth() / 2.0F) - width / 2.0F));
            final int topMargin = (int) (p.getY() + ((p.getHeight() / 2.0F) - height / 2.0F));

            result = new LayoutParams(width, height);
            result.setMargins(leftMargin, topMargin, 0, 0);
        } else {
            // All other types use the stored box as is, with x and y as left and top margins.
            result = new LayoutParams(p.getWidth(), p.getHeight());
            result.setMargins(p.getX(), p.getY(), 0, 0);
        }

        return result;
    }

    // -----------------------
    // END Component creation
    // -----------------------

    // -----------------------
    // Sensors creation, destroying, and handling
    // -----------------------
    private void startSensors() {
        // Registers only when the device has an accelerometer and at least one stick needs it.
        // Otherwise sensorManager and sensor stay null.
        if (ViewUtil.hasAccelerometer(this)) {
            // Must run after the components are created, because accelerometerSticks is filled
            // during that step.
            if (accelerometerSticks.size() > 0) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }
    // -----------------------
    // END Sensors creation, destroying, and handling
    // -----------------------

    // -----------------------
    // Component addition
    // -----------------------
    @SuppressWarnings("deprecation")
    private void addComponent(final View view) {
        // A null view from createComponentView is ignored, so an unhandled type simply adds
        // nothing.
        if (view != null) {
            // With direct touch each view sits in the root and takes its own touches. Otherwise
            // all views share one overlay that splits touches by pointer.
            if (directTouch) {
                addToRoot(view);
            }
            else {
                addToOverlay(view);
            }
        }
    }

    /**
     * Builds and adds the views in list order; later views are added on top of earlier ones in the
     * same parent.
     */
    private void addComponents(final List<ComponentPlacement> placements) {
        for (final ComponentPlacement placement : placements) {
            final LayoutParams params = createLayoutParams(placement);
            final View view = createComponentView(placement.getType(), params);
            addComponent(view);
        }
    }

    /**
     * Views added here keep the margins set by createLayoutParams or findComponentLayoutParams.
     */
    private void addToRoot(final View view) {
        rootView.addView(view);
    }

    /**
     * Creates the overlay on first use and adds it to the root only once; later calls reuse it.
     */
    @SuppressWarnings("deprecation")
    private void addToOverlay(final View view) {
        // The overlay fills the whole root view, so it can receive touches anywhere on the screen.
        if (overlayView == null) {
            overlayView = new MultiTouchLayout(this);
            overlayView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            rootView.addView(overlayView);
        }

        // Sticks and the directional pad are flagged separately from buttons when they are
        // registered. Every view added here is cast to PointerListener, so any component type used
        // in drag mode must implement it.
        final boolean isJoystickType = ((view instanceof JoystickView) || (view instanceof DirectionalPad));
        overlayView.addPointerView((PointerListener) view, isJoystickType);
    }
    // -----------------------
    // END Component addition
    // -----------------------

    // -----------------------
    // Load Defaults
    // -----------------------
    private void createDefaultComponents() {
        // No template is loaded when no profile name has been selected.
        if (selectedProfile != null) {
            // The template gives only the component types. Position and size come from the
            // reference views in the layout through findComponentLayoutParams.
            final List<GamepadComponentType> types = GamepadTemplates.getTemplate(selectedProfile);
            for (final GamepadComponentType type : types) {
                final LayoutParams params = findComponentLayoutParams(type);
                final View view = createComponentView(type, params);
                addComponent(view);
            }
        }
    }

    /**
     * Builds params for a template component from a reference view in activity_gamepad. It reads
     * positions with getX and getY, so it only gives real values after the layout pass. Whatever
     * each branch computes, only width, height and the chosen view's x and y are kept in the final
     * params.
     */
    private LayoutParams findComponentLayoutParams(final GamepadComponentType type) {
        LayoutParams result;
        View view;

        // For the sticks, the POV pad and the action buttons, the reference view's own params and
        // position are used directly.
        if (type == GamepadComponentType.JOYSTICK_MAIN) {
            view = findViewById(R.id.leftAnalogStick);
            result = (LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {
            view = findViewById(R.id.rightAnalogStick);
            result = (LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.POV) {
            // The jump template puts the POV pad at the left reference position; every other
            // template uses the right one.
            if (selectedProfile.equals(this.getResources().getString(
                    R.string.jumpTemplate))) {
                view = findViewById(R.id.leftPovStick);
            }
            else {
                view = findViewById(R.id.rightPovStick);
            }
            result = (LayoutParams) view.getLayoutParams();
        } else if (type == GamepadComponentType.START_BUTTON) {
            // A new unattached View serves only to carry the computed x and y to the end of the
            // method; it is never added to the layout.
            final View actual = findViewById(R.id.startButton);
            final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
            view = new View(this);

            // A copy is made so that scaling width and height does not change the reference view's
            // own params.
            result = new LayoutParams(actualParams);
            result.width = (int) ViewUtil.scaleToInnerSize(result.width);
            result.height = (int) ViewUtil.scaleToInnerSize(result.height);

            // The scaled box is centred on the reference view. For example, a reference 120 wide
            // whose scaled width is 90 gets x + (60 - 45) = x + 15.
            view.setX(actual.getX() + ((actual.getWidth() / 2.0F) - result.width / 2.0F));
            view.setY(actual.getY() + ((actual.getHeight() / 2.0F) - result.height / 2.0F));
        } else if (type == GamepadComponentType.MENU_BUTTON) {
            final View actual = findViewById(R.id.menuButton);
            final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
            view = new View(this);

            result = new LayoutParams(actualParams);
            result.width = (int) ViewUtil.scaleToInnerSize(result.width);
            result.height = (int) ViewUtil.scaleToInnerSize(result.height);

            view.setX(actual.getX() + ((actual.getWidth() / 2.0F) - result.width / 2.0F));
            view.setY(actual.getY() + ((actual.getHeight() / 2.0F) - result.height / 2.0F));
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {
            final View actual = findViewById(R.id.triggerButtonLeft);
            final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
            view = new View(this);

            result = new LayoutParams(actualParams);
            result.width = (int) ViewUtil.scaleToInnerSize(result.width);
            result.height = (int) ViewUtil.scaleToInnerSize(result.height);

            view.setX(actual.getX() + ((actual.getWidth() / 2.0F) - result.width / 2.0F));
            view.setY(actual.getY() + ((actual.getHeight() / 2.0F) - result.height / 2.0F));
        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {
            final View actual = findViewById(R.id.triggerButtonRight);
            final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
            view = new View(this);

            result = new LayoutParams(actualParams);
            result.width = (int) ViewUtil.scaleToInnerSize(result.width);
            result.height = (int) ViewUtil.scaleToInnerSize(result.height);

            view.setX(actual.getX() + ((actual.getWidth() / 2.0F) - result.width / 2.0F));
            view.setY(actual.getY() + ((actual.getHeight() / 2.0F) - result.height / 2.0F));
        } else if ((type == GamepadComponentType.ACTION_BUTTONS_SIX)
                || (type == GamepadComponentType.ACTION_BUTTONS_FOUR)
                || (type == GamepadComponentType.ACTION_BUTTONS_TWO)
                || (type == GamepadComponentType.ACTION_BUTTONS_ONE)) {
            view = findViewById(R.id.actionButtons);
            result = (LayoutParams) view.getLayoutParams();
        } else if ((type == GamepadComponentType.SHOULDER_BUTTON_LEFT)
                || (type == GamepadComponentType.SHOULDER_BUTTON_RIGHT)) {
            // Shoulder buttons are sized from the intrinsic size of a reference drawable times a
            // scale factor based on the smallest screen width in dp, not from the reference view's
            // size.
            final Drawable shoulder = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.reference_drawable_shoulder);

            if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT) {
                final View actual = findViewById(R.id.shoulderButtonLeft);
                final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
                view = new View(this);
                view.setX(actual.getX());
                view.setY(actual.getY());

                result = new LayoutParams(actualParams);
                // Both dimensions use the same factor, so the drawable's aspect ratio is kept
                // apart from int truncation.
                result.width = (int) (shoulder.getIntrinsicWidth() * ViewUtil.getScaleFactor(screenWidthDp));
                result.height = (int) (shoulder.getIntrinsicHeight() * ViewUtil.getScaleFactor(screenWidthDp));

                // A reference at x 0 keeps its left edge. At any other x, the button is moved left
                // by its width, so the reference x becomes its right edge.
                if (view.getX() > 0) {
                    view.setX(view.getX() - result.width);
                }
            } else {
                final View actual = findViewById(R.id.shoulderButtonRight);
                final LayoutParams actualParams = (LayoutParams) actual.getLayoutParams();
                view = new View(this);
                view.setX(actual.getX());
                view.setY(actual.getY());

                result = new LayoutParams(actualParams);
                result.width = (int) (shoulder.getIntrinsicWidth() * ViewUtil.getScaleFactor(screenWidthDp));
                result.height = (int) (shoulder.getIntrinsicHeight() * ViewUtil.getScaleFactor(screenWidthDp));

                if (view.getX() > 0) {
                    view.setX(view.getX() - result.width);
                }
            }
        } else {
            // Any other type falls back to the main stick's reference view for both size and
            // position.
            view = findViewById(R.id.leftAnalogStick);
            result = (LayoutParams) view.getLayoutParams();
        }

        // TODO move this logic down to respective cases above?
        final LayoutParams params = new LayoutParams(result.width, result.height);
        // Only the left and top margins carry the position, matching the params built by
        // createLayoutParams.
        params.setMargins((int) view.getX(), (int) view.getY(), 0, 0);

        return params;
    }

    // -----------------------
    // END Load Defaults
    // -----------------------

    private Connection createConnection() {
        // The connection type is read once here; a change in settings takes effect the next time
        // the activity is created.
        final ConnectionType connectionType = preferenceManager.connectModel.geConnectionType();
        Connection result;

        // Any type other than BLUETOOTH and WiFi also gets WiFi.
        switch (connectionType) {
            case BLUETOOTH:
                result = BluetoothConnection.getInstance(messageHandler, getApplicationContext());
                break;
            case WiFi:
                result = WifiConnection.getInstance(messageHandler, getApplicationContext());
                break;
            default:
                result = WifiConnection.getInstance(messageHandler, getApplicationContext());
                break;
        }

        return result;
    }

    /**
     * Opened with the CHOOSE_PROFILE ordinal as request code; onActivityResult and ActivityHandler
     * both use that code to find this request.
     */
    private void showProfileChooser() {
        // Cleared before starting the chooser so that a repeated global layout callback cannot
        // open it again.
        needsProfileChoice = false;
        final Intent getProfiles = new Intent(this, ChooseProfileActivity.class);
        startActivityForResult(getProfiles, ActivityResult.CHOOSE_PROFILE.ordinal());
    }

    /**
     * A non-cancelable dialog, so the user must press OK to close it; the gamepad stays open with
     * whatever views were already added.
     */
    private void showLoadError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.loadProfileProblem)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes a pending reset of exitPending and drops the handler. Once it has run, handler is
     * null and the null check makes further calls do nothing.
     */
    private void cancelExitTask() {
        if (handler != null) {
            handler.removeCallbacks(resetExitTask);
            handler = null;
        }
    }

    // -------------------
    // Activity lifecycle
    // -------------------

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The system may clear immersive flags when focus leaves, for example for a dialog or
        // another activity, so they are applied again each time focus returns.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(immersiveUiFlags);
        }
    }

    /**
     * The request code is used as an index into ActivityResult.values(), so only codes that are
     * ordinals of that enum can be handled here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // activityResults is cached in onCreate, so this lookup does not build a new values array
        // for each result.
        final ActivityResult result = activityResults[requestCode];

        switch (result) {
            case CHOOSE_PROFILE:
                if (resultCode == RESULT_OK) {
                    selectedProfile = data
                            .getStringExtra(IntentMsg.SELECTED_PROFILE.toString());

                    // A name found in the saved profile list loads stored placements. Any other
                    // name is treated as a built-in template.
                    if (preferenceManager.profileNameModel.getProfileNameList().contains(selectedProfile)) {
                        final List<ComponentPlacement> placements = preferenceManager.loadProfilePreferences(selectedProfile);
                        // TODO create empty object instead of catching?
                        try {
                            // A RuntimeException while building views shows the load error dialog.
                            // Views added before the failure stay on screen.
                            addComponents(placements);
                        } catch (final RuntimeException e) {
                            showLoadError();
                        }
                    } else {
                        createDefaultComponents();
                    }

                    // Started only after components exist, so the accelerometer is registered only
                    // when a created stick needs it.
                    startSensors();
                }

                else {
                    // Leaving the chooser without a profile closes the gamepad as well.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A second press inside the exit window drops the pending reset and the toast before
        // exiting.
        if (exitPending) {
            cancelExitTask();
            toast.cancel();
            super.onBackPressed();
        } else {
            // The first press only arms the exit; resetExitTask disarms it after exitDelayMillis
            // (2000 ms) unless the user presses back again.
            exitPending = true;
            // display message
            toast = Toast.makeText(this, getString(R.string.pressAgain), Toast.LENGTH_SHORT);
            toast.show();
            handler.postDelayed(resetExitTask, exitDelayMillis);
        }
    }

    /**
     * The order matters: preferenceManager must exist before createConnection, updateDragTouchMode
     * and applyOrientation, since each of them reads a model from it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad);

        needsProfileChoice = true;
        // This default is replaced right away by updateDragTouchMode with the saved setting.
        directTouch = true;
        exitPending = false;
        activityResults = ActivityResult.values();
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        // Created before any component so that createComponentView can check whether the
        // connection is WiFi when building sticks.
        connection = createConnection();
        // The smallest screen width stays the same in both orientations, so the shoulder scale
        // factor does not depend on rotation.
        screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        rootView = findViewById(R.id.gamepadRootView);
        getWindow().getDecorView().setSystemUiVisibility(immersiveUiFlags);
        // The profile chooser is deferred until the first layout pass, so template positions can
        // be read from measured views.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
        updateDragTouchMode();
        applyOrientation();

        // Only clears the flag; it is posted by onBackPressed and removed by cancelExitTask.
        resetExitTask = new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        };
    }

    /**
     * A reset still pending when the activity is destroyed is removed here.
     */
    @Override
    protected void onDestroy() {
        cancelExitTask();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registers again only if startSensors set up the sensor earlier, which balances the
        // unregister in onStop.
        super.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

	/*
     * @see android.app.Activity#onStop()
	 */
    @Override
    protected void onStop() {
        // Unregistering while stopped keeps samples from arriving while the screen is not visible.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onStop();
    }
    // -------------------
    // END Activity lifecycle
    // -------------------
}
