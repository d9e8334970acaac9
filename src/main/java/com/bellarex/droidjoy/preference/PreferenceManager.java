/*
 * Loads the app's controller settings from one private SharedPreferences file into in-memory model
 * objects and writes them back on request. getInstance builds a single shared instance. Its
 * constructor reads every key once, using hard-coded defaults for missing keys, and exposes the
 * results through public model fields. Callers change those fields and then call the matching save
 * method, which copies the model's values into an editor and applies it. Profiles are a JSON array
 * of names under one key, and each profile's layout is a JSON list stored under a key equal to the
 * profile's name, both converted with one shared Gson instance.
 */
package com.bellarex.droidjoy.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.enumeration.OrientationType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the loaded models and the preferences handle for the app's lifetime. Models are read only
 * once, in the constructor, so later writes to the file from elsewhere are not reflected in them.
 */
public class PreferenceManager {

    /**
     * Set on the first getInstance call and never reset, so every caller shares the same models.
     */
    private static PreferenceManager managerInstance = null;
    /**
     * Name of the SharedPreferences file. Changing it points the manager at a new, empty file, and
     * every setting then falls back to its default.
     */
    private static final String DROIDJOY_SETTINGS = "DROIDJOY_SETTINGS_V2";
    /**
     * These strings are the stored keys. Renaming one leaves its saved value behind, and the
     * matching model reads its default again on the next start.
     */
    private final String NEW_SERVER_VERSION_AVAILABLE = "NEW_SERVER_VERSION_AVAILABLE_V200";
    private final String OPENED_FOR_THE_FIRST_TIME = "OPENED_FOR_THE_FIRST_TIME";
    private final String CONNECTION_AUTO_CONNECT = "CONNECTION_AUTO_CONNECT";
    private final String CONNECTION_CONNECT_PORT = "CONNECTION_CONNECT_PORT";
    private final String CONNECTION_BROADCAST_PORT = "CONNECTION_BROADCAST_PORT";
    private final String CONNECTION_TYPE = "CONNECTION_TYPE";
    private final String PROFILE_NAMES = "PROFILE_NAMES";
    /**
     * Key under which the PiracyChecker result is stored by saveAppStatus. The manager itself
     * never reads it.
     */
    private final String APP_STATUS = "APP_STATUS";
    private final String TOUCH_TOUCH_DRAG_MODE = "TOUCH_TOUCH_DRAG_MODE";
    private final String ORIENTATION_TYPE = "ORIENTATION_TYPE";
    private final String ANALOG_MAIN_INPUT_MODE = "ANALOG_MAIN_INPUT_MODE";
    private final String ANALOG_MAIN_AUTO_RETURN = "ANALOG_MAIN_AUTO_RETURN";
    private final String ANALOG_MAIN_X_INVERTED = "ANALOG_MAIN_X_INVERTED";
    private final String ANALOG_MAIN_Y_INVERTED = "ANALOG_MAIN_Y_INVERTED";
    private final String ANALOG_MAIN_PROCESS_TOUCH_X = "ANALOG_MAIN_PROCESS_TOUCH_X";
    private final String ANALOG_MAIN_PROCESS_TOUCH_Y = "ANALOG_MAIN_PROCESS_TOUCH_Y";
    private final String ANALOG_MAIN_PROCESS_ACCEL_X = "ANALOG_MAIN_PROCESS_ACCEL_X";
    private final String ANALOG_MAIN_PROCESS_ACCEL_Y = "ANALOG_MAIN_PROCESS_ACCEL_Y";
    private final String ANALOG_MAIN_ACCEL_SENSITIVITY = "ANALOG_MAIN_ACCEL_SENSITIVITY";
    private final String ANALOG_MAIN_ACCEL_THRESHOLD = "ANALOG_MAIN_ACCEL_THRESHOLD";
    private final String ANALOG_MAIN_VIBRATE = "ANALOG_MAIN_VIBRATE";
    private final String ANALOG_SECOND_INPUT_MODE = "ANALOG_SECOND_INPUT_MODE";
    private final String ANALOG_SECOND_AUTO_RETURN = "ANALOG_SECOND_AUTO_RETURN";
    private final String ANALOG_SECOND_X_INVERTED = "ANALOG_SECOND_X_INVERTED";
    private final String ANALOG_SECOND_Y_INVERTED = "ANALOG_SECOND_Y_INVERTED";
    private final String ANALOG_SECOND_PROCESS_TOUCH_X = "ANALOG_SECOND_PROCESS_TOUCH_X";
    private final String ANALOG_SECOND_PROCESS_TOUCH_Y = "ANALOG_SECOND_PROCESS_TOUCH_Y";
    private final String ANALOG_SECOND_PROCESS_ACCEL_X = "ANALOG_SECOND_PROCESS_ACCEL_X";
    private final String ANALOG_SECOND_PROCESS_ACCEL_Y = "ANALOG_SECOND_PROCESS_ACCEL_Y";
    private final String ANALOG_SECOND_ACCEL_SENSITIVITY = "ANALOG_SECOND_ACCEL_SENSITIVITY";
    private final String ANALOG_SECOND_ACCEL_THRESHOLD = "ANALOG_SECOND_ACCEL_THRESHOLD";
    private final String ANALOG_SECOND_VIBRATE = "ANALOG_SECOND_VIBRATE";
    private final String DIGITAL_VIBRATE_ON_DOWN = "DIGITAL_VIBRATE_ON_DOWN";
    private final String DIGITAL_VIBRATE_ON_UP = "DIGITAL_VIBRATE_ON_UP";
    private final String DIGITAL_EIGHT_DIRECTIONS = "DIGITAL_EIGHT_DIRECTIONS";
    private final String ACTION_BUTTON_VIBRATE_ON_DOWN = "ACTION_BUTTON_VIBRATE_ON_DOWN";
    private final String ACTION_BUTTON_VIBRATE_ON_UP = "ACTION_BUTTON_VIBRATE_ON_UP";
    private final String ACTION_BUTTON_TOUCH_ALGORITHM = "ACTION_BUTTON_TOUCH_ALGORITHM";
    private final String MENU_BUTTON_VIBRATE_ON_DOWN = "MENU_BUTTON_VIBRATE_ON_DOWN";
    private final String MENU_BUTTON_VIBRATE_ON_UP = "MENU_BUTTON_VIBRATE_ON_UP";
    private final String TRIGGER_BUTTON_VIBRATE_ON_DOWN = "TRIGGER_BUTTON_VIBRATE_ON_DOWN";
    private final String TRIGGER_BUTTON_VIBRATE_ON_UP = "TRIGGER_BUTTON_VIBRATE_ON_UP";
    private final String SHOULDER_BUTTON_VIBRATE_ON_DOWN = "SHOULDER_BUTTON_VIBRATE_ON_DOWN";
    private final String SHOULDER_BUTTON_VIBRATE_ON_UP = "SHOULDER_BUTTON_VIBRATE_ON_UP";
    private final String VOLUME_BUTTON_VIBRATE_ON_DOWN = "VOLUME_BUTTON_VIBRATE_ON_DOWN";
    private final String VOLUME_BUTTON_VIBRATE_ON_UP = "VOLUME_BUTTON_VIBRATE_ON_UP";
    private SharedPreferences preferences;
    /**
     * Public and mutable so screens can edit them directly. An edit stays in memory only until the
     * matching save method writes it to the file.
     */
    public ConnectionPreferenceModel connectModel;
    public TouchPreferenceModel touchModel;
    public OrientationPreferenceModel orientationModel;
    public AnalogStickPreferenceModel mainAnalogStickModel;
    public AnalogStickPreferenceModel secondAnalogStickModel;
    public DigitalPadModel digitalPadModel;
    public ActionButtonModel actionButtonModel;
    public MenuButtonModel menuButtonModel;
    public TriggerButtonModel triggerButtonModel;
    public ShoulderButtonModel shoulderButtonModel;
    public VolumeButtonModel volumeButtonModel;
    public ProfileNamePreferenceModel profileNameModel;
    public ApplicationInfoModel applicationInfoModel;
    /**
     * Shared by the profile-name list and the profile layouts, so both are serialized the same
     * way.
     */
    private Gson gson;

