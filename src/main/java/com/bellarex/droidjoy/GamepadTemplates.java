package com.bellarex.droidjoy;

import android.app.Activity;

import com.bellarex.droidjoy.enumeration.GamepadComponentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The template map is static, so every instance and subclass shares one set filled by the last
 * initTemplates call.
 */
public abstract class GamepadTemplates extends Activity {
	/**
	 * This is the map which contains the available templates. If new template
	 * was added, it needs to be added to the map. The secrete by this map is
	 * that it ensures that a list exists, even if he doesn't contain any
	 * components.
	 */
	protected static Map<String, List<GamepadComponentType>> templates = new HashMap<String, List<GamepadComponentType>>();

	/**
	 * This method simply returns an list representation of a template which has
	 * the passed template name.
	 * 
	 * @param name
	 *            The name of the template.
	 * @return The list representation of the named template.
	 */
	public static List<GamepadComponentType> getTemplate(String name) {
		List<GamepadComponentType> result = templates.get(name);

		// Unknown names give a fresh empty list, never null, and changes to it are not stored. A
		// known name returns the shared list itself, so changing it alters that template for every
		// caller.
		return (result == null) ? new ArrayList<GamepadComponentType>() : result;
	}

	/**
	 * This method initializes all available templates. A template exists of a
	 * key value pair. The value is the list representation of the template
	 * itself and the key is the human readable name of the template. This
	 * templates are used to populate the gamepad faster if the user only wants
	 * to use default configurations.
	 */
	protected void initTemplates() {
		// the standard (default) template which contains all possible
		// components
		List<GamepadComponentType> standardTemplate = new ArrayList<GamepadComponentType>();
		standardTemplate.add(GamepadComponentType.JOYSTICK_MAIN);
		standardTemplate.add(GamepadComponentType.JOYSTICK_SECOND);
		standardTemplate.add(GamepadComponentType.ACTION_BUTTONS_FOUR);
		standardTemplate.add(GamepadComponentType.POV);
		standardTemplate.add(GamepadComponentType.MENU_BUTTON);
		standardTemplate.add(GamepadComponentType.START_BUTTON);
		standardTemplate.add(GamepadComponentType.TRIGGER_BUTTON_LEFT);
		standardTemplate.add(GamepadComponentType.TRIGGER_BUTTON_RIGHT);
		standardTemplate.add(GamepadComponentType.SHOULDER_BUTTON_LEFT);
		standardTemplate.add(GamepadComponentType.SHOULDER_BUTTON_RIGHT);

		// the template for shooter games (Call of duty, Battlefield etc.)
		List<GamepadComponentType> shooterTemplate = new ArrayList<GamepadComponentType>();
		shooterTemplate.add(GamepadComponentType.JOYSTICK_MAIN);
		shooterTemplate.add(GamepadComponentType.JOYSTICK_SECOND);
		shooterTemplate.add(GamepadComponentType.ACTION_BUTTONS_FOUR);
		shooterTemplate.add(GamepadComponentType.MENU_BUTTON);
		shooterTemplate.add(GamepadComponentType.START_BUTTON);
		shooterTemplate.add(GamepadComponentType.SHOULDER_BUTTON_LEFT);
		shooterTemplate.add(GamepadComponentType.SHOULDER_BUTTON_RIGHT);

		// the template for jump'n run games (Super Mario, Rayman, Sonic etc.)
		List<GamepadComponentType> jumpTemplate = new ArrayList<GamepadComponentType>();
		jumpTemplate.add(GamepadComponentType.POV);
		jumpTemplate.add(GamepadComponentType.ACTION_BUTTONS_TWO);
		jumpTemplate.add(GamepadComponentType.MENU_BUTTON);
		jumpTemplate.add(GamepadComponentType.START_BUTTON);
		jumpTemplate.add(GamepadComponentType.SHOULDER_BUTTON_LEFT);
		jumpTemplate.add(GamepadComponentType.SHOULDER_BUTTON_RIGHT);

		// the template for racing games (Need for speed, Formula1 etc.)
		List<GamepadComponentType> racingTemplate = new ArrayList<GamepadComponentType>();
		racingTemplate.add(GamepadComponentType.JOYSTICK_MAIN);
		racingTemplate.add(GamepadComponentType.ACTION_BUTTONS_TWO);
		racingTemplate.add(GamepadComponentType.MENU_BUTTON);
		racingTemplate.add(GamepadComponentType.START_BUTTON);
		racingTemplate.add(GamepadComponentType.SHOULDER_BUTTON_LEFT);
		racingTemplate.add(GamepadComponentType.SHOULDER_BUTTON_RIGHT);

		// Cleared first because keys are localised names; after a language change the old names
		// would otherwise remain next to the new ones.
		templates.clear();
		// map the list tot he given template name
		templates.put(getResources().getString(R.string.standardTemplate), standardTemplate);
		templates.put(getResources().getString(R.string.shooterTemplate), shooterTemplate);
		templates.put(getResources().getString(R.string.jumpTemplate), jumpTemplate);
		templates.put(getResources().getString(R.string.racingTemplate), racingTemplate);
	}
}
