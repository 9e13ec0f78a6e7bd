/*
 * Adapts parallel lists of Wi-Fi names and signal values to list rows. Each row shows the name and
 * picks one of four icons by turning the signal into a level and testing it against fixed bands.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Wizard_4_ListAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	Activity mActivity;
	/**
	 * This field is reused by every getView call, so it only holds the level of the last row
	 * drawn.
	 */
	int wifi_level;

	List<String> wifiName;
	List<Integer> wifi_signal;
	
	public Wizard_4_ListAdapter(Activity activity, List<String> wifiName, List<Integer> wifi_signal) {
		// The row count comes from wifiName, and wifi_signal is read at the same positions, so it
		// must be at least as long.
		super(activity, R.layout.ir_wizard_4_list_items, wifiName);
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(mActivity);
		
		this.wifiName = wifiName;
		this.wifi_signal = wifi_signal;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		// Passing parent with false gives the row its layout params without attaching it; a fresh
		// view is made on every call.
		View view = inflater.inflate(R.layout.ir_wizard_4_list_items, parent, false);

		TextView wifiProvider = (TextView) view.findViewById(R.id.wifi_ssid);
		ImageView wifi_icon = (ImageView) view.findViewById(R.id.wifi_icon);
		
		wifiProvider.setText(wifiName.get(position));
		
		// This works out to 100 plus the signal, so negative values give levels below 100; for
		// example, -65 gives 35.
		wifi_level = 100 - (wifi_signal.get(position)*-1);
		
		// A level of 0 (signal -100) becomes 1, which still falls into the last band.
		if(wifi_level == 0)wifi_level = 1;
		// The bands are 40 to 99 for ic_wifi_100, 30 to 39 for ic_wifi_75 and 20 to 29 for
		// ic_wifi_50; any other level, including 100 and above, gets ic_wifi_25. For example, -65
		// gives 35, which shows ic_wifi_75.
		if(wifi_level < 100 && wifi_level >= 40) wifi_icon.setImageResource(R.drawable.ic_wifi_100);
		else if(wifi_level < 40 && wifi_level >= 30) wifi_icon.setImageResource(R.drawable.ic_wifi_75);
		else if(wifi_level < 30 && wifi_level >= 20) wifi_icon.setImageResource(R.drawable.ic_wifi_50);
		else  wifi_icon.setImageResource(R.drawable.ic_wifi_25);
		
		return view;
	}

}
