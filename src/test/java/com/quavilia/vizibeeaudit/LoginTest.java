/*
 * Exercises LoginActivity against a local audit server and without a network. An online login must
 * open SelectDistributor with the user's towns, store the user name in the application object, and
 * save the credentials so that only the same pair works offline later. Further tests cover a wrong
 * password online, a server answer that holds no towns, and the messages for empty fields or for
 * no saved login.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.goOffline;
import static com.quavilia.vizibeeaudit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quavilia.vizibeeaudit.ui.LoginActivity;
import com.quavilia.vizibeeaudit.ui.SelectDistributor;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class LoginTest {

	/**
	 * The application object; it is cast to ViziBeeAudit to read the logged-in user.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new LoginActivity on each call, fills both fields, taps submit and runs what the
	 * main looper has queued. Background work may still be running, and callers wait for it with
	 * idleUntil.
	 */
	private LoginActivity login(String user, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editUserName)).setText(user);
		((EditText) activity.findViewById(R.id.editPassword)).setText(password);
		activity.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void onlineLoginOpensTheUsersTownsAndTheSavedPairWorksOffline() throws Exception {
		TestSupport.startAuditServer();
		LoginActivity online = login("auditor1", "secret1");
		// The online login finishes in the background, so the test waits until a start has been
		// queued; peek leaves the intent for the next line to take.
		idleUntil(() -> shadowOf(online).peekNextStartedActivity() != null);

		Intent next = shadowOf(online).getNextStartedActivity();
		assertEquals(SelectDistributor.class.getName(), next.getComponent().getClassName());
		// The towns arrive as a serializable map from town name to a map of distributor name to
		// code.
		Map<?, ?> towns = (Map<?, ?>) next.getSerializableExtra("dataMap");
		assertEquals(2, towns.size());
		assertEquals(Map.of("Shree Traders", "D1001", "Om Distributors", "D1002"), towns.get("Pune"));
		assertEquals(Map.of("Sai Agencies", "D2001"), towns.get("Nashik"));
		assertEquals("auditor1", ((ViziBeeAudit) app).getUserName());
		// This only checks that the stored password differs from the typed one, not how it is
		// stored.
		assertNotEquals("secret1", PreferenceManager.getDefaultSharedPreferences(app).getString("password", null));

		goOffline();
		LoginActivity offline = login("auditor1", "secret1");
		// Offline, the start is expected right after login's idle, carrying the same towns the
		// server sent.
		Intent restored = shadowOf(offline).getNextStartedActivity();
		assertEquals(towns, restored.getSerializableExtra("dataMap"));

		// The same user with a different password must fail offline with the invalid-credentials
		// toast and start nothing.
		LoginActivity wrong = login("auditor1", "secret2");
		assertEquals("Invalid Username & Password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOnlineFails() throws Exception {
		TestSupport.startAuditServer();
		LoginActivity activity = login("auditor1", "wrong");
		// The toast is the only sign that the background call has ended, so the test waits for it.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login Failed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAnswerWithoutTownsFailsTheLogin() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Reaches the private LoginValidateTask by reflection so that onPostExecute can be fed a
		// plain-text server answer instead of town data, with no network involved.
		Class<?> taskClass = Class.forName(LoginActivity.class.getName() + "$LoginValidateTask");
		// The inner class's constructor takes the enclosing LoginActivity as its argument.
		Constructor<?> create = taskClass.getDeclaredConstructor(LoginActivity.class);
		create.setAccessible(true);
		Object task = create.newInstance(activity);
		Method onPreExecute = taskClass.getDeclaredMethod("onPreExecute");
		Method onPostExecute = taskClass.getDeclaredMethod("onPostExecute", String.class);
		onPreExecute.setAccessible(true);
		onPostExecute.setAccessible(true);
		// onPreExecute runs first, as it would under AsyncTask, so onPostExecute finds whatever it
		// set up.
		onPreExecute.invoke(task);
		onPostExecute.invoke(task, "Database error");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Login Failed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineWithNothingSavedAndEmptyFieldsGiveTheirMessages() {
		// With no network and no saved login, the connect message is shown; empty user name or
		// password fields each get their own message.
		goOffline();
		login("auditor1", "secret1");
		assertEquals("Invalid Username & Password, Please connect to working Internet connection",
				ShadowToast.getTextOfLatestToast());
		login("", "secret1");
		assertEquals("Please Enter Your UserName", ShadowToast.getTextOfLatestToast());
		login("auditor1", "");
		assertEquals("Please Enter Your Password", ShadowToast.getTextOfLatestToast());
	}
}