    /**
     * Creates and Instance of the PreferenceManager.
     *
     * @param sharedPreferences -Reads all information needed from the preferences. The preferences
     *                          info are saved at the DROIDJOY_SETTINGS field.
     */
    private PreferenceManager(final SharedPreferences sharedPreferences) {
        // Must be assigned before createAndPopulatePreferences, because every populate method
        // reads from this field.
        this.preferences = sharedPreferences;
        // Created before population, because createProfileNamePreferenceModel parses JSON through
        // it.
        gson = new Gson();
        createAndPopulatePreferences();
    }

    private ActionButtonModel createAndPopulateActionButtonModel() {
        ActionButtonModel actionButtonModel = new ActionButtonModel();
        // Vibration on press defaults to on and on release defaults to off, the same pattern used
        // by the pad, menu, trigger, shoulder and volume models.
        actionButtonModel.setVibrateOnDown(preferences.getBoolean(
                ACTION_BUTTON_VIBRATE_ON_DOWN, true));
        actionButtonModel.setVibrateOnUp(preferences.getBoolean(
                ACTION_BUTTON_VIBRATE_ON_UP, false));
        actionButtonModel.setTouchOptimization(preferences.getBoolean(
                ACTION_BUTTON_TOUCH_ALGORITHM, true));
        return actionButtonModel;
    }

