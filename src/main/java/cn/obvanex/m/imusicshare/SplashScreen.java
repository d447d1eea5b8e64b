/*
 * Shows the splash layout and posts a delayed task on the main thread's Handler. The task starts
 * Main and then finishes this screen, so back from Main does not return here.
 */
package cn.obvanex.m.imusicshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher screen: shows the splash, then opens Main and finishes.
 */
public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds before Main opens; AppStart idles the main looper for 3 s so that this
	 * task runs.
	 */
	private static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, Main.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
