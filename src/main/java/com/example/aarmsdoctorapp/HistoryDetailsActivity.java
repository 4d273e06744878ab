/*
 * Shows one past appointment from the slash-joined string that HistoryActivity passes as
 * "patientdetails". The string is split into fields shown as name, area, city, contact, email,
 * date and consult reason. The view button opens ShowWebView with field 6, the appointment id. The
 * layout's cancel and upload buttons are hidden here, and without extras nothing is filled in.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class HistoryDetailsActivity extends Activity {
	
	TextView tvname,tvarea,tvcity,tvcontact,tvemail,tvtym,tvconsult;
	String patientdetails_values;
	/**
	 * Replaced by the split result in onCreate. The click listener reads it later, so it must hold
	 * at least seven fields by then.
	 */
	String[] tokens=new String[6];
	ImageButton btntym;
	static final int TIME_DIALOG_ID = 999;
	static String dregid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycalanderdetails);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			patientdetails_values= extras.getString("patientdetails");
			
			tvname = (TextView) findViewById(R.id.tvName);
			tvarea = (TextView) findViewById(R.id.tvArea);
			tvcity = (TextView) findViewById(R.id.tvCity);
			tvcontact=(TextView) findViewById(R.id.tvContact);
			tvemail = (TextView) findViewById(R.id.tvEmail);
			tvtym = (TextView) findViewById(R.id.tvTym);
			tvconsult=(TextView) findViewById(R.id.tvConsult);
			
			// keep trailing empty fields so every index stays present
			tokens=patientdetails_values.split("/", -1);
			tvname.setText("Name : " + tokens[0]);
			tvarea.setText("Area : " + tokens[1]);
			tvcity.setText("City : " + tokens[2]);
			tvcontact.setText("Contact No. : " + tokens[3]);
			tvemail.setText("EmailID : " + tokens[4]);
			tvtym.setText("Appointment Date : " + tokens[5]);
			// Index 7 is ConsultFor; index 6, the appointment id, is skipped here, following the
			// order HistoryActivity joins them in. A string with fewer than eight fields throws at
			// this line.
			tvconsult.setText("Consulted for " + tokens[7]);
			
			Button btncancel=(Button) findViewById(R.id.btnCancel);
			btncancel.setVisibility(View.GONE);
			
			Button btnview=(Button) findViewById(R.id.btnView);
			btnview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HistoryDetailsActivity.this, ShowWebView.class);
	 				intent.putExtra("aid",tokens[6]);
	 				startActivity(intent);
				}
			});
			
			Button btnupload=(Button) findViewById(R.id.btnUpload);

			btnupload.setVisibility(View.GONE);
		}
	}

}
