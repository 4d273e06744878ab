/*
 * Checks the dashboard that a signed-in doctor lands on. It covers the three counters filled from
 * the appointments table, the progress marker hidden after loading, the options menu, and the
 * three buttons. The buttons open the pending, calendar and history screens in that order.
 */
package com.example.aarmsdoctorapp;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
	}

	@Test
	public void dashboardCountsTheSignedInDoctorsAppointments() throws Exception {
		int doctor = Fixtures.person("Dr. Rao", "rao@clinic.example", "secret", "Doctor", 1);
		int other = Fixtures.person("Dr. Shah", "shah@clinic.example", "secret", "Doctor", 1);
		int patient = Fixtures.person("Asha", "asha@mail.example", "pw", "Patient", 1);
		// The seeded rows mix today, past and future dates, every DFlag, a PFlag of 0 and a second
		// doctor's request.
		Fixtures.appointment(patient, doctor, 1, "10:00:00", 1, 1);
		Fixtures.appointment(patient, doctor, 0, "18:00:00", 1, 1);
		Fixtures.appointment(patient, doctor, 2, "09:00:00", 1, 0);
		Fixtures.appointment(patient, doctor, -3, "09:00:00", 1, 1);
		Fixtures.appointment(patient, doctor, -1, "09:00:00", 1, 2);
		Fixtures.appointment(patient, doctor, 4, "09:00:00", 0, 1);
		Fixtures.appointment(patient, other, 1, "09:00:00", 1, 0);
		// The local login decides whose appointments the dashboard counts.
		Fixtures.signIn(doctor);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.idle();

		assertEquals("2", ((TextView) activity.findViewById(R.id.tvCount1)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tvCount2)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.tvCount3)).getText().toString());
		// The marker must be hidden once the counts have loaded.
		assertEquals(View.GONE, activity.findViewById(R.id.marker_progress1).getVisibility());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));

		int[] buttons = {R.id.btnReq, R.id.btnMyCal, R.id.btnHis};
		Class<?>[] screens = {PendingRequest.class, MyCalanderGrid.class, HistoryActivity.class};
		// Each intent is removed as it is read, so every click is checked against its own screen.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