    private ApplicationInfoModel createAndPopulateApplicationInfoModel() {
        ApplicationInfoModel applicationInfoModel = new ApplicationInfoModel();
        // Both flags default to true, so a fresh install shows the server notice and is treated as
        // a first launch until the disable methods below store false.
        applicationInfoModel.setShowServerUpdateNotification(preferences.getBoolean(
                NEW_SERVER_VERSION_AVAILABLE, true));
        applicationInfoModel.setWasOpenedForTheFirstTime(preferences.getBoolean(
                OPENED_FOR_THE_FIRST_TIME, true));
        return applicationInfoModel;
    }

    private ConnectionPreferenceModel createAndPopulateConnectModel() {
        ConnectionPreferenceModel connectionPreferenceModel = new ConnectionPreferenceModel();
        connectionPreferenceModel.setAutoConnect(preferences.getBoolean(CONNECTION_AUTO_CONNECT, false));
        // The type is stored as the enum constant's name and rebuilt with valueOf. A stored string
        // that matches no constant makes valueOf throw IllegalArgumentException, which aborts
        // construction of the manager.
        connectionPreferenceModel.setConnectionType(ConnectionType.valueOf(preferences.getString(CONNECTION_TYPE, ConnectionType.WiFi.toString())));
        // Ports default to 4268 for connecting and 4269 for broadcast. They are read with getInt,
        // so they must also be written with putInt, as saveConnectionPreferences does.
        connectionPreferenceModel.setConnectionPort(preferences.getInt(CONNECTION_CONNECT_PORT, 4268));
        connectionPreferenceModel.setBroadcastPort(preferences.getInt(CONNECTION_BROADCAST_PORT, 4269));
        return connectionPreferenceModel;
    }

    private DigitalPadModel createAndPopulateDigitalPadModel() {
        DigitalPadModel digitalPadModel = new DigitalPadModel();
        digitalPadModel.setVibrateOnDown(preferences.getBoolean(
                DIGITAL_VIBRATE_ON_DOWN, true));
        digitalPadModel.setVibrateOnUp(preferences.getBoolean(
                DIGITAL_VIBRATE_ON_UP, false));
        digitalPadModel.setEightDirections(preferences.getBoolean(
                DIGITAL_EIGHT_DIRECTIONS, true));
        return digitalPadModel;
    }

