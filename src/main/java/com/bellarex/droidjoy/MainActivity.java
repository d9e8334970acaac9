package com.bellarex.droidjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Splash screen: fades the logo in, then opens HomeActivity after a delay or on the first touch,
 * whichever comes first.
 */
public class MainActivity extends Activity {

	/**
	 * The logo which will be displayed in the center of the screen.
	 */
	private ImageView logoView;
	/**
	 * The handler which handles the callback to display the home activity after
	 * a few seconds.
	 */
	private Handler handler;
	/**
	 * Is set to true once the home activity has been opened.
	 */
	private boolean navigated = false;
	/**
	 * The task which is executed if the home activity should be created.
	 */
	private Runnable navigateTask;
	/**
	 * The animation which will make the logo appear.
	 */
	private AlphaAnimation fadeIn;
	/**
	 * This listener is executed when this activity is created. The logo
	 * appearance will be initiated when this happens.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		public void onGlobalLayout() {
			// Removed first so the fade and the timer start only once; later layout passes would
			// restart the animation and post another task.
			logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			logoView.startAnimation(fadeIn);
			// 2000 ms is longer than the 1650 ms fade, so the logo has fully appeared before home
			// opens.
			handler.postDelayed(navigateTask, 2000);
		}
	};

	/**
	 * Opens the home activity of this application. This method handles the
	 * navigation to the next screen.
	 */
	private void openHome() {
		// Ensure that this method is only called once
		if (!navigated) {
			navigated = true;
			// A touch can get here first, so the pending timer callback is dropped.
			handler.removeCallbacks(navigateTask);

			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);

			// Finishing keeps the splash off the back stack, so back from home does not return
			// here.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		logoView = findViewById(R.id.mainLogo);
		handler = new Handler();
		navigateTask = new Runnable() {
			@Override
			public void run() {
				openHome();
			}
		};

		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(1650);
		fadeIn.setFillAfter(true);

		logoView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDestroy() {
		// Stops the delayed navigation if the activity is destroyed before the timer fires.
		handler.removeCallbacks(navigateTask);
		fadeIn.cancel();

		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			openHome();

		return super.onTouchEvent(event);
	}
}
