/*
 * Shows a dashboard of three appointment counts for the doctor whose registration id is stored on
 * the device, and links to the pending-request, calendar and history screens. onCreate starts one
 * background task. That task reads the id through DbaAdapter, runs three count queries against a
 * remote SQL Server database over jTDS, and posts each count to its TextView on the UI thread. The
 * three progress bars are shown before the queries start and hidden once the task returns, whether
 * it succeeded or failed.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.mail.Message;

public class MainActivity extends Activity {

	DbaAdapter dba;
	/**
	 * Written on the worker thread and read later by the Runnables posted to the UI thread; each
	 * starts at 0 and holds the count from its own query.
	 */
	int pendingCount,acceptedCount,pastCount;
	private ProgressBar bar1,bar2,bar3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		dba = new DbaAdapter(getApplicationContext());
				
		bar1 = (ProgressBar) findViewById(R.id.marker_progress1);
        bar2 = (ProgressBar) findViewById(R.id.marker_progress2);
        bar3 = (ProgressBar) findViewById(R.id.marker_progress3);
        
        // Must come after the bars are looked up, because execute() runs onPreExecute at once on
        // this thread and that method dereferences bar1 to bar3.
        new BackGroundTask().execute();
                
        Button btnreq = (Button) findViewById(R.id.btnReq);
        btnreq.setOnClickListener(new View.OnClickListener() {	
	    public void onClick(View v) {

	    	Intent intent = new Intent(MainActivity.this,PendingRequest.class);
	    	startActivity(intent);
	    	
	    	}
	    });
        		
        Button btnmycal = (Button) findViewById(R.id.btnMyCal);
        btnmycal.setOnClickListener(new View.OnClickListener() {	
	    public void onClick(View v) {

	    	Intent intent = new Intent(MainActivity.this,MyCalanderGrid.class);
	    	startActivity(intent);
	    	
	    	}
	    });
        
        Button btnmyhis = (Button) findViewById(R.id.btnHis);
        btnmyhis.setOnClickListener(new View.OnClickListener() {	
	    public void onClick(View v) {

	    	Intent intent = new Intent(MainActivity.this,HistoryActivity.class);
	    	startActivity(intent);
	    	
	    	}
	    });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Runs once per onCreate with no arguments; doInBackground sets the count views itself through
	 * runOnUiThread, so onPostExecute only hides the bars.
	 */
	private class BackGroundTask extends AsyncTask<Message, Void, Void> {
		
	    private ProgressDialog progressDialog;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        bar1.setVisibility(View.VISIBLE);
	        bar2.setVisibility(View.VISIBLE);
		    bar3.setVisibility(View.VISIBLE);
	     }
	    
	    @Override
	    protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);

	        // Also runs after the catch block returns, so the bars disappear on error as well as
	        // on success.
	        bar1.setVisibility(View.GONE);
	        bar2.setVisibility(View.GONE);
		    bar3.setVisibility(View.GONE);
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
		 		
		 		// The local database is opened only long enough to read the registration id, which
		 		// selects the doctor's rows in all three queries.
		 		dba.open();
		 	    int res = dba.GetRegID();
		 	    dba.close();
		 	    		 	    
		 		// Pending means patient flag 1 and doctor flag 0, dated today or later; converting
		 		// both sides to date keeps appointments earlier today in the count.
		 		ResultSet reset = stmt.executeQuery("select count(*) from DPAppointmentTable where DRegID = "+res+" and PFlag = 1 and DFlag = 0 and convert(date,AppointmentDate) >= convert(date,getdate())");
				while(reset.next())
			  	    {
					  // count(*) yields exactly one row, so the loop runs once and its text value
					  // is parsed to an int.
					  pendingCount = Integer.parseInt(reset.getString(1));
			  		}
				
				// Views may only be touched on the UI thread, so the count is posted rather than
				// set here.
				runOnUiThread(new Runnable() {
		              public void run() {
		            	  TextView tvCount2 = (TextView) findViewById(R.id.tvCount2);
							tvCount2.setText(pendingCount + "");
							}
				         });
				
			reset.close();
							
		 	// Accepted uses the same filter as pending, except that the doctor flag is 1.
		 	ResultSet reset1 = stmt.executeQuery("select count(*) from DPAppointmentTable where DRegID = "+res+" and PFlag = 1 and DFlag = 1 and convert(date,AppointmentDate) >= convert(date,getdate())");
			while(reset1.next())
		  	    {
				  acceptedCount = Integer.parseInt(reset1.getString(1));
		  		}
			runOnUiThread(new Runnable() {
	              public void run() {
	            	  TextView tvCount1 = (TextView) findViewById(R.id.tvCount1);
						tvCount1.setText(acceptedCount + "");
						}
			         });
			reset1.close();
			
			
	     
			// Past counts every appointment for this doctor dated before today, whatever its
			// flags.
			ResultSet reset2 = stmt.executeQuery("select count(*) from DPAppointmentTable where DRegID = "+res+" and convert(date,AppointmentDate) < convert(date,getdate())");
			while(reset2.next())
		  	    {
				  pastCount = Integer.parseInt(reset2.getString(1));
		  		}
			runOnUiThread(new Runnable() {
	              public void run() {
	            	  TextView tvCount3 = (TextView) findViewById(R.id.tvCount3);
						tvCount3.setText(pastCount + "");
						}
			         });
			reset2.close();
		 	}
		catch(Exception ex){
			Log.w("Error connection", "alex"+ex.getMessage());
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, "Error !", Toast.LENGTH_LONG).show();
				}
			});
		}
		finally {
			// Close errors are swallowed so they cannot replace the outcome of the try block.
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return null;	
	}
}
}