    private AnalogStickPreferenceModel createAndPopulateMainAnalogStickModel() {
        AnalogStickPreferenceModel analogStickModel = new AnalogStickPreferenceModel();
        // Defaults to InputMode.TOUCH. As with the connection type, the stored name must match a
        // constant exactly or valueOf throws.
        analogStickModel.setInputMode(InputMode.valueOf(preferences.getString(
                ANALOG_MAIN_INPUT_MODE, InputMode.TOUCH.toString()
        )));
        analogStickModel.setAutoReturnToCenter(preferences.getBoolean(
                ANALOG_MAIN_AUTO_RETURN, true
        ));
        analogStickModel.setXAxisInverted(preferences.getBoolean(
                ANALOG_MAIN_X_INVERTED, false
        ));
        analogStickModel.setYAxisInverted(preferences.getBoolean(
                ANALOG_MAIN_Y_INVERTED, false
        ));
        analogStickModel.setProcessTouchX(preferences.getBoolean(
                ANALOG_MAIN_PROCESS_TOUCH_X, true
        ));
        analogStickModel.setProcessTouchY(preferences.getBoolean(
                ANALOG_MAIN_PROCESS_TOUCH_Y, true
        ));
        analogStickModel.setProcessAccelX(preferences.getBoolean(
                ANALOG_MAIN_PROCESS_ACCEL_X, true
        ));
        analogStickModel.setProcessAccelY(preferences.getBoolean(
                ANALOG_MAIN_PROCESS_ACCEL_Y, true
        ));
        // The defaults are a sensitivity of 3 and a threshold of 2.5f for the main stick. The
        // second stick uses 3.0f for its threshold. getFloat needs the value to have been saved
        // with putFloat.
        analogStickModel.setAccelSensitivity(preferences.getInt(
                ANALOG_MAIN_ACCEL_SENSITIVITY, 3
        ));
        analogStickModel.setAccelThresholdValue(preferences.getFloat(
                ANALOG_MAIN_ACCEL_THRESHOLD, 2.5f
        ));
        analogStickModel.setVibration(preferences.getBoolean(
                ANALOG_MAIN_VIBRATE, false
        ));
        return analogStickModel;
    }

    private MenuButtonModel createAndPopulateMenuButtonModel() {
        MenuButtonModel menuButtonModel = new MenuButtonModel();
        menuButtonModel.setVibrateOnDown(preferences.getBoolean(
                MENU_BUTTON_VIBRATE_ON_DOWN, true));
        menuButtonModel.setVibrateOnUp(preferences.getBoolean(
                MENU_BUTTON_VIBRATE_ON_UP, false));
        return menuButtonModel;
    }

    private OrientationPreferenceModel createAndPopulateOrientationModel() {
        OrientationPreferenceModel orientationPreferenceModel = new OrientationPreferenceModel();
        // Defaults to STANDARD_LANDSCAPE and is rebuilt from its stored constant name.
        orientationPreferenceModel.setOrientationType(OrientationType.valueOf(preferences.getString(ORIENTATION_TYPE, OrientationType.STANDARD_LANDSCAPE.toString())));
        return orientationPreferenceModel;
    }

    /**
     * Runs once, from the constructor. Each call reads only from preferences and fills its own
     * field, so their order does not matter, except that the profile-name model needs gson already
     * set.
     */
    private void createAndPopulatePreferences() {
        connectModel = createAndPopulateConnectModel();
        touchModel = createAndPopulateTouchModel();
        orientationModel = createAndPopulateOrientationModel();
        mainAnalogStickModel = createAndPopulateMainAnalogStickModel();
        secondAnalogStickModel = createAndPopulateSecondAnalogStickModel();
        digitalPadModel = createAndPopulateDigitalPadModel();
        actionButtonModel = createAndPopulateActionButtonModel();
        menuButtonModel = createAndPopulateMenuButtonModel();
        triggerButtonModel = createAndPopulateTriggerButtonModel();
        shoulderButtonModel = createAndPopulateShoulderButtonModel();
        volumeButtonModel = createAndPopulateVolumeButtonModel();
        applicationInfoModel = createAndPopulateApplicationInfoModel();
        profileNameModel = createProfileNamePreferenceModel();
    }

