/*
 * A single on-screen gamepad button that reports press and release, with its configured type and
 * id, to every registered listener and vibrates according to the config. The pointer callbacks
 * change the view's pressed state and send events only when that state changes, so repeated downs
 * or ups are ignored. onTouchEvent, when touchEnabled, sends a press on DOWN and a release on UP
 * or CANCEL without checking the pressed state.
 */
package com.bellarex.droidjoy.joystick;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageButton;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bellarex.droidjoy.enumeration.GamepadButtonType;

import java.util.ArrayList;
import java.util.List;

public class GamepadButton extends AppCompatImageButton implements
		MultiTouchLayout.PointerListener {

	private final int activePointer = -1;
	/**
	 * Notified in the order added, and a listener added twice is notified twice.
	 */
	private List<ButtonListener> listeners = new ArrayList<>();
	private final ButtonConfig config;
	protected Vibrator vibrator;

	protected final int vibrateDuration = 30;

	public static class ButtonConfig {
		final int buttonId;
		final GamepadButtonType buttonType;
		final boolean vibrateOnPress;
		final boolean touchEnabled;
		final boolean vibrateOnUp;
		final boolean vibrateOnDown;

		public ButtonConfig(int buttonId, GamepadButtonType buttonType,
				boolean vibrateOnPress, boolean touchEnabled,
				boolean vibrateOnUp, boolean vibrateOnDown) {

			this.buttonId = buttonId;
			this.buttonType = buttonType;
			this.vibrateOnPress = vibrateOnPress;
			this.touchEnabled = touchEnabled;
			this.vibrateOnUp = vibrateOnUp;
			this.vibrateOnDown = vibrateOnDown;
		}
	}

	public interface ButtonListener {
		void onButtonPressed(GamepadButtonType type, int buttonId);

		void onButtonReleased(GamepadButtonType type, int buttonId);
	}

	public GamepadButton(Context context, ButtonConfig config) {
		super(context);
		this.config = config;
		// The system vibrator is fetched once and used for both press and release feedback.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		setupView();
	}

	private void notifyPressed() {
		for (ButtonListener listener : listeners) {
			listener.onButtonPressed(config.buttonType, config.buttonId);
		}
	}

	private void notifyReleased() {
		for (ButtonListener listener : listeners) {
			listener.onButtonReleased(config.buttonType, config.buttonId);
		}
	}

	private void onPressStart() {
		notifyPressed();
		// Press vibration follows config.vibrateOnDown.
		if (config.vibrateOnDown) {
			vibrator.vibrate(vibrateDuration);
		}
	}

	private void onPressEnd() {
		notifyReleased();
		// Release vibration follows config.vibrateOnUp.
		if (config.vibrateOnUp) {
			vibrator.vibrate(vibrateDuration);
		}
	}

	private void setupView() {
		// With no background and FIT_CENTER plus adjustViewBounds, only the image shows, scaled
		// without distortion.
		setBackground(null);
		setPadding(0, 0, 0, 0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}

	@Override
	public void onPointerUp(int id) {
		// The pressed-state check makes release happen once per press, even if several pointer-up
		// calls arrive.
		if (isPressed()) {
			setPressed(false);
			onPressEnd();
		}
	}

	@Override
	public void onPointerDown(PointF point, int id) {
		if (!isPressed()) {
			setPressed(true);
			onPressStart();
		}
	}

	/**
	 * Listeners are only ever added, never removed.
	 */
	public void addListener(ButtonListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Own touch handling runs only when config.touchEnabled is set. Otherwise touches are
		// not consumed.
		if (!config.touchEnabled) {
			return false;
		}

		// Base handling runs first, and the press events below are sent whatever it returns.
		super.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onPressStart();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onPressEnd();
			break;
		default:
			break;
		}

		return true;
	}
}
