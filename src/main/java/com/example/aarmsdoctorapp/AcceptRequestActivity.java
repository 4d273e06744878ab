/*
 * Shows one patient's appointment request to the doctor and lets the doctor accept it with a
 * chosen time or reject it. onCreate splits the slash-separated "patientdetails" extra into tokens
 * that fill the labels and supply the appointment id, then sets up the time picker and the three
 * buttons. The text of the time label is the state shared between the picker and the tasks: the
 * picker callbacks rewrite it, and the tasks parse it back apart. Each task updates the
 * appointment row in SQL Server through jTDS. Only when exactly one row changed does it post the
 * outcome to the web endpoint, show a toast and return to MainActivity; any exception ends in an
 * error toast instead.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.mail.Message;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AcceptRequestActivity extends Activity {
	DbaAdapter dba;
	TextView tvname, tvarea, tvcity, tvcontact, tvemail, tvtym, tvconsult;
	/**
	 * onCreate replaces this array with the result of split. Indexes 0 to 7 are read, so the extra
	 * must yield at least eight parts, or setting up the labels throws.
	 */
	String[] tokens = new String[6]; 
	String patientdetails_values;
	HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;
    ImageButton btntym;
    int mDay,mMonth,mYear;
    byte[] data;
	/**Set time portion*/
	 static final int TIME_DIALOG_ID = 999;
	 private int hour;
	 private int minute;
	 private TimePicker timePicker1;
	 
	 static String dregid;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acceptrequestactivity);
	  
		dba = new DbaAdapter(getApplicationContext());
	    Bundle extras = getIntent().getExtras();
	    
	    // Without extras nothing is bound. The labels keep their layout text and no button gets a
	    // listener, so neither task can start.
	    if(extras != null)
	    {
	    	patientdetails_values = extras.getString("patientdetails");
	    											    	
	    	tvname = (TextView) findViewById(R.id.tvName);
			tvarea = (TextView) findViewById(R.id.tvArea);
			tvcity = (TextView) findViewById(R.id.tvCity);
			tvcontact = (TextView) findViewById(R.id.tvContact);
			tvemail = (TextView) findViewById(R.id.tvEmail);
			tvtym = (TextView) findViewById(R.id.tvTym);
			tvconsult = (TextView) findViewById(R.id.tvConsult);
			
			// Token order as used here: 0 name, 1 area, 2 city, 3 contact, 4 email, 5 the
			// dash-separated value later read as a date, 6 the numeric appointment id, 7 the
			// consultation reason. A "/" inside any field shifts every later index.
			tokens = patientdetails_values.split("/");
			    		
			tvname.setText("Name : " + tokens[0]);				
			tvarea.setText("Area : " + tokens[1]);			    								
			tvcity.setText("City : " +  tokens[2]);											
			tvcontact.setText("Contact No. : " + tokens[3]);				
			tvemail.setText("EmailID : " + tokens[4]);					
			tvtym.setText("Set Time : " + tokens[5]);			
			tvconsult.setText("Consulted for " + tokens[7]);
			
			// This must run after tokens is set. It rewrites tvtym with tokens[5] plus the current
			// time, replacing the label text set above.
			setCurrentTimeOnView();
			addListenerOnButton();
			
			Button btnaccept = (Button) findViewById(R.id.btnAccept);
			btnaccept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AcceptReqTask().execute();
				}
			});
			
			Button btnreject = (Button) findViewById(R.id.btnReject);
			btnreject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new RejectReqTask().execute();
				}
			});

			Button btnview = (Button) findViewById(R.id.btnView);
			btnview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(AcceptRequestActivity.this, ShowWebView.class);
					// tokens[6] is the same id that both tasks use in their WHERE clause.
					i.putExtra("aid", tokens[6]);
					startActivity(i);										
				}
			});
	    }
	}
	
	// display current time
	public void setCurrentTimeOnView() {
	 
		tvtym = (TextView) findViewById(R.id.tvTym);
	    timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
	 
	    // The label takes the form "Set Time : <tokens[5]> HH:MM"; for example, 9:05 becomes
	    // "09:05". Both tasks depend on this exact spacing when they split the label.
	    final Calendar c = Calendar.getInstance();
	    hour = c.get(Calendar.HOUR_OF_DAY);
	    minute = c.get(Calendar.MINUTE);
	 
	    // set current time into textview
	    tvtym.setText(new StringBuilder().append("Set Time : " + tokens[5] + " ").append(pad(hour))
	    .append(":").append(pad(minute)));
	 
	    // set current time into timepicker
	    timePicker1.setCurrentHour(hour);
	    timePicker1.setCurrentMinute(minute);
	 
	}
	 
	/**
	 * The image button only requests TIME_DIALOG_ID, and onCreateDialog maps that id back to the
	 * picker dialog.
	 */
	public void addListenerOnButton() {
	 
		btntym = (ImageButton) findViewById(R.id.btnTym);
	    btntym.setOnClickListener(new View.OnClickListener() {
	 
		    @Override
		    public void onClick(View v) {
		    showDialog(TIME_DIALOG_ID);
		    }
	 
	    });
	 
	}
	 
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The dialog starts from the current hour and minute fields. Passing false gives a 12-hour
	    // display, while the listener still receives hours from 0 to 23. Any other id yields null.
	    switch (id) {
		    case TIME_DIALOG_ID:
		    // set time picker as current time
		    return new TimePickerDialog(this, timePickerListener, hour, minute,
		    false);
	 
	    }
	    return null;
	}
	 
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
	    new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
			int selectedMinute) {
		    // Storing the selection keeps the fields, the label and the inline picker in step. The
		    // label is rebuilt in the same format as in setCurrentTimeOnView, so the tasks can
		    // still parse it.
		    hour = selectedHour;
		    minute = selectedMinute;
		    // set current time into textview
		    tvtym.setText(new StringBuilder().append("Set Time : " + tokens[5] + " ").append(pad(hour))
		    .append(":").append(pad(minute)));
		    // set current time into timepicker
		    timePicker1.setCurrentHour(hour);
		    timePicker1.setCurrentMinute(minute);
	 
		}
	    };
	    
	/**
	 * Pads values below 10 to two digits: 7 gives "07", while 10 gives "10".
	 */
	private static String pad(int c) {
		if (c >= 10)
		   return String.valueOf(c);
		else
		   return "0" + String.valueOf(c);
	}
	
	/**
	 * execute() is called with no arguments, so params is empty and all input comes from tokens
	 * and the tvtym text.
	 */
	private class AcceptReqTask extends AsyncTask<Message, Void, Void> {
		
		private ProgressDialog progressDialog;
		
		@Override
	    protected void onPreExecute() { 
			super.onPreExecute(); 
			// The dialog is indeterminate and cannot be cancelled, so it stays up until
			// onPostExecute dismisses it after doInBackground returns, whichever branch ran.
			progressDialog= ProgressDialog.show(AcceptRequestActivity.this, "Please wait", "It may take few moments.",true, false); 
	    }
		
		@Override
	    protected void onPostExecute(Void result) { 
			super.onPostExecute(result); 
			progressDialog.dismiss(); 
	    }
		
		@Override
		protected Void doInBackground(Message... params) {
			Connection conn = null;
			try
		    {
		      String	driver = "net.sourceforge.jtds.jdbc.Driver";
		      Class.forName(driver).newInstance();
		      String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
		      String username =  "sa";
		      String password = "YOUR_DB_PASSWORD";
		      conn = DriverManager.getConnection(connString,username,password);
		      
		      // Splitting "Set Time : a-b-c 09:05" on spaces puts "a-b-c" at index 3 and "09:05"
		      // at index 4. A space inside tokens[5] shifts these indexes, and the resulting
		      // exception lands in the catch below.
		      String[] splittime = tvtym.getText().toString().trim().split(" ");
		      String[] splitdate = splittime[3].trim().split("-");
		      
		      Log.w("Error connection", "trace" + splitdate[2]+"-"+splitdate[1]+"-"+splitdate[0]+" "+splittime[4].trim());
		      
		      // Date and time are bound as parameters. The id goes through Integer.parseInt first,
		      // so a non-numeric tokens[6] throws before any query runs. DFlag 1 marks an accepted
		      // request; the reject task writes 2.
		      PreparedStatement update = conn.prepareStatement("update DPAppointmentTable set AppointmentDate = convert(datetime, ? + ' ' + ?), DFlag = 1 where AID = " + Integer.parseInt(tokens[6]));
		      // The three dash parts are reversed, so "a-b-c" is sent as "c-b-a". SQL then joins
		      // it with the time before convert(datetime, ...).
		      update.setString(1, splitdate[2]+"-"+splitdate[1]+"-"+splitdate[0]);
		      update.setString(2, splittime[4].trim());
		      int updated = update.executeUpdate();
		      
		      // Success means exactly one matched row. Zero rows or several rows skip the web
		      // notification and show the error toast.
		      if(updated == 1)
		      {		    
		    	  HttpParams httpParameters = new BasicHttpParams();
		    	  // 300000 ms is five minutes, used for both the connect timeout and the socket
		    	  // read timeout.
		    	  int timeoutConnection = 300000;
		    	  HttpConnectionParams.setConnectionTimeout(httpParameters,
		    	  timeoutConnection);
		    	  int timeoutSocket = 300000;
		    	  HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    	  HttpConnectionParams.setTcpNoDelay(httpParameters, true); 
		    	  httpclient = new DefaultHttpClient(httpParameters);
		    	  httppost = new HttpPost("http://www.appointments.example/AndroidDPAppointmentResponse.aspx");
		    	  // Add your data
		    	  nameValuePairs = new ArrayList<NameValuePair>(4);
		    	  nameValuePairs.add(new BasicNameValuePair("contact", tokens[3].trim()));  
		    	  nameValuePairs.add(new BasicNameValuePair("Accepted", "yes"));
		    	  nameValuePairs.add(new BasicNameValuePair("AID", tokens[6].trim()));
		    	  nameValuePairs.add(new BasicNameValuePair("App", "doctor"));
		    	  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    	  // The response is kept but never inspected, so any HTTP status counts as
		    	  // success. If execute throws, the row is already updated, yet the user sees the
		    	  // error toast.
		    	  response = httpclient.execute(httppost);
												
					// Toasts must be shown on the UI thread, so they are posted through
					// runOnUiThread. Starting MainActivity and calling finish happen directly on
					// the worker thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AcceptRequestActivity.this, "Appointment Fixed !", Toast.LENGTH_LONG).show();
						}
					});
				
					Intent i = new Intent(AcceptRequestActivity.this, MainActivity.class);
					startActivity(i);
				
					finish();						    	  
		      }
		      else
		      {
		    	  runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AcceptRequestActivity.this, "Error while confirming request !", Toast.LENGTH_LONG).show();
						}
					});
		      }		     		      		      		     		      
		      
		    }
	  		catch(Exception e)
		    {
			  Log.w("Error connection","trace12" + " :: " + e.getMessage());
			  runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(AcceptRequestActivity.this, "Error while confirming request !", Toast.LENGTH_LONG).show();
					}
				});
		    }
			finally
			{
				// Closing in finally releases the connection on every path, and a failure while
				// closing is ignored.
				try { if (conn != null) conn.close(); } catch (Exception e) {}
			}
			return null;
		}
		
	}
	
	/**
	 * Same flow as AcceptReqTask, but it only sets DFlag to 2 and posts Accepted=no.
	 */
	private class RejectReqTask extends AsyncTask<Message, Void, Void> {
		
		private ProgressDialog progressDialog;
		
		@Override
	    protected void onPreExecute() { 
			super.onPreExecute(); 
			progressDialog= ProgressDialog.show(AcceptRequestActivity.this, "Please wait", "It may take few moments.",true, false); 
	    }
		
		@Override
	    protected void onPostExecute(Void result) { 
			super.onPostExecute(result); 
			progressDialog.dismiss(); 
	    }
		@Override
		protected Void doInBackground(Message... params) {
			Connection conn = null;
			try
		    {
		      String	driver = "net.sourceforge.jtds.jdbc.Driver";
		      Class.forName(driver).newInstance();
		      String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
		      String username =  "sa";
		      String password = "YOUR_DB_PASSWORD";
		      conn = DriverManager.getConnection(connString,username,password);
		      Statement stmt = conn.createStatement();
		      
		      // The label is parsed here only for the log line below. Even so, a label without
		      // five space-separated parts, or without three dash parts at index 3, throws here,
		      // and the rejection is never written.
		      String[] splittime = tvtym.getText().toString().trim().split(" ");
		      String[] splitdate = splittime[3].trim().split("-");
		      
		      Log.w("Error connection", "trace" + splitdate[2]+"-"+splitdate[1]+"-"+splitdate[0]+" "+splittime[4].trim());
		      
		      // The only input is the parsed integer id, so a plain Statement is used. Unlike the
		      // accept task, AppointmentDate is left unchanged.
		      int updated = stmt.executeUpdate("update DPAppointmentTable set DFlag = 2 where AID = " + Integer.parseInt(tokens[6]));	      		      
		      
		      if(updated == 1)
		      {		    
		    	  HttpParams httpParameters = new BasicHttpParams();
		    	  int timeoutConnection = 300000;
		    	  HttpConnectionParams.setConnectionTimeout(httpParameters,
		    	  timeoutConnection);
		    	  int timeoutSocket = 300000;
		    	  HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    	  HttpConnectionParams.setTcpNoDelay(httpParameters, true); 
		    	  httpclient = new DefaultHttpClient(httpParameters);
		    	  httppost = new HttpPost("http://www.appointments.example/AndroidDPAppointmentResponse.aspx");
		    	  // Add your data
		    	  nameValuePairs = new ArrayList<NameValuePair>(4);
		    	  nameValuePairs.add(new BasicNameValuePair("contact", tokens[3].trim()));  
		    	  nameValuePairs.add(new BasicNameValuePair("Accepted", "no"));
		    	  nameValuePairs.add(new BasicNameValuePair("AID", tokens[6].trim()));
		    	  nameValuePairs.add(new BasicNameValuePair("App", "doctor"));
		    	  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    	  response = httpclient.execute(httppost);
		    	  			
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AcceptRequestActivity.this, "Appointment Cancelled !", Toast.LENGTH_LONG).show();
						}
					});
				
					Intent i = new Intent(AcceptRequestActivity.this, MainActivity.class);
					startActivity(i);
				
					finish();						    	  
		      }
		      else
		      {
		    	  runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AcceptRequestActivity.this, "Error while cancelling request !", Toast.LENGTH_LONG).show();
						}
					});
		      }			     
		      
		    }
	  		catch(Exception e)
		    {
			  Log.w("Error connection","trace12" + " :: " + e.getMessage());
			  runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(AcceptRequestActivity.this, "Error while cancelling request !", Toast.LENGTH_LONG).show();
					}
				});
		    }
			finally
			{
				try { if (conn != null) conn.close(); } catch (Exception e) {}
			}
			return null;
			
		}
		
	}
	
}
