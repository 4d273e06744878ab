/*
 * Checks the login screen. It covers the form and the registration link page, sign-in of an active
 * doctor against W2W_Registration, and refusal of a wrong password or an inactive account. It also
 * covers the shortcut taken when a login is already stored in the app's local DbaAdapter table.
 * Each test starts from emptied tables.
 */
package com.example.aarmsdoctorapp;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
	}

	@Test
	public void launcherShowsTheLoginForm() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertEquals("Email ID", ((EditText) activity.findViewById(R.id.email)).getHint().toString());
		assertEquals("Password", ((EditText) activity.findViewById(R.id.pwd)).getHint().toString());
		assertEquals("Login", ((Button) activity.findViewById(R.id.login)).getText().toString());
		WebView page = activity.findViewById(R.id.webView1);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Not yet registered ?"));
		// The link page is loaded as HTML data, and a WebViewClientRegistration handles its links.
		assertTrue(shadowOf(page).getWebViewClient() instanceof WebViewClientRegistration);
	}

	@Test
	public void activeDoctorSignsInAndIsRemembered() throws Exception {
		int doctor = Fixtures.person("Dr. Rao", "rao@clinic.example", "secret", "Doctor", 1);
		LoginActivity activity = login("rao@clinic.example", "secret");

		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The login screen finishes itself once the dashboard starts.
		assertTrue(activity.isFinishing());
		DbaAdapter dba = new DbaAdapter(RuntimeEnvironment.getApplication());
		// The stored login holds the doctor's registration ID and active flag.
		assertEquals(doctor, dba.GetRegID());
		assertEquals(1, dba.GetIsActive());
		// updateactivation_table reports one updated row, after which the stored flag reads 0.
		assertEquals(1, dba.updateactivation_table(0));
		assertEquals(0, dba.GetIsActive());
	}

	@Test
	public void wrongPairOrInactiveDoctorIsRefused() throws Exception {
		Fixtures.person("Dr. Rao", "rao@clinic.example", "secret", "Doctor", 1);
		// IsActive 0, so correct credentials must still be refused.
		Fixtures.person("Dr. New", "new@clinic.example", "secret", "Doctor", 0);
		for (String[] pair : new String[][] {{"rao@clinic.example", "wrong"}, {"new@clinic.example", "secret"}}) {
			LoginActivity activity = login(pair[0], pair[1]);

			assertEquals("Invalid EmailID & Password !", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// No refused attempt stores a login, so the local table still gives 0.
		assertEquals(0, new DbaAdapter(RuntimeEnvironment.getApplication()).GetRegID());
	}

	@Test
	public void rememberedDoctorGoesStraightToTheDashboard() throws Exception {
		// ID 7 matches no registration row; only the local record exists.
		Fixtures.signIn(7);
		LoginActivity activity = login("", "");

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Empty fields raise no toast, because the stored login alone leads to the dashboard.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static LoginActivity login(String email, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		activity.findViewById(R.id.login).performClick();
		// Runs the sign-in task and its posted toast before the caller asserts.
		Fixtures.idle();
		return activity;
	}
}