    private AnalogStickPreferenceModel createAndPopulateSecondAnalogStickModel() {
        AnalogStickPreferenceModel analogStickModel = new AnalogStickPreferenceModel();
        analogStickModel.setInputMode(InputMode.valueOf(preferences.getString(
                ANALOG_SECOND_INPUT_MODE, InputMode.TOUCH.toString()
        )));
        analogStickModel.setAutoReturnToCenter(preferences.getBoolean(
                ANALOG_SECOND_AUTO_RETURN, true
        ));
        analogStickModel.setXAxisInverted(preferences.getBoolean(
                ANALOG_SECOND_X_INVERTED, false
        ));
        analogStickModel.setYAxisInverted(preferences.getBoolean(
                ANALOG_SECOND_Y_INVERTED, false
        ));
        analogStickModel.setProcessTouchX(preferences.getBoolean(
                ANALOG_SECOND_PROCESS_TOUCH_X, true
        ));
        analogStickModel.setProcessTouchY(preferences.getBoolean(
                ANALOG_SECOND_PROCESS_TOUCH_Y, true
        ));
        analogStickModel.setProcessAccelX(preferences.getBoolean(
                ANALOG_SECOND_PROCESS_ACCEL_X, true
        ));
        analogStickModel.setProcessAccelY(preferences.getBoolean(
                ANALOG_SECOND_PROCESS_ACCEL_Y, true
        ));
        analogStickModel.setAccelSensitivity(preferences.getInt(
                ANALOG_SECOND_ACCEL_SENSITIVITY, 3
        ));
        analogStickModel.setAccelThresholdValue(preferences.getFloat(
                ANALOG_SECOND_ACCEL_THRESHOLD, 3.0f
        ));
        analogStickModel.setVibration(preferences.getBoolean(
                ANALOG_SECOND_VIBRATE, false
        ));
        return analogStickModel;
    }

    private ShoulderButtonModel createAndPopulateShoulderButtonModel() {
        ShoulderButtonModel shoulderButtonModel = new ShoulderButtonModel();
        shoulderButtonModel.setVibrateOnDown(preferences.getBoolean(
                SHOULDER_BUTTON_VIBRATE_ON_DOWN, true));
        shoulderButtonModel.setVibrateOnUp(preferences.getBoolean(
                SHOULDER_BUTTON_VIBRATE_ON_UP, false));
        return shoulderButtonModel;
    }

    private TouchPreferenceModel createAndPopulateTouchModel() {
        TouchPreferenceModel touchModel = new TouchPreferenceModel();
        touchModel.setDragTouchMode(preferences.getBoolean(TOUCH_TOUCH_DRAG_MODE, false));
        return touchModel;
    }

    private TriggerButtonModel createAndPopulateTriggerButtonModel() {
        TriggerButtonModel triggerButtonModel = new TriggerButtonModel();
        triggerButtonModel.setVibrateOnDown(preferences.getBoolean(
                TRIGGER_BUTTON_VIBRATE_ON_DOWN, true));
        triggerButtonModel.setVibrateOnUp(preferences.getBoolean(
                TRIGGER_BUTTON_VIBRATE_ON_UP, false));
        return triggerButtonModel;
    }

    private VolumeButtonModel createAndPopulateVolumeButtonModel() {
        VolumeButtonModel volumeButtonModel = new VolumeButtonModel();
        volumeButtonModel.setVibrateOnDown(preferences.getBoolean(
                VOLUME_BUTTON_VIBRATE_ON_DOWN, true));
        volumeButtonModel.setVibrateOnUp(preferences.getBoolean(
                VOLUME_BUTTON_VIBRATE_ON_UP, false));
        return volumeButtonModel;
    }

    private ProfileNamePreferenceModel createProfileNamePreferenceModel() {
        // An empty default means no profiles were ever saved. getProfileNameList turns that into
        // an empty list without calling Gson.
        return new ProfileNamePreferenceModel(getProfileNameList(preferences.getString(PROFILE_NAMES, "")));
    }

