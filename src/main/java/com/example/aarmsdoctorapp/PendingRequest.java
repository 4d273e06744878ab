/*
 * Loads the pending appointment requests for the doctor whose ID is stored locally, and shows them
 * in a grid whose items open AcceptRequestActivity. onCreate sets the layout, creates the
 * DbaAdapter and starts SearchTask. The task's background step reads the local ID and queries the
 * remote SQL Server through the jTDS driver. It fills the three lists and then switches to the UI
 * thread to bind them to CustomGridAdapter. A progress dialog covers the whole task.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.mail.Message;

public class PendingRequest extends Activity {
	/**
	 * Assigned only inside the UI-thread runnable, after the query loop has finished.
	 */
	GridView gridView;
	/**
	 * The three lists are parallel: the same loop iteration adds one entry to each, so index i in
	 * all of them describes one appointment row.
	 */
	ArrayList<String> PatientName = new ArrayList<String>();
	ArrayList<String> AppointmentDate = new ArrayList<String>();
	ArrayList<String> Details = new ArrayList<String>();
	DbaAdapter dba;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestgridviewmain);
		dba = new DbaAdapter(getApplicationContext());
		// Network and database calls must stay off the main thread, so everything after the layout
		// is done in the task.
		new SearchTask().execute();
		
	}
	 private class SearchTask extends AsyncTask<Message, Void, Void> {

	        // Private Progress Dialog
	        private ProgressDialog progressDialog;

	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The true/false arguments make the dialog indeterminate and not cancelable, so
	            // the user cannot dismiss it before onPostExecute runs.
	            progressDialog = ProgressDialog.show(PendingRequest.this, "Please wait", "It may take few moments.", true, false);
	        }

	        protected void onPostExecute(Void aVoid) {
	            super.onPostExecute(aVoid);
	            progressDialog.dismiss();
	        }

	        @Override
	        protected Void doInBackground(Message... messages) {
	            Connection conn = null;
	            try {

	            	PatientName.clear();
	            	AppointmentDate.clear();
	            	String driver = "net.sourceforge.jtds.jdbc.Driver";
	            	// Loading the driver class registers it with DriverManager, which lets the
	            	// jdbc:jtds URL below resolve.
	            	Class.forName(driver).newInstance();
	            	String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
	            	String username = "YOUR_DB_USER";
	            	String password = "YOUR_DB_PASSWORD";
	            	conn = DriverManager.getConnection(connString,username,password);
	            	Statement stmt = conn.createStatement();
	            	
	            	// The local database is opened only around the single read; res is the value
	            	// the query compares with DRegID.
	            	dba.open();
	            	final int res = dba.GetRegID();
	            	dba.close();
	            	 
	                // Joins each appointment to its patient's registration row and keeps those for
	                // this doctor with PFlag 1, DFlag 0 and a date of today or later, compared
	                // without time of day. The getString indexes 1 to 8 below depend on this
	                // column order.
	                ResultSet reset = stmt.executeQuery("SELECT T1.First_Name, T1.Location, T1.City, T1.Mobile_No, T1.Email_ID, " +
	                		"T2.AID, T2.AppointmentDate, T2.ConsultFor FROM W2W_Registration AS T1 INNER JOIN DPAppointmentTable " +
	                		"AS T2 ON T1.Registration_ID=T2.PRegID and T2.DRegID = "+res+" and T2.PFlag = 1 and T2.DFlag = 0 and" +
	                				" convert(date,T2.AppointmentDate) >= convert(date,getdate())");
	                
	                int checkdb = 0;
					while(reset.next())
					{
						checkdb = 1;
						PatientName.add(reset.getString(1));
						// Keeps the part of column 7 before the first space and splits it on '-',
						// expecting year-month-day. For example "YYYY-MM-DD hh:mm:ss" gives tokens
						// [YYYY, MM, DD], which are rejoined as "DD-MM-YYYY".
						String[] tokens = reset.getString(7).trim().split(" ")[0].trim().split("-");
						AppointmentDate.add(tokens[2]+"-"+tokens[1]+"-"+tokens[0]);
						// Slash-joined record of name/location/city/mobile/email/reformatted
						// date/AID/ConsultFor, in the order the grid item receives it.
						Details.add(reset.getString(1)+"/"+reset.getString(2)+"/"+reset.getString(3)+"/"+reset.getString(4)+"/"+reset.getString(5)+"/"+tokens[2]+"-"+tokens[1]+"-"+tokens[0]+"/"+reset.getString(6)+"/"+reset.getString(8));
					}
					// Views may only be touched on the UI thread, so the adapter and click
					// listener are attached there.
					PendingRequest.this.runOnUiThread(new Runnable() {
		        		public void run() {
		        			gridView = (GridView) findViewById(R.id.gridView1);
		        			gridView.setAdapter(new CustomGridAdapter(PendingRequest.this, PatientName, AppointmentDate, Details));
		        			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        	            @Override
		        	            public void onItemClick(AdapterView<?> parent, View v,
		        	                    int position, long id) {
		        	            	Intent intent = new Intent(PendingRequest.this, AcceptRequestActivity.class);
		        	            	// The extra is taken from the clicked item's details label, so
		        	            	// it carries whatever text the adapter placed there for that
		        	            	// position.
		        	            	TextView tv_Details = (TextView) v.findViewById(R.id.grid_item_label_details);
		        	        		intent.putExtra("patientdetails", tv_Details.getText());
		        	        		startActivity(intent);

		        	            }
		        	        });
		        		  }
		        	});
					// checkdb stays 0 only when the query returned no rows; the empty grid is
					// still bound before the toast.
					if(checkdb != 1)
					{	
						runOnUiThread(new Runnable() {
						    public void run() {
								Toast.makeText(PendingRequest.this, "Data Not Found !", Toast.LENGTH_LONG).show();}});
					}
					reset.close();
	            } catch (Exception e) {
	                 // Any failure here, including driver loading, connection, query or a date
	                 // without three '-' parts, is logged and shown as a generic toast. Rows added
	                 // before the failure stay in the lists.
	                 Log.w("Error connection", "req01 " + e.getMessage());
	                 runOnUiThread(new Runnable() {
	 				    public void run() {
								Toast.makeText(PendingRequest.this, "Error !", Toast.LENGTH_LONG).show();}});
	            }
	            finally {
	            	// Closes the connection on every path, and close errors are ignored so they
	            	// cannot replace the outcome already reported.
	            	try { if (conn != null) conn.close(); } catch (Exception e) {}
	            }
	            return null;
	        }
	        
	 }
}
