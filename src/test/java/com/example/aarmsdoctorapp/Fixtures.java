package com.example.aarmsdoctorapp;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/** Test data in the SQL Server stand-in, reached through the app's own driver name and URL form. */
final class Fixtures {

	/**
	 * Same driver class and URL form as the app, aimed at localhost.
	 */
	static Connection db() throws Exception {
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		return DriverManager.getConnection("jdbc:jtds:sqlserver://localhost;DatabaseName=W2WConnect;", "sa", "");
	}

	/** Empties the tables and has the app's AsyncTasks run in the calling thread. */
	static void reset() throws Exception {
		// doInBackground then runs inline on the calling thread. Results posted to the main looper
		// still need idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try (Connection conn = db(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("delete from W2W_Registration");
			stmt.executeUpdate("delete from DPAppointmentTable");
			stmt.executeUpdate("delete from PrescriptionTable");
		}
	}

	static int person(String name, String email, String password, String profession, int active) throws Exception {
		try (Connection conn = db(); PreparedStatement stmt = conn.prepareStatement(
				"insert into W2W_Registration (First_Name, Location, City, Mobile_No, Email_ID, Password, Profession, IsActive)"
						+ " values (?, 'Andheri', 'Mumbai', '9876543210', ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			stmt.setString(1, name);
			stmt.setString(2, email);
			stmt.setString(3, password);
			stmt.setString(4, profession);
			stmt.setInt(5, active);
			return insert(stmt);
		}
	}

	/** An appointment on today's date plus dayOffset, at the given time (HH:mm:ss). */
	static int appointment(int patient, int doctor, int dayOffset, String time, int pflag, int dflag) throws Exception {
		try (Connection conn = db(); PreparedStatement stmt = conn.prepareStatement(
				"insert into DPAppointmentTable (PRegID, DRegID, AppointmentDate, ConsultFor, PFlag, DFlag) values (?, ?, ?, 'Fever', ?, ?)",
				Statement.RETURN_GENERATED_KEYS)) {
			stmt.setInt(1, patient);
			stmt.setInt(2, doctor);
			// Stored as "yyyy-MM-dd HH:mm:ss", e.g. day(1) + " 10:00:00".
			stmt.setString(3, day(dayOffset) + " " + time);
			stmt.setInt(4, pflag);
			stmt.setInt(5, dflag);
			return insert(stmt);
		}
	}

	/** The number that a count query answers. */
	static int count(String sql) throws Exception {
		try (Connection conn = db(); ResultSet count = conn.createStatement().executeQuery(sql)) {
			// Assumes the query returns exactly one row.
			count.next();
			return count.getInt(1);
		}
	}

	private static int insert(PreparedStatement stmt) throws Exception {
		stmt.executeUpdate();
		ResultSet keys = stmt.getGeneratedKeys();
		// The statement must have been prepared with RETURN_GENERATED_KEYS; the key of the single
		// inserted row is the new ID.
		keys.next();
		return keys.getInt(1);
	}

	static String day(int offset) {
		// ISO yyyy-MM-dd, the form the database stores and row() reads back.
		return LocalDate.now().plusDays(offset).toString();
	}

	/** Remembers the doctor as signed in, through the app's own local table. */
	static void signIn(int doctor) {
		DbaAdapter dba = new DbaAdapter(RuntimeEnvironment.getApplication());
		dba.open();
		dba.insertintodoctorlogin_table(doctor, "Dr. Rao", "rao@clinic.example");
		dba.close();
	}

	static void idle() {
		// Runs queued main-thread work such as onPostExecute, toasts and posted Runnables.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fixtures() {
	}
}
