/*
 * Feeds the history grid with one cell per patient name, filling four labels from parallel lists
 * at the same position. It also colours the status label by its text: red for the cancelled
 * states, yellow for pending and green for attended. Any other text takes the name label's
 * colours. Cells are inflated once and reused, and the lists are held by reference, so they must
 * stay the same length.
 */
package com.example.aarmsdoctorapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter{

	private Context context;
	private final ArrayList<String> patientNames;
	private final ArrayList<String> appointmentDates;
	private final ArrayList<String> details;
	private final ArrayList<String> statuses;

	public HistoryAdapter(Context context, ArrayList<String> patientNames, ArrayList<String> appointmentDates,ArrayList<String> details,ArrayList<String> statuses) {
	  this.context = context;
	  this.patientNames = patientNames;
	  this.appointmentDates = appointmentDates;
	  this.details = details;
	  this.statuses = statuses;
	}

	@Override
	public int getCount() {
	  // The count comes from the names list alone, so the other three lists need at least as many
	  // entries or getView throws.
	  return patientNames.size();
	}

	@Override
	public Object getItem(int position) {
	  return null;
	}

	@Override
	public long getItemId(int position) {
	  return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	  LayoutInflater inflater = (LayoutInflater) context
		  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  View gridView;

	  if (convertView == null) {

		gridView = inflater.inflate(R.layout.historygridviewmain_item, null);

	  } else {
		gridView = convertView;
	  }

		// set value into textview
		TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
		textView.setText(patientNames.get(position));
		
		TextView textView1 = (TextView) gridView.findViewById(R.id.grid_item_label_static);
		textView1.setText(appointmentDates.get(position));
			
		TextView textView2 = (TextView) gridView.findViewById(R.id.grid_item_label_details);
		textView2.setText(details.get(position));

		TextView textView3 = (TextView) gridView.findViewById(R.id.status);
		textView3.setText(statuses.get(position));
		
		// A colour is set on every branch, including the last, because a reused cell would
		// otherwise keep the colour of its previous status.
		if(textView3.getText().toString().trim().equals("Cancelled"))
		{
			textView3.setTextColor(Color.RED);
		}
		else if(textView3.getText().toString().trim().equals("Cancelled by Patient"))
		{
			textView3.setTextColor(Color.RED);
		}
		else if(textView3.getText().toString().trim().equals("Pending"))
		{
			textView3.setTextColor(Color.YELLOW);
		}
		else if(textView3.getText().toString().trim().equals("Attended"))
		{
			textView3.setTextColor(Color.GREEN);
		}
		else if(textView3.getText().toString().trim().equals("Cancelled by both"))
		{
			textView3.setTextColor(Color.RED);
		}
		else if(textView3.getText().toString().trim().equals("Cancelled by Patient"))
		{
			textView3.setTextColor(Color.RED);
		}
		else
		{
			// For N/A or any unmatched text, the status copies the name label's colour list, which
			// resets a recycled cell to the default look.
			textView3.setTextColor(textView.getTextColors());
		}
		
		

	  return gridView;
	}
}
