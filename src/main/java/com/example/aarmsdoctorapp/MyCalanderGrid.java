/*
 * Lists the doctor's accepted upcoming appointments in a grid and opens the detail screen for the
 * one tapped. A background task reads the local registration id and runs a join of the remote
 * registration and appointment tables. It fills three parallel lists: patient names, formatted
 * dates, and a slash-joined detail string for each row. The grid adapter is built on the UI thread
 * from those lists. A tap passes that cell's detail string to MyCalanderDetails, which splits it
 * by the same separator and field order.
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

public class MyCalanderGrid extends Activity {
	
	GridView gridView;
	/**
	 * Filled together, so entry i of each list belongs to the same appointment row.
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
		 
		new SearchTask().execute();
	 
	}
			
	private class SearchTask extends AsyncTask<Message, Void, Void> {
		
		    private ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
		        super.onPreExecute();
		        progressDialog = ProgressDialog.show(MyCalanderGrid.this,"Please wait", "It may take few moments.", true,false);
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
					
					PatientName.clear();
					 AppointmentDate.clear();
					 
					 String driver = "net.sourceforge.jtds.jdbc.Driver";
					 Class.forName(driver).newInstance();
					 String connString = "jdbc:jtds:sqlserver://203.0.113.18;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
					 String username = "sa";
		 			 String password = "<db-password>";
		 			 conn = DriverManager.getConnection(connString,username,password);
			 		 Statement stmt = conn.createStatement();
			 			
			 			dba.open();
				 	    int res = dba.GetRegID();
				 	    dba.close();
				 	    		 	    
				 		// Keeps only this doctor's rows with both flags 1 dated today or later,
				 		// the same filter MainActivity uses for its accepted count, joined to the
				 		// patient's registration row.
				 		ResultSet reset = stmt.executeQuery("SELECT T1.First_Name, T1.Location, T1.City, T1.Mobile_No, T1.Email_ID, T2.AID, T2.AppointmentDate, T2.ConsultFor FROM W2W_Registration AS T1"+ 
				                " INNER JOIN DPAppointmentTable AS T2 ON T1.Registration_ID=T2.PRegID and T2.DRegID = "+res+" and T2.PFlag = 1 and T2.DFlag = 1 and convert(date,T2.AppointmentDate) >= convert(date,getdate())");
						int checkdb = 0;
						while(reset.next())
				  	    {
		 					checkdb = 1;
		 					
			  				PatientName.add(reset.getString(1));
			  				// The stored date text is split at its first space into date and time,
			  				// then the date on '-' and the time on ':'; a value with no space
			  				// throws at tokens1[1].
			  				String[] tokens1 = reset.getString(7).trim().split(" ");
			  				String[] tokens = tokens1[0].trim().split("-");
			  				
			  				String[] tokens2 = tokens1[1].trim().split(":");
			  				
			  				// hours above 11 are labelled PM, the hour itself is kept as is
			  				if(Integer.parseInt(tokens2[0].trim())>11){
			  					
			  					// The date parts are reversed, so year-month-day becomes
			  					// day-month-year; hour 14 minute 30 gives "14:30 PM", and hour 09
			  					// gives "09:30 AM".
			  					AppointmentDate.add(tokens[2]+"-"+tokens[1]+"-"+tokens[0]+" "+tokens2[0]+":"+tokens2[1]+" PM");	
			  					// Built in the order MyCalanderDetails reads back by index: the
			  					// formatted date in slot 5, the AID in slot 6, consult-for in slot
			  					// 7.
			  					Details.add(reset.getString(1)+"/"+reset.getString(2)+"/"+reset.getString(3)+"/"+reset.getString(4)+"/"+reset.getString(5)+"/"+tokens[2]+"-"+tokens[1]+"-"+tokens[0]+" "+tokens2[0]+":"+tokens2[1]+" PM"+"/"+reset.getString(6)+"/"+reset.getString(8));
								    }
			  				else{
					  				AppointmentDate.add(tokens[2]+"-"+tokens[1]+"-"+tokens[0]+" "+tokens2[0]+":"+tokens2[1]+" AM");	
					  				Details.add(reset.getString(1)+"/"+reset.getString(2)+"/"+reset.getString(3)+"/"+reset.getString(4)+"/"+reset.getString(5)+"/"+tokens[2]+"-"+tokens[1]+"-"+tokens[0]+" "+tokens2[0]+":"+tokens2[1]+" AM"+"/"+reset.getString(6)+"/"+reset.getString(8));
				  						}
			  				}
						// Posted even when no rows came back, so the grid gets an empty adapter as
						// well as the toast below.
						runOnUiThread(new Runnable() {
				              public void run() {
				            	  	       
				  					 gridView = (GridView) findViewById(R.id.gridView1);
				  					 gridView.setAdapter(new CustomGridAdapter(MyCalanderGrid.this, PatientName, AppointmentDate, Details));
				  					 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			 				            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			 				              	                               
			 				            	Intent intent = new Intent(MyCalanderGrid.this,MyCalanderDetails.class);
			 				            	// The detail string comes from the tapped cell's
			 				            	// details view rather than from the Details list by
			 				            	// position.
			 				            	intent.putExtra("patientdetails",((TextView) v.findViewById(R.id.grid_item_label_details)).getText());
			 				            	
			 				            	startActivity(intent);
			 				           	}
						            });
							}
				         });
						
						// checkdb stays 0 only when the loop never ran, meaning no rows matched.
						if(checkdb != 1){						
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MyCalanderGrid.this, "Data Not Found !", Toast.LENGTH_LONG).show();
									}
							});
						}
				
					reset.close();
		             
						}
		        catch (Exception e) {
		        	Log.w("Error connection","alex15 "+e.getMessage()); 
		        	runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MyCalanderGrid.this, "Error !", Toast.LENGTH_LONG).show();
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
