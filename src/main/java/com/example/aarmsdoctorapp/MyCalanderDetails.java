/*
 * Shows one appointment passed in as a slash-separated string and lets the doctor cancel it, view
 * it, or upload a photo for it. onCreate splits the "patientdetails" extra into tokens and fills
 * the text views. The view, upload and cancel paths all key on tokens[6]. Cancelling runs a
 * background task that sets the appointment's doctor flag to 2 in the remote table. Only if
 * exactly one row changed does it post the outcome to a web endpoint, then open MainActivity and
 * finish this screen.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.sql.Statement;
import java.util.ArrayList;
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

public class MyCalanderDetails extends Activity {
	
	static String dregid;
	TextView tvname,tvarea,tvcity,tvcontact,tvemail,tvconsult;
	TextView tvtym;
	/**
	 * Replaced by the split in onCreate; index 6 is the appointment id every action uses, and
	 * index 3 is the contact sent with a cancellation.
	 */
	String[] tokens = new String[10];
	DbaAdapter dba;
	HttpClient httpclient;
	HttpResponse response;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;
	String patientdetails_values;
	int mYear, mMonth, mDay;
	static final int TIME_DIALOG_ID = 999;
	private TimePicker timePicker1;
	private int hour;
	private int minute;
	ImageButton btntym;
	byte[] data;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycalanderdetails);
		
		dba = new DbaAdapter(getApplicationContext());
		
		Bundle extras = getIntent().getExtras(); 
		// Without extras no view is filled and no button gets a listener, so the screen does
		// nothing.
		if (extras != null) {
			patientdetails_values = extras.getString("patientdetails");
			tvname = (TextView) findViewById(R.id.tvName);
			tvarea = (TextView) findViewById(R.id.tvArea);
			tvcity = (TextView) findViewById(R.id.tvCity);
			tvcontact = (TextView) findViewById(R.id.tvContact);
			tvemail = (TextView) findViewById(R.id.tvEmail);
			tvtym = (TextView) findViewById(R.id.tvTym);
			tvconsult = (TextView) findViewById(R.id.tvConsult);
			
			// name/area/city/contact/email/date/AID/consult-for
			tokens = patientdetails_values.split("/");
			
			// Index 7 is read below, so the extra needs at least eight parts; split drops trailing
			// empty strings, so an empty last field also leaves too few tokens and throws.
			tvname.setText("Name : "+tokens[0]);
	        tvarea.setText("Area : "+tokens[1]);
	        tvcity.setText("City : "+tokens[2]);
	        tvcontact.setText("Contact No. : "+tokens[3]);
	        tvemail.setText("EmailID : "+tokens[4]);
	        // The cancel task splits this text on spaces, so the label's word count fixes the
	        // index where the date and time are found.
	        tvtym.setText("Appointment Date : "+tokens[5]);
	        tvconsult.setText("Consulted for "+tokens[7]);
	                       
	        Button btncancel = (Button) findViewById(R.id.btnCancel);
	        btncancel.setOnClickListener(new View.OnClickListener() {	
		    public void onClick(View arg0) {
		    	
				// Runs on a worker thread, so the database and HTTP calls stay off the UI thread
				// while the dialog blocks input.
				new CancelTask().execute();
		    	
		    	}
		    });
		
		 Button btnview = (Button) findViewById(R.id.btnView);
	     btnview.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View arg0) {
				Intent intent = new Intent(MyCalanderDetails.this,ShowWebView.class);
			 intent.putExtra("aid",tokens[6]);
	    	 startActivity(intent);
		    	
		    	}
		    });
		 
		 Button btnupload = (Button) findViewById(R.id.btnUpload);
	     btnupload.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View arg0) {
			 Intent intent = new Intent(MyCalanderDetails.this,CameraPhotoCapture.class);
			 intent.putExtra("aid",tokens[6]);
             startActivity(intent);
		    }
		    });
		 
					
		}
	}
			
	private class CancelTask extends AsyncTask<Message, Void, Void> {
		
		    private ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
		        super.onPreExecute();
		        // The dialog is indeterminate and not cancelable, so the user waits until
		        // onPostExecute dismisses it.
		        progressDialog = ProgressDialog.show(MyCalanderDetails.this,"Please wait", "It may take few moments.", true,false);
		     }
			
			@Override
		    protected void onPostExecute(Void aVoid) {
		        super.onPostExecute(aVoid);
		        progressDialog.dismiss();
		    }
			
			@Override
			protected Void doInBackground(Message... arg0) {
				Connection conn = null;
				try{
					 
					 String driver = "net.sourceforge.jtds.jdbc.Driver";
					 Class.forName(driver).newInstance();
					 String connString = "jdbc:jtds:sqlserver://203.0.113.18;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
					 String username = "sa";
		 			 String password = "<db-password>";
		 			 conn = DriverManager.getConnection(connString,username,password);
		 			 Statement stmt = conn.createStatement();
			 		
		 			 	// For "Appointment Date : d-m-y h:m PM" the split gives six words, so
		 			 	// index 3 is the date and index 4 is the time.
		 			 	String[] splittime = tvtym.getText().toString().trim().split(" ");
							
							// The date parts feed only the log line, but a shorter text throws
							// here and aborts the cancellation before any update runs.
							String[] splitdate = splittime[3].trim().split("-");
							Log.w("Error connection", "alex"+splitdate[2]+"-"+splitdate[1]+"-"+splitdate[0]+" "+splittime[4].trim());
						
		 			 	// Doctor flag 2 marks a cancellation; tokens[6] is parsed first, so a
		 			 	// non-numeric id fails before the query is sent.
		 			 	String query = "update DPAppointmentTable set DFlag = 2 where AID = "+Integer.parseInt(tokens[6])+"";
		 			 	int i = stmt.executeUpdate(query);
			 		
		 			 // Only a count of exactly one is treated as success; zero or several updated
		 			 // rows take the error branch, and no notification is posted.
		 			 if(i==1)
						 {
		 				 	HttpParams httpParameters = new BasicHttpParams();
				            // Connect and read timeouts are both 300000 ms, five minutes, so a
				            // stalled endpoint can hold the dialog that long for each phase.
				            HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
				            HttpConnectionParams.setSoTimeout(httpParameters, 300000);
				            HttpConnectionParams.setTcpNoDelay( httpParameters , true );
				                
				                httpclient = new DefaultHttpClient(httpParameters);
				                httppost = new HttpPost("http://www.clinic-portal.example/AndroidDPAppointmentResponse.aspx");
				                       
				                nameValuePairs = new ArrayList<NameValuePair>(4);
				                
				                // Sent as a URL-encoded form carrying the patient contact,
				                // Accepted=no, the appointment id and App=doctor.
				                nameValuePairs.add(new BasicNameValuePair("contact", tokens[3].trim()));
				                nameValuePairs.add(new BasicNameValuePair("Accepted", "no"));
				                nameValuePairs.add(new BasicNameValuePair("AID", tokens[6].trim()));
				                nameValuePairs.add(new BasicNameValuePair("App", "doctor"));
				 
				                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				                // The call returns on any HTTP status and the success toast
				                // follows; only a thrown exception leads to the error toast, and
				                // by then the row is already updated.
				                response = httpclient.execute(httppost);
				                
				                runOnUiThread(new Runnable() {
						              public void run() {
						            	  Toast.makeText(MyCalanderDetails.this, "Appointment Cancelled !", Toast.LENGTH_LONG).show();
									     }
								         });
						 
				                // Starting a new MainActivity reruns its onCreate, so the
				                // dashboard counts are queried again, and finish then drops this
				                // screen.
				                Intent i2 = new Intent(MyCalanderDetails.this,MainActivity.class);
				                startActivity(i2);
						
		 				 	finish();
		 			 }
		 		else{
		 			runOnUiThread(new Runnable() {
			              public void run() {
			            	  Toast.makeText(MyCalanderDetails.this, "Error while cancelling request !", Toast.LENGTH_LONG).show();
						     }
					         });
					}
						
		 			
	 				} 
	 			catch(Exception e){
	 					Log.w("Error connection", "alex12 :: "+e.getMessage());
	 					runOnUiThread(new Runnable() {
			              public void run() {
			            	  Toast.makeText(MyCalanderDetails.this, "Error while cancelling request !", Toast.LENGTH_LONG).show();
						     }
					         });
	 					}
				finally {
					try { if (conn != null) conn.close(); } catch (Exception e) {}
				}
			
				return null;	
			}	
}					
	}
