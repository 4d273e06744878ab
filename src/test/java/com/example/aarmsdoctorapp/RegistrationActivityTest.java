package com.example.aarmsdoctorapp;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

	/**
	 * JUnit creates a new test instance for each test, so every test gets its own server object.
	 */
	private final GreenMail mailServer = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
		mailServer.start();
	}

	@After
	public void tearDown() {
		mailServer.stop();
	}

	@Test
	public void notYetRegisteredLinkOpensTheForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView page = login.findViewById(R.id.webView1);
		// Pulls the link target out of the page HTML, so the test follows whatever URL the page
		// offers.
		String url = shadowOf(page).getLastLoadData().data.replaceAll(".*href=\"([^\"]*)\".*", "$1");

		// True means the client handled the link itself by starting the registration screen.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		assertEquals(RegistrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void specialityAndFieldChecks() {
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		Spinner spinner = activity.findViewById(R.id.spinner);
		EditText speciality = activity.findViewById(R.id.reg_ddl);
		// The last spinner entry leaves the speciality box empty and visible for typed input;
		// entry 2 fills in Cardiologist and hides the box.
		spinner.setSelection(spinner.getCount() - 1);
		Fixtures.idle();
		assertEquals("", speciality.getText().toString());
		assertEquals(View.VISIBLE, speciality.getVisibility());
		spinner.setSelection(2);
		Fixtures.idle();
		assertEquals("Cardiologist", speciality.getText().toString());
		assertEquals(View.INVISIBLE, speciality.getVisibility());

		// Each fill submits the form with one bad field, so each error message is checked on its
		// own.
		fill(activity, "", "rao@clinic.example", "9876543210");
		assertEquals("Name is required!", ((EditText) activity.findViewById(R.id.reg_name)).getError().toString());
		// A five-digit contact number is refused.
		fill(activity, "Dr. Rao", "rao@clinic.example", "98765");
		assertEquals("Invalid Contact No. !", ((EditText) activity.findViewById(R.id.reg_contactno)).getError().toString());
		// An address with no dot after the @ is refused.
		fill(activity, "Dr. Rao", "rao@clinic", "9876543210");
		assertEquals("Wrong Email ID!", ((EditText) activity.findViewById(R.id.reg_email)).getError().toString());
		// None of the failed checks sends a mail.
		assertEquals(0, mailServer.getReceivedMessages().length);
	}

	@Test
	public void newDoctorIsInsertedInactiveAndMailedOnceOnly() throws Exception {
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// Lets the spinner's initial selection fill the speciality before the form is sent.
		Fixtures.idle();
		fill(activity, "Dr. Rao", "rao@clinic.example", "9876543210");

		assertEquals("Successfully Registered, Please login to your mail and activate !", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) activity.findViewById(R.id.reg_email)).getText().toString());
		try (Connection conn = Fixtures.db(); ResultSet row = conn.createStatement().executeQuery(
				"select First_Name, specialization, Mobile_No, Profession, IsActive from W2W_Registration where Email_ID = 'rao@clinic.example'")) {
			assertTrue(row.next());
			// The account is stored inactive, with the speciality of the spinner's default entry.
			assertEquals("Dr. Rao/Allergist or Immunologist/9876543210/Doctor/0", row.getString(1) + "/" + row.getString(2) + "/"
					+ row.getString(3) + "/" + row.getString(4) + "/" + row.getInt(5));
		}
		MimeMessage[] mails = mailServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Doctor App", mails[0].getSubject());
		assertEquals("rao@clinic.example", ((InternetAddress) mails[0].getAllRecipients()[0]).getAddress());
		// The mail body carries the email and contact number as the E and C parameters.
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("E=rao@clinic.example&C=9876543210"));

		// Clears the toast record so the next check sees only the second attempt's toast.
		ShadowToast.reset();
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
		Fixtures.idle();
		// Reuses the same email with a new name, contact and speciality.
		fill(activity, "Dr. Rao Jr", "rao@clinic.example", "9876500000");
		assertEquals("EmailID already exists please try with another one !", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Fixtures.count("select count(*) from W2W_Registration"));
		// The refused duplicate adds no row and sends no mail.
		assertEquals(1, mailServer.getReceivedMessages().length);
	}

	@Test
	public void failedActivationMailLeavesNoAccount() throws Exception {
		// With the server down, sending the mail fails, and no registration row may remain.
		mailServer.stop();
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		Fixtures.idle();
		fill(activity, "Dr. Rao", "rao@clinic.example", "9876543210");

		assertEquals("Error while sending activation mail !", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Fixtures.count("select count(*) from W2W_Registration"));
	}

	private static void fill(RegistrationActivity activity, String name, String email, String contact) {
		((EditText) activity.findViewById(R.id.reg_name)).setText(name);
		((EditText) activity.findViewById(R.id.reg_area)).setText("Andheri");
		((EditText) activity.findViewById(R.id.reg_city)).setText("Mumbai");
		((EditText) activity.findViewById(R.id.reg_contactno)).setText(contact);
		((EditText) activity.findViewById(R.id.reg_email)).setText(email);
		((EditText) activity.findViewById(R.id.reg_password)).setText("secret");
		activity.findViewById(R.id.btnRegister).performClick();
		// Lets the registration task's posted toast and field updates run before the checks.
		Fixtures.idle();
	}
}
