/*
 * Runs SplashScreen on Robolectric's main looper, whose clock moves only when the test idles it,
 * so the delayed switch to LoginActivity can be timed. Also checks the first-launch setup the
 * splash leaves behind: the "register" preference and the audit table.
 */
package com.quavilia.vizibeeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.ui.LoginActivity;
import com.quavilia.vizibeeaudit.ui.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AuditTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchCreatesTheAuditTableAndOpensLoginAfterTwoSeconds() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();

		// 1900 ms is just short of the two-second delay, so nothing may have started yet; the next
		// 200 ms passes the deadline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// After the first launch, the "register" preference must be true; the false default
		// catches a missing key.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("register", false));
		// the table exists: isExists would throw on a missing table
		assertEquals(false, new VizibeeDBService().isExists(splash));
	}

	@Test
	public void leavingTheSplashWithinTheDelayOpensNoLogin() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Leaving after one second and destroying the activity must cancel the pending switch; the
		// extra two seconds run well past the original deadline.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
