/*
 * Drives the doctor's appointment screens under Robolectric against tables seeded through
 * Fixtures: pending requests, accepting or rejecting them, the calendar of accepted visits,
 * history and the prescription viewer. setUp empties the tables, creates one doctor and one
 * patient and stores the doctor's login locally, so every screen reads that doctor's rows.
 * Fixtures.reset makes AsyncTasks run inline, and Fixtures.idle drains the toasts and view updates
 * posted to the main looper, so assertions can follow each click directly.
 * AppointmentResponseService collects the notices the app sends after each decision and is stopped
 * after every test.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import standin.AppointmentResponseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

	private AppointmentResponseService service;
	private int doctor;
	private int patient;
	/**
	 * Set by tapFirst to the grid of the screen it opened, so tests can inspect the adapter after
	 * the tap.
	 */
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
		service = new AppointmentResponseService();
		doctor = Fixtures.person("Dr. Rao", "rao@clinic.example", "secret", "Doctor", 1);
		patient = Fixtures.person("Asha", "asha@mail.example", "pw", "Patient", 1);
		Fixtures.signIn(doctor);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void pendingRequestsListAndOpenTheRequest() throws Exception {
		Robolectric.buildActivity(PendingRequest.class).setup();
		Fixtures.idle();
		// With no appointment rows yet, the list screen reports that nothing was found.
		assertEquals("Data Not Found !", ShadowToast.getTextOfLatestToast());

		// The arguments after the doctor are day offset, time, PFlag and DFlag. Only the two DFlag
		// 0 rows are expected in the pending list.
		Fixtures.appointment(patient, doctor, 1, "00:00:00", 1, 0);
		Fixtures.appointment(patient, doctor, 2, "00:00:00", 1, 1);
		Fixtures.appointment(patient, doctor, 3, "00:00:00", 1, 0);
		AcceptRequestActivity accept = tapFirst(PendingRequest.class, AcceptRequestActivity.class);

		assertEquals(2, grid.getAdapter().getCount());
		// Passing row 0's view as convertView checks that a recycled view is rebound to row 1, the
		// day 3 request, shown as dd-MM-yyyy.
		assertEquals(date(3), text(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid), R.id.grid_item_label_static));
		assertEquals("Asha " + date(1), text(grid.getAdapter().getView(0, null, grid), R.id.grid_item_label) + " "
				+ text(grid.getAdapter().getView(0, null, grid), R.id.grid_item_label_static));
		// Area, city and contact are the values Fixtures.person stores for every person, and
		// "Fever" comes from Fixtures.appointment.
		assertEquals("Name : Asha|Area : Andheri|City : Mumbai|Contact No. : 9876543210|EmailID : asha@mail.example|Consulted for Fever",
				text(accept, R.id.tvName) + "|" + text(accept, R.id.tvArea) + "|" + text(accept, R.id.tvCity) + "|" + text(accept, R.id.tvContact)
						+ "|" + text(accept, R.id.tvEmail) + "|" + text(accept, R.id.tvConsult));
		assertTrue(text(accept, R.id.tvTym).startsWith("Set Time : " + date(1) + " "));
	}

	@Test
	public void acceptAtTheChosenTime() throws Exception {
		int aid = Fixtures.appointment(patient, doctor, 1, "00:00:00", 1, 0);
		AcceptRequestActivity accept = tapFirst(PendingRequest.class, AcceptRequestActivity.class);
		accept.findViewById(R.id.btnTym).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing 14:30 and pressing OK rewrites the time label.
		dialog.updateTime(14, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Set Time : " + date(1) + " 14:30", text(accept, R.id.tvTym));

		accept.findViewById(R.id.btnAccept).performClick();
		Fixtures.idle();

		assertEquals("Appointment Fixed !", ShadowToast.getTextOfLatestToast());
		// row() returns AppointmentDate/DFlag, so the accepted row must hold the chosen time with
		// DFlag 1.
		assertEquals(Fixtures.day(1) + " 14:30:00/1", row(aid));
		// Exactly one notice, marked "yes", for this appointment and the patient's contact number.
		assertNotice("www.appointments.example", "yes", aid);
		assertStarted(accept, MainActivity.class);
	}

	@Test
	public void rejectARequest() throws Exception {
		int aid = Fixtures.appointment(patient, doctor, 1, "00:00:00", 1, 0);
		AcceptRequestActivity accept = tapFirst(PendingRequest.class, AcceptRequestActivity.class);
		accept.findViewById(R.id.btnReject).performClick();
		Fixtures.idle();

		assertEquals("Appointment Cancelled !", ShadowToast.getTextOfLatestToast());
		// Rejecting keeps the original time and sets DFlag 2.
		assertEquals(Fixtures.day(1) + " 00:00:00/2", row(aid));
		assertNotice("www.appointments.example", "no", aid);
		assertStarted(accept, MainActivity.class);
	}

	@Test
	public void acceptingARequestThatNoLongerMatchesIsAnError() throws Exception {
		int aid = Fixtures.appointment(patient, doctor, 1, "00:00:00", 1, 0);
		AcceptRequestActivity accept = tapFirst(PendingRequest.class, AcceptRequestActivity.class);
		try (Connection conn = Fixtures.db()) {
			// Deleting the row after the screen opened leaves the accept with no matching
			// appointment.
			conn.createStatement().executeUpdate("delete from DPAppointmentTable where AID = " + aid);
		}
		accept.findViewById(R.id.btnAccept).performClick();
		Fixtures.idle();

		assertEquals("Error while confirming request !", ShadowToast.getTextOfLatestToast());
		// A failed accept sends no notice and stays on the same screen.
		assertEquals(0, service.notices().size());
		assertNull(shadowOf(accept).getNextStartedActivity());
	}

	@Test
	public void calendarShowsAcceptedAppointmentsAndCancelsOne() throws Exception {
		int aid = Fixtures.appointment(patient, doctor, 1, "15:05:00", 1, 1);
		// This row has the same slot but DFlag 0, so it must be missing from the calendar grid.
		Fixtures.appointment(patient, doctor, 1, "15:05:00", 1, 0);
		MyCalanderDetails details = tapFirst(MyCalanderGrid.class, MyCalanderDetails.class);
		assertEquals(1, grid.getAdapter().getCount());
		// The 24-hour time 15:05 is shown with a PM marker.
		assertEquals("Appointment Date : " + date(1) + " 15:05 PM", text(details, R.id.tvTym));
		details.findViewById(R.id.btnView).performClick();
		assertEquals(String.valueOf(aid), assertStarted(details, ShowWebView.class).getStringExtra("aid"));

		// The number of database sessions is compared before and after the cancel, so cancelling
		// must leave no extra connection open.
		int sessions = Fixtures.count("select count(*) from information_schema.sessions");
		details.findViewById(R.id.btnCancel).performClick();
		Fixtures.idle();

		assertEquals(sessions, Fixtures.count("select count(*) from information_schema.sessions"));
		assertEquals("Appointment Cancelled !", ShadowToast.getTextOfLatestToast());
		assertEquals(Fixtures.day(1) + " 15:05:00/2", row(aid));
		// A cancel from the calendar posts its notice to a different host than the request screen
		// uses.
		assertNotice("www.clinic-portal.example", "no", aid);
		assertStarted(details, MainActivity.class);
	}

	@Test
	public void historyShowsPastAppointmentsWithTheirStatus() throws Exception {
		// Each pair is PFlag, DFlag. All five rows lie two days back, and the later future row
		// must stay out of history.
		int[][] flags = {{1, 1}, {1, 2}, {1, 0}, {0, 1}, {2, 2}};
		for (int[] flag : flags) {
			Fixtures.appointment(patient, doctor, -2, "09:30:00", flag[0], flag[1]);
		}
		Fixtures.appointment(patient, doctor, 1, "09:30:00", 1, 1);
		HistoryDetailsActivity details = tapFirst(HistoryActivity.class, HistoryDetailsActivity.class);

		String[] words = {"Attended", "Cancelled", "Pending", "Cancelled by Patient", "N/A"};
		View row = grid.getAdapter().getView(0, null, grid);
		// The last colour is the label's default text colour, read from a freshly built row; it is
		// the expected colour for N/A.
		int[] colours = {Color.GREEN, Color.RED, Color.YELLOW, Color.RED, ((TextView) row.findViewById(R.id.grid_item_label)).getCurrentTextColor()};
		assertEquals(flags.length, grid.getAdapter().getCount());
		for (int i = 0; i < flags.length; i++) {
			// The same view is reused for every position, so each status word and colour must be
			// reset rather than carried over from the previous row.
			row = grid.getAdapter().getView(i, row, grid);
			TextView status = row.findViewById(R.id.status);
			assertEquals(words[i], status.getText().toString());
			assertEquals(colours[i], status.getCurrentTextColor());
		}
		assertEquals("Appointment Date : " + date(-2) + " 09:30 AM", text(details, R.id.tvTym));
		// Past appointments hide the cancel and upload buttons.
		assertEquals(View.GONE, details.findViewById(R.id.btnCancel).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.btnUpload).getVisibility());
	}

	@Test
	public void viewShowsThePrescriptionOfThatPatientAndDoctor() throws Exception {
		int aid = Fixtures.appointment(patient, doctor, -1, "09:30:00", 1, 1);
		// Same doctor but another patient; the prescription is inserted only for the first
		// patient.
		int other = Fixtures.appointment(Fixtures.person("Ravi", "ravi@mail.example", "pw", "Patient", 1), doctor, -1, "09:30:00", 1, 1);
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
		try (Connection conn = Fixtures.db(); PreparedStatement stmt = conn.prepareStatement(
				"insert into PrescriptionTable (PRegID, DRegID, PrescriptionImage) values (?, ?, ?)")) {
			stmt.setInt(1, patient);
			stmt.setInt(2, doctor);
			stmt.setBytes(3, image);
			stmt.executeUpdate();
		}

		// The page must embed the stored bytes as the same Base64 data URI that the activity
		// builds.
		assertTrue(shadowOf((android.webkit.WebView) view(aid).findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data
				.contains("data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP)));
		view(other);
		// The other patient has no prescription with this doctor, so the join finds nothing.
		assertEquals("Data Not Found !", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Passes the ID as a string extra, the same way the calendar details screen does, then drains
	 * the looper so the page or toast is in place.
	 */
	private static ShowWebView view(int aid) {
		ShowWebView activity = Robolectric.buildActivity(ShowWebView.class,
				new Intent().putExtra("aid", String.valueOf(aid))).setup().get();
		Fixtures.idle();
		return activity;
	}

	/** Opens a grid screen as its caller does, taps the first item and opens the screen that the tap starts. */
	private <T extends Activity> T tapFirst(Class<? extends Activity> screen, Class<T> next) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		Fixtures.idle();
		grid = activity.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Robolectric only records the intent, so the started screen is built from it here.
		return Robolectric.buildActivity(next, assertStarted(activity, next)).setup().get();
	}

	private static Intent assertStarted(Activity activity, Class<?> next) {
		// getNextStartedActivity removes the intent it returns, so each start can be checked only
		// once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void assertNotice(String host, String accepted, int aid) {
		assertEquals(1, service.notices().size());
		Map<String, String> notice = service.notices().get(0);
		// Joining the fields with "/" lets one assertion show every mismatch together.
		assertEquals(host + "/" + accepted + "/" + aid + "/9876543210/doctor", notice.get("Host") + "/" + notice.get("Accepted")
				+ "/" + notice.get("AID") + "/" + notice.get("contact") + "/" + notice.get("App"));
	}

	private static String row(int aid) throws Exception {
		try (Connection conn = Fixtures.db(); ResultSet row = conn.createStatement().executeQuery(
				"select AppointmentDate, DFlag from DPAppointmentTable where AID = " + aid)) {
			row.next();
			return row.getString(1) + "/" + row.getInt(2);
		}
	}

	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static String date(int offset) {
		// dd-MM-yyyy is the on-screen form; Fixtures.day gives the stored yyyy-MM-dd form.
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
	}
}
