/*
 * Signs a doctor in, using the local login row to skip the remote check once an active login is
 * stored. A tap on login reads the stored registration id and active flag. If the id is above 0
 * and the flag is not 0, it goes straight to MainActivity; otherwise it runs a background task.
 * The task checks the email and password against the remote registration table for an active
 * doctor. It stores each matching row locally and opens MainActivity, or shows a toast when
 * nothing matches or an error occurs.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.Message;

public class LoginActivity extends Activity{

	DbaAdapter dba;
	private WebView webView1;
	Button login;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		dba = new DbaAdapter(getApplicationContext());
		
		webView1 = (WebView) findViewById(R.id.webView1);
		String summary = "<html><head><title>Title of the document</title></head><body><center><h4><a href=\"doctorapp://second_activity\">Not yet registered ?</a></h4></center></body></html>";
		webView1.loadData(summary, "text/html", null);
		webView1.setWebViewClient(new WebViewClientRegistration(LoginActivity.this));
		
		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(loginListener);
	}
	
	private android.view.View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// The id and the active flag are read in two separate open/close rounds. A regid of 0
		// means no login row is stored.
		dba.open();
		int regid=dba.GetRegID();
		Log.w("Error connection","trace12 :: "+regid);
		dba.close();
			
		if(regid>0)
		{
			dba.open();
			int isactive=dba.GetIsActive();
			dba.close();
			
			// A stored but inactive login (isactive 0) is checked remotely again, the same as
			// having no login stored.
			if(isactive==0)
			{
				new LoginTask().execute();
			}
			else
			{
				Intent i = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(i);
				finish();
			}
		}
		else
		{
			new LoginTask().execute();
		}
		}
	};
	
    private class LoginTask extends AsyncTask<Message,Void,Void>
    {
	private ProgressDialog progressDialog;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(LoginActivity.this, "Please wait", "It may take few moments.",true, false);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		progressDialog.dismiss();
	}
	
	@SuppressWarnings("deprecation")
	protected Void doInBackground(Message... mimeMsg) {
	  Connection conn = null;
	  try {
		Log.w("Error connection","trace1");
        String driver = "net.sourceforge.jtds.jdbc.Driver";
        Log.w("Error connection","trace2");
        Class.forName(driver).newInstance();
        Log.w("Error connection","trace3");
    	String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;databaseName=W2WConnect;integratedSecurity=true";
        Log.w("Error connection","trace4");
    	String username = "sa";
        String password = "YOUR_DB_PASSWORD";
		conn = DriverManager.getConnection(connString, username, password);
		Log.w("Error connection","trace5");
		// Email and password are trimmed and bound as parameters. Only rows with Profession
		// 'Doctor' and IsActive 1 match.
		PreparedStatement stmt = conn.prepareStatement("select Registration_ID, First_Name, Email_ID from W2W_Registration where Email_ID = ? and Password = ? and Profession = 'Doctor' and IsActive = 1");
		Log.w("Error connection","trace6");
		EditText email=(EditText) findViewById(R.id.email);
		EditText pwd=(EditText) findViewById(R.id.pwd);
		stmt.setString(1, email.getText().toString().trim());
		stmt.setString(2, pwd.getText().toString().trim());
		ResultSet reset = stmt.executeQuery();
		int checkdb=0;
		// Each match is written locally inside its own open/close, because
		// insertintodoctorlogin_table uses the handle that open() sets.
		while (reset.next()) 
		{
			checkdb=1;
			dba.open();
			dba.insertintodoctorlogin_table(Integer.parseInt(reset.getString(1)),reset.getString(2),reset.getString(3));
			dba.close();
		}
		
		// checkdb stays 0 when the query returns no rows, and that case is reported as an invalid
		// email and password.
		if(checkdb==1)
		{
			Intent i = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run() {
					Toast.makeText(LoginActivity.this, "Invalid EmailID & Password !", Toast.LENGTH_LONG).show();
				}
			});
		}
		reset.close();
	  }
	  catch (Exception e)
	  {
		  Log.w("Error connection","trace6" + e.getMessage());
		  runOnUiThread(new Runnable()
	    	{
	    	      public void run() {
	    	    	  Toast.makeText(LoginActivity.this, "Error while loggin !", Toast.LENGTH_LONG).show();
	    	      }
	    	});
	  }
	  finally {
	  	// The close is attempted on every path, and any failure during the close is swallowed.
	  	try { if (conn != null) conn.close(); } catch (Exception e) {}
	  }
	  return null;
	}
 }
   
}
