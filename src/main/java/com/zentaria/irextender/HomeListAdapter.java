/*
 * Fills each list row with one string from the given array as its title and a fixed temperature
 * text below it.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HomeListAdapter extends ArrayAdapter<String>{

	 private final Activity context;
	 private final String[] itemname;
	 
	 public HomeListAdapter(Activity context,String[] itemname) {
		 super(context, R.layout.ir_home_list_items,itemname);
		 this.context=context;
		 this.itemname=itemname;
		 
	 }
	 
	 @Override
	 public View getView(int position,View view,ViewGroup parent) 
	 {
		 LayoutInflater inflater=context.getLayoutInflater();
		 // A new row is inflated on every call, and the view passed in for reuse is not used.
		 View rowView=inflater.inflate(R.layout.ir_home_list_items, null,true);
		 
		 TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
		 TextView temp = (TextView) rowView.findViewById(R.id.description);
		 	 
		 txtTitle.setText(itemname[position]);
		 
		 // The description always reads 31 followed by the degree sign (U+00B0) and C, whatever
		 // the item.
		 temp.setText("31" + (char) 0x00B0+ "C");
		 
		 
		 return rowView;
	 }
}
