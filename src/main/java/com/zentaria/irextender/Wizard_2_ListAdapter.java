/*
 * Adapts an array of device names to list rows, and shows each name with the serial number at the
 * same index of a parallel array.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class Wizard_2_ListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] deviceName; 
	private final String[] serialnum;
	
	 
	public Wizard_2_ListAdapter(Activity context, String[] deviceName, String[] serialnum) {
		// The row count comes from deviceName, so serialnum must have at least as many entries, or
		// getView will index past its end.
		super(context, R.layout.ir_wizard_2_list_items,deviceName);
		this.context = context;   
		this.deviceName = deviceName;
		this.serialnum = serialnum;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		LayoutInflater layoutInflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view passed in is not reused.
        View rowView= layoutInflater.inflate(R.layout.ir_wizard_2_list_items, null, true);
        TextView serial;
        TextView txtTitle = (TextView) rowView.findViewById(R.id.device_name);
        serial = (TextView) rowView.findViewById(R.id.serialnum);
        txtTitle.setText(deviceName[position]);
        serial.setText("Serial Number: "+ serialnum[position]);
        return rowView;
	}

}