    /**
     * Creating the PreferenceManager instance
     *
     * @return the one and only instance of the PreferenceManager.
     */
    public static PreferenceManager getInstance(Context context) {
        // Lazy creation without synchronization. The Context from the first call alone decides
        // which preferences are opened, and any later Context is ignored.
        if (managerInstance == null) {
            managerInstance = new PreferenceManager(
                    getSharedPreferences(context)
            );
        }
        return managerInstance;
    }

    /**
     * Converts the stored JSON array of names into a growable list. For example, the stored text
     * ["Racing","Default"] gives a two-item ArrayList in the same order.
     */
    private ArrayList<String> getProfileNameList(String profileNameJson) {
        // Missing key case: the empty default is caught here so Gson never sees it.
        if (profileNameJson.isEmpty()) {
            return new ArrayList<>();
        } else {
            String[] profileNameList = gson.fromJson(profileNameJson, String[].class);
            // Gson returns null when the stored text is the JSON literal null, so that case also
            // becomes an empty list.
            if (profileNameList == null)
                return new ArrayList<>();
            // The result is copied into an ArrayList because Arrays.asList returns a fixed-size
            // view, which cannot grow when names are added later.
            return new ArrayList<>(Arrays.asList(profileNameList));
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(DROIDJOY_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Adds a name and stores the whole name list again as a JSON array. A name already in the list
     * is ignored, so nothing is written for it. No layout is stored here; saveProfilePreferences
     * does that under the same name.
     */
    public void createProfile(String profileName) {
        if (profileNameModel.isNotContainingProfileName(profileName)) {
            profileNameModel.addNewProfileName(profileName);
            // The full list is written each time, not just the new name, so the stored array
            // always matches the in-memory model.
            String jsonString = gson.toJson(profileNameModel.getProfileNameList().toArray());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PROFILE_NAMES, jsonString);
            editor.apply();
        }
    }

    /**
     * Removes the name from the model and stores the updated name list. In the same edit it
     * deletes the key named after the profile, which holds that profile's layout, so both changes
     * are applied together.
     */
    public void deleteProfile(String profileName) {
        SharedPreferences.Editor editor = preferences.edit();
        profileNameModel.removeProfileName(profileName);
        String jsonString = gson.toJson(profileNameModel.getProfileNameList().toArray());
        editor.putString(PROFILE_NAMES, jsonString);
        editor.remove(profileName);
        editor.apply();
    }

    /**
     * Updates the model and the stored key together, so the in-memory flag and the next launch
     * both see false.
     */
    public void disableOpenedForTheFirstTime() {
        applicationInfoModel.setWasOpenedForTheFirstTime(false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(OPENED_FOR_THE_FIRST_TIME, false);
        editor.apply();
    }

    /**
     * Same pattern as the first-launch flag: memory first, then an edit of the one key, applied in
     * the background.
     */
    public void disableShowServerUpdateNotification() {
        applicationInfoModel.setShowServerUpdateNotification(false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NEW_SERVER_VERSION_AVAILABLE, false);
        editor.apply();
    }

    /**
     * Reads the layout JSON stored under the profile's own name. The TypeToken gives Gson the
     * generic List<ComponentPlacement> type, which String[].class-style calls cannot express.
     */
    public List<ComponentPlacement> loadProfilePreferences(String profileName) {
        String jsonString = preferences.getString(profileName, "");
        Type listType = new TypeToken<List<ComponentPlacement>>() {
        }.getType();
        List<ComponentPlacement> componentPlacementList = gson.fromJson(jsonString, listType);
        // A null parse result, which includes the case where no layout was ever saved for this
        // name, becomes a new empty list so callers can iterate without a null check.
        if (componentPlacementList == null)
            return new ArrayList<>();
        return componentPlacementList;
    }

    /**
     * Copies the current actionButtonModel values into their keys. Callers edit the model first,
     * then call this to persist the change.
     */
    public void saveActionButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ACTION_BUTTON_VIBRATE_ON_DOWN, actionButtonModel.getVibrateOnDown());
        editor.putBoolean(ACTION_BUTTON_VIBRATE_ON_UP, actionButtonModel.getVibrateOnUp());
        editor.putBoolean(ACTION_BUTTON_TOUCH_ALGORITHM, actionButtonModel.getTouchOptimization());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the caller is not blocked.
        editor.apply();
    }

    /**
     * Hands the preferences handle and the APP_STATUS key to the PiracyChecker and returns the
     * checker that call gives back. If the handle is null, the checker passed in is returned
     * unchanged.
     */
    public PiracyChecker saveAppStatus(PiracyChecker checker) {
        if (preferences != null) {
            return checker.saveResultToSharedPreferences(preferences, APP_STATUS);
        } else {
            return checker;
        }
    }

    public void saveConnectionPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as the enum constant's name, so the createAndPopulateConnectModel read can
        // rebuild it with valueOf.
        editor.putString(CONNECTION_TYPE, connectModel.geConnectionType().toString());
        editor.putBoolean(CONNECTION_AUTO_CONNECT, connectModel.getAutoConnect());
        editor.putInt(CONNECTION_BROADCAST_PORT, connectModel.getBroadcastPort());
        editor.putInt(CONNECTION_CONNECT_PORT, connectModel.getConnectionPort());
        editor.apply();
    }

