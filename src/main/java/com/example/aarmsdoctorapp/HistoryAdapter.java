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
	private final ArrayList<String> gridValues;
	private final ArrayList<String> gridValues1;
	private final ArrayList<String> gridValues2;
	private final ArrayList<String> gridValues3;

	public HistoryAdapter(Context context, ArrayList<String> gridValues, ArrayList<String> valuesStatic,ArrayList<String> infoBean,ArrayList<String> Status) {
	  this.context = context;
	  this.gridValues = gridValues;
	  this.gridValues1 = valuesStatic;
	  this.gridValues2 = infoBean;
	  this.gridValues3 = Status;
	}

	@Override
	public int getCount() {
	  return gridValues.size();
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

		gridView = new View(context);

		gridView = inflater.inflate(R.layout.historygridviewmain_item, null);

	  } else {
		gridView = (View) convertView;
	  }

		// set value into textview
		TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
		textView.setText(gridValues.get(position));
		
		TextView textView1 = (TextView) gridView.findViewById(R.id.grid_item_label_static);
		textView1.setText(gridValues1.get(position));
			
		TextView textView2 = (TextView) gridView.findViewById(R.id.grid_item_label_details);
		textView2.setText(gridValues2.get(position));

		TextView textView3 = (TextView) gridView.findViewById(R.id.status);
		textView3.setText(gridValues3.get(position));
		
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
			textView3.setTextColor(textView.getTextColors());
		}
		
		

	  return gridView;
	}
}
