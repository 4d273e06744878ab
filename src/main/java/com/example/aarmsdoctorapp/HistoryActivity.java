/*
 * Shows a grid of the signed-in doctor's past appointments. onCreate starts a background task that
 * reads the doctor's registration id from the local table. The task then queries the remote
 * database through the jTDS JDBC driver for appointments dated before today. From the results it
 * builds four parallel lists: names, formatted dates, slash-joined detail strings, and a status
 * word derived from two flags. The lists go to HistoryAdapter on the UI thread, and tapping a cell
 * passes its detail string to HistoryDetailsActivity. Errors are logged and shown as a toast, and
 * the connection close is attempted on every path.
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

public class HistoryActivity extends Activity {
	
	GridView gridView;
	DbaAdapter dba;
	/**
	 * These four lists are kept aligned by index: each result row appends one entry to each list,
	 * and HistoryAdapter reads all four at the same position.
	 */
	ArrayList<String> PatientName=new ArrayList<String>();
	ArrayList<String> AppointmentDate=new ArrayList<String>();
	ArrayList<String> Status=new ArrayList<String>();
	ArrayList<String> Details=new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historygridviewmain);
		
		dba = new DbaAdapter(getApplicationContext());
		new SearchTask().execute();
	}
	
	private class SearchTask extends AsyncTask<Message,Void,Void>
	{
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled. It stays up until onPostExecute, which runs after
			// doInBackground returns on every path.
			progressDialog = ProgressDialog.show(HistoryActivity.this, "Please wait", "It may take few moments.",true, false);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
		}
		
		@SuppressWarnings("deprecation")
		protected Void doInBackground(Message... args) {
		Connection conn = null;
		  try {
			PatientName.clear();
			AppointmentDate.clear();
	
			 String driver = "net.sourceforge.jtds.jdbc.Driver";
	         // Loading the driver class registers it with DriverManager, which getConnection
	         // relies on.
	         Class.forName(driver).newInstance();
	         String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
	         String username = "sa";
	         String password = "YOUR_DB_PASSWORD";
			conn = DriverManager.getConnection(connString, username, password);
			Statement stmt = conn.createStatement();
			
			dba.open();
			// GetRegID returns 0 when no login row is stored, so the query below then matches
			// appointments for doctor id 0.
			int res=dba.GetRegID();
			dba.close();
			
			String sql="";
			int checkdb=0;
			ResultSet reset=null;
			// The loop reads columns by position, so this order matters. Columns 1–5 are the
			// patient's name, location, city, mobile and email. Column 6 is AID, 7
			// AppointmentDate, 8 ConsultFor, and 9 and 10 are PFlag and DFlag.
			sql="SELECT T1.First_Name, T1.Location, T1.City, T1.Mobile_No, T1.Email_ID, T2.AID, T2.AppointmentDate, T2.ConsultFor, T2.PFlag, T2.DFlag FROM W2W_Registration AS T1 INNER JOIN DPAppointmentTable AS T2 ON T1.Registration_ID=T2.PRegID and T2.DRegID = " + res + " and convert(date,T2.AppointmentDate) < convert(date,getdate())";
			
			reset = stmt.executeQuery(sql);		
			
							
			String tokens1[]; 
			String tokens0[]; 
			String tokens2[]; 
			while (reset.next()) 
			{
				checkdb=1;
				PatientName.add(reset.getString(1));
				
				// The date text is split on the space into date and time. The date is then split
				// on '-' and the time on ':'. The date is rebuilt as day-month-year with hour and
				// minute. For example, hour 14 and minute 30 become "14:30 PM", and hour 9 stays
				// "9:..." with AM.
				tokens1 = reset.getString(7).trim().split(" ");
				tokens0 = tokens1[0].trim().split("-");
				tokens2 = tokens1[1].trim().split(":");
				
				// hours above 11 are shown as PM, without converting to 12-hour form
				if(Integer.parseInt(tokens2[0].trim())>11)
				{
					AppointmentDate.add(tokens0[2] + "-" + tokens0[1] + "-" + tokens0[0] + " " + tokens2[0] + ":" + tokens2[1] + " PM");
					// Details joins eight fields with '/': name, location, city, mobile, email,
					// formatted date, AID and ConsultFor. HistoryDetailsActivity splits on '/' and
					// reads the fields by these positions, so a '/' inside any value moves every
					// later field.
					Details.add(reset.getString(1) + "/" + reset.getString(2) + "/" + reset.getString(3) + "/" + reset.getString(4) + "/" + reset.getString(5) + "/" + tokens0[2] + "-" + tokens0[1] + "-" + tokens0[0] + " " + tokens2[0] + ":" + tokens2[1] + " PM" + "/" + reset.getString(6) + "/" + reset.getString(8));
				}
				else
				{
					AppointmentDate.add(tokens0[2] + "-" + tokens0[1] + "-" + tokens0[0] + " " + tokens2[0] + ":" + tokens2[1] + " AM");
					Details.add(reset.getString(1) + "/" + reset.getString(2) + "/" + reset.getString(3) + "/" + reset.getString(4) + "/" + reset.getString(5) + "/" + tokens0[2] + "-" + tokens0[1] + "-" + tokens0[0] + " " + tokens2[0] + ":" + tokens2[1] + " AM" + "/" + reset.getString(6) + "/" + reset.getString(8));
				}
				
				// Status comes from the pair (PFlag, DFlag). Pairs (0,1) and (0,0) give Cancelled
				// by Patient; (1,2) gives Cancelled; (1,0) Pending; (1,1) Attended; (0,2)
				// Cancelled by both; any other pair gives N/A. A non-numeric flag throws and leads
				// to the error toast.
				if(Integer.parseInt(reset.getString(9))==0 && Integer.parseInt(reset.getString(10))==1)
				{
					Status.add("Cancelled by Patient");
				}
				else if(Integer.parseInt(reset.getString(9))==1 && Integer.parseInt(reset.getString(10))==2)
				{
					Status.add("Cancelled");
				}
				else if(Integer.parseInt(reset.getString(9))==1 && Integer.parseInt(reset.getString(10))==0)
				{
					Status.add("Pending");
				}
				else if(Integer.parseInt(reset.getString(9))==1 && Integer.parseInt(reset.getString(10))==1)
				{
					Status.add("Attended");
				}
				else if(Integer.parseInt(reset.getString(9))==0 && Integer.parseInt(reset.getString(10))==2)
				{
					Status.add("Cancelled by both");
				}
				else if(Integer.parseInt(reset.getString(9))==0 && Integer.parseInt(reset.getString(10))==0)
				{
					Status.add("Cancelled by Patient");
				}
				else
				{
					Status.add("N/A");
				}
			}
			
			// The adapter is attached even when no rows came back, so the grid shows empty and the
			// toast below explains why.
			runOnUiThread(new Runnable()
			{
				public void run() {
					gridView = (GridView) findViewById(R.id.gridView1);
					gridView.setAdapter(new HistoryAdapter(HistoryActivity.this, PatientName, AppointmentDate,Details,Status));
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
							Intent intent = new Intent(HistoryActivity.this, HistoryDetailsActivity.class);
		 						// Reads the details label of the tapped cell rather than the
		 						// Details list, so the text passed is exactly what getView put
		 						// into that cell.
		 						intent.putExtra("patientdetails", ((TextView) v.findViewById(R.id.grid_item_label_details)).getText()); 
		 						startActivity(intent);
						}
					});
				}
			});

			if(checkdb!=1)
			{
				runOnUiThread(new Runnable()
				{
					public void run() {
						Toast.makeText(HistoryActivity.this, "Data Not Found !", Toast.LENGTH_LONG).show();
					}
				});
			}
			reset.close();		
		
		} 
		catch (Exception e)
		{
			Log.w("Error connection","trace15 "+e.getMessage());
			runOnUiThread(new Runnable()
	    	{
	    	      public void run() {
	    	    	  Toast.makeText(HistoryActivity.this, "Error !", Toast.LENGTH_LONG).show();
	    	      }
	    	});
		}
		finally {
			// The close is attempted after both success and failure, and any error from the close
			// is ignored.
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return null;
	}
 }
}
