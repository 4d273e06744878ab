/*
 * Shows the prescription image for one appointment. onCreate reads the appointment ID from the
 * starting intent and launches ShowTask. The task's background step queries SQL Server through
 * jTDS for the image stored for that appointment's patient and doctor, wraps the bytes as a Base64
 * data URI in a small HTML page and loads it into webView1. A progress dialog covers the screen
 * from onPreExecute until onPostExecute.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.Message;

public class ShowWebView extends Activity {

	WebView webView1;
	String aidvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_web_view);

		webView1 = (WebView) findViewById(R.id.webView1);
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// The ID stays a string here; a missing or non-numeric value only fails at parseInt in
			// doInBackground, where it is caught and shown as "Error !".
			aidvalue = extras.getString("aid");
			// Without extras no task runs and the page stays blank.
			new ShowTask().execute();
		}
	}

	private class ShowTask extends AsyncTask<Message, Void, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ShowWebView.this, "Please wait", "It may take few moments.", true, false);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Message... params) {
			Connection conn = null;
			try
			{
				String driver = "net.sourceforge.jtds.jdbc.Driver";
				// Loading the class registers the jTDS driver with DriverManager before
				// getConnection resolves the jdbc:jtds URL.
				Class.forName(driver).newInstance();
				String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
				String username = "sa";
				String password = "YOUR_DB_PASSWORD";
				conn = DriverManager.getConnection(connString,username,password);

				// Joining on both PRegID and DRegID shows only a prescription for the same patient
				// and doctor as the appointment.
				PreparedStatement stmt = conn.prepareStatement("select T1.PrescriptionImage from PrescriptionTable AS T1 INNER JOIN DPAppointmentTable AS T2" +
						" ON T1.PRegID = T2.PRegID and T1.DRegID = T2.DRegID where T2.AID = ?");
				stmt.setInt(1, Integer.parseInt(aidvalue));
				ResultSet reset = stmt.executeQuery();
				// Only the first matching row is read.
				if(reset.next())
				{
					// NO_WRAP keeps the Base64 text free of line breaks, so the data URI stays a
					// single value.
					final String html = "<html><body><img src=\"data:image/jpeg;base64,"
							+ Base64.encodeToString(reset.getBytes(1), Base64.NO_WRAP) + "\" width=\"100%\"/></body></html>";
					// doInBackground runs off the main thread, so WebView and Toast calls are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							webView1.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ShowWebView.this, "Data Not Found !", Toast.LENGTH_LONG).show();
						}
					});
				}
				reset.close();
			}
			catch(Exception e)
			{
				Log.w("Error connection", "view01 " + e.getMessage());
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ShowWebView.this, "Error !", Toast.LENGTH_LONG).show();
					}
				});
			}
			finally
			{
				// Closes the connection on success and on failure; a close error is ignored.
				try { if (conn != null) conn.close(); } catch (Exception e) {}
			}
			return null;
		}
	}
}
