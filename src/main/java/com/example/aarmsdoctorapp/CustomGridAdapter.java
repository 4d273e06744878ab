/*
 * Feeds a grid with one cell per patient name, filling three labels in each cell from three
 * parallel lists at the same position. The lists are held by reference, not copied, so they must
 * stay the same length and only be changed while the grid is refreshed. Cells are inflated once
 * and then reused when the grid passes back a recycled view.
 */
package com.example.aarmsdoctorapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomGridAdapter extends BaseAdapter{

	private Context context;
	private final ArrayList<String> patientNames;
	private final ArrayList<String> appointmentDates;
	private final ArrayList<String> details;

	public CustomGridAdapter(Context context, ArrayList<String> patientNames, ArrayList<String> appointmentDates,ArrayList<String> details) {
	  this.context = context;
	  this.patientNames = patientNames;
	  this.appointmentDates = appointmentDates;
	  this.details = details;
	}

	@Override
	public int getCount() {
	  // The row count comes only from the names list, so a shorter dates or details list makes
	  // getView throw at the missing positions.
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

	  // A recycled cell already has the three labels, so only new cells are inflated. Every label
	  // is reset below, so no text from the cell's earlier position remains.
	  if (convertView == null) {

		gridView = inflater.inflate(R.layout.requestgridviewmain_item, null);

	  } else {
		gridView = convertView;
	  }

		// set value into textview
		TextView textView = (TextView) gridView
			.findViewById(R.id.grid_item_label);
		textView.setText(patientNames.get(position));
		
		TextView textView1 = (TextView) gridView
				.findViewById(R.id.grid_item_label_static);
			textView1.setText(appointmentDates.get(position));
			
			TextView textView2 = (TextView) gridView
					.findViewById(R.id.grid_item_label_details);
				textView2.setText(details.get(position));

	  return gridView;
	}
}