    public void saveDigitalPadPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DIGITAL_VIBRATE_ON_DOWN, digitalPadModel.getVibrateOnDown());
        editor.putBoolean(DIGITAL_VIBRATE_ON_UP, digitalPadModel.getVibrateOnUp());
        editor.putBoolean(DIGITAL_EIGHT_DIRECTIONS, digitalPadModel.getEightDirections());
        editor.apply();
    }

    public void saveMainAnalogStickPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // Each value is written with the same type and key that
        // createAndPopulateMainAnalogStickModel reads, so the settings come back unchanged on the
        // next launch.
        editor.putString(
                ANALOG_MAIN_INPUT_MODE,
                mainAnalogStickModel.getInputMode().toString()
        );
        editor.putBoolean(
                ANALOG_MAIN_AUTO_RETURN,
                mainAnalogStickModel.getAutoReturnToCenter()
        );
        editor.putBoolean(
                ANALOG_MAIN_X_INVERTED,
                mainAnalogStickModel.isXAxisInverted()
        );
        editor.putBoolean(
                ANALOG_MAIN_Y_INVERTED,
                mainAnalogStickModel.isYAxisInverted()
        );
        editor.putBoolean(
                ANALOG_MAIN_PROCESS_TOUCH_X,
                mainAnalogStickModel.isProcessTouchX()
        );
        editor.putBoolean(
                ANALOG_MAIN_PROCESS_TOUCH_Y,
                mainAnalogStickModel.isProcessTouchY()
        );
        editor.putBoolean(
                ANALOG_MAIN_PROCESS_ACCEL_X,
                mainAnalogStickModel.isProcessAccelX()
        );
        editor.putBoolean(
                ANALOG_MAIN_PROCESS_ACCEL_Y,
                mainAnalogStickModel.isProcessAccelY()
        );
        editor.putInt(
                ANALOG_MAIN_ACCEL_SENSITIVITY,
                mainAnalogStickModel.getAccelSensitivity()
        );
        // Written with putFloat to match the getFloat read, because a key read with a different
        // type than it was stored with fails when it is read.
        editor.putFloat(
                ANALOG_MAIN_ACCEL_THRESHOLD,
                mainAnalogStickModel.getAccelThresholdValue()
        );
        editor.putBoolean(
                ANALOG_MAIN_VIBRATE,
                mainAnalogStickModel.getVibration()
        );
        editor.apply();
    }

    public void saveMenuButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MENU_BUTTON_VIBRATE_ON_DOWN, menuButtonModel.getVibrateOnDown());
        editor.putBoolean(MENU_BUTTON_VIBRATE_ON_UP, menuButtonModel.getVibrateOnUp());
        editor.apply();
    }

    public void saveOrientationPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ORIENTATION_TYPE, orientationModel.getOrientationType().toString());
        editor.apply();
    }

    /**
     * Stores a profile's layout under a key equal to its name, overwriting any earlier layout. It
     * does not add the name to the profile list; createProfile does that.
     */
    public void saveProfilePreferences(String profileName,
                                       List<ComponentPlacement> componentPlacementList) {
        SharedPreferences.Editor editor = preferences.edit();
        // Gson serializes the list to a JSON array, and loadProfilePreferences reads that array
        // back with a matching TypeToken.
        String jsonString = gson.toJson(componentPlacementList);
        editor.putString(profileName, jsonString);
        editor.apply();
    }

    /**
     * Mirrors saveMainAnalogStickPreferences but uses the ANALOG_SECOND keys and
     * secondAnalogStickModel, so the two sticks are saved independently.
     */
    public void saveSecondAnalogStickPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(
                ANALOG_SECOND_INPUT_MODE,
                secondAnalogStickModel.getInputMode().toString()
        );
        editor.putBoolean(
                ANALOG_SECOND_AUTO_RETURN,
                secondAnalogStickModel.getAutoReturnToCenter()
        );
        editor.putBoolean(
                ANALOG_SECOND_X_INVERTED,
                secondAnalogStickModel.isXAxisInverted()
        );
        editor.putBoolean(
                ANALOG_SECOND_Y_INVERTED,
                secondAnalogStickModel.isYAxisInverted()
        );
        editor.putBoolean(
                ANALOG_SECOND_PROCESS_TOUCH_X,
                secondAnalogStickModel.isProcessTouchX()
        );
        editor.putBoolean(
                ANALOG_SECOND_PROCESS_TOUCH_Y,
                secondAnalogStickModel.isProcessTouchY()
        );
        editor.putBoolean(
                ANALOG_SECOND_PROCESS_ACCEL_X,
                secondAnalogStickModel.isProcessAccelX()
        );
        editor.putBoolean(
                ANALOG_SECOND_PROCESS_ACCEL_Y,
                secondAnalogStickModel.isProcessAccelY()
        );
        editor.putInt(
                ANALOG_SECOND_ACCEL_SENSITIVITY,
                secondAnalogStickModel.getAccelSensitivity()
        );
        // Same rule as for the main stick: the float threshold must be stored with putFloat to
        // match its getFloat read.
        editor.putFloat(
                ANALOG_SECOND_ACCEL_THRESHOLD,
                secondAnalogStickModel.getAccelThresholdValue()
        );
        editor.putBoolean(
                ANALOG_SECOND_VIBRATE,
                secondAnalogStickModel.getVibration()
        );
        editor.apply();
    }

    /**
     * Persists both shoulder vibration flags in one edit, so they are applied together.
     */
    public void saveShoulderButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOULDER_BUTTON_VIBRATE_ON_DOWN, shoulderButtonModel.getVibrateOnDown());
        editor.putBoolean(SHOULDER_BUTTON_VIBRATE_ON_UP, shoulderButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Only the drag-mode flag is kept for touch. It defaults to false when never saved.
     */
    public void saveTouchPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TOUCH_TOUCH_DRAG_MODE, touchModel.getDragTouchMode());
        editor.apply();
    }

    /**
     * Persists both trigger vibration flags in one edit.
     */
    public void saveTriggerButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TRIGGER_BUTTON_VIBRATE_ON_DOWN, triggerButtonModel.getVibrateOnDown());
        editor.putBoolean(TRIGGER_BUTTON_VIBRATE_ON_UP, triggerButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Persists both volume-button vibration flags in one edit. It reads the flags from
     * volumeButtonModel, so callers must edit that model before calling.
     */
    public void saveVolumeButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VOLUME_BUTTON_VIBRATE_ON_DOWN, volumeButtonModel.getVibrateOnDown());
        editor.putBoolean(VOLUME_BUTTON_VIBRATE_ON_UP, volumeButtonModel.getVibrateOnUp());
        editor.apply();
    }


}
