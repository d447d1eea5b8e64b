/*
 * Robolectric test of start-up: once three seconds of main-looper time have run, the splash screen
 * finishes and starts Main, and Main is then built from that very intent. Main must hold its
 * DomobAdView and seven buttons with click listeners somewhere inside main_body.
 */
package cn.obvanex.m.imusicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.domob.android.ads.DomobAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToMainWithItsButtons() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.get().isFinishing());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertNotNull((DomobAdView) main.findViewById(R.id.domobAd));
		assertEquals(7, countButtons((ViewGroup) main.findViewById(R.id.main_body)));
	}

	/**
	 * Walks the view tree depth first; a Button counts only when it has a click listener, and any
	 * other ViewGroup is searched for nested buttons.
	 */
	private static int countButtons(ViewGroup group) {
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && child.hasOnClickListeners()) {
				count++;
			} else if (child instanceof ViewGroup) {
				count += countButtons((ViewGroup) child);
			}
		}
		return count;
	}
}
