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
	private final ArrayList<String> gridValues;
	private final ArrayList<String> gridValues1;
	private final ArrayList<String> gridValues2;

	public CustomGridAdapter(Context context, ArrayList<String> gridValues, ArrayList<String> valuesStatic,ArrayList<String> infoBean) {
	  this.context = context;
	  this.gridValues = gridValues;
	  this.gridValues1 = valuesStatic;
	  this.gridValues2 = infoBean;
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

		gridView = inflater.inflate(R.layout.requestgridviewmain_item, null);

	  } else {
		gridView = (View) convertView;
	  }

		// set value into textview
		TextView textView = (TextView) gridView
			.findViewById(R.id.grid_item_label);
		textView.setText(gridValues.get(position));
		
		TextView textView1 = (TextView) gridView
				.findViewById(R.id.grid_item_label_static);
			textView1.setText(gridValues1.get(position));
			
			TextView textView2 = (TextView) gridView
					.findViewById(R.id.grid_item_label_details);
				textView2.setText(gridValues2.get(position));

	  return gridView;
	}
}
