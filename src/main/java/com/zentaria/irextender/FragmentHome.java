/*
 * Shows the two room names in itemname as a list. A HomeListAdapter supplies the rows and is set
 * in onCreateView on the layout inflated from fragment_ir_home.
 */
package com.zentaria.irextender;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentHome extends ListFragment {
	
	public static final String ITEM_NAME = "itemName";
	public static final String IMAGE_RESOURCE_ID = "iconResourceID";
	ImageView ivIcon;
	TextView tvItemName;

String[] itemname ={
    "Living Room Air Condition",
    "Bedroom Air condition",
};


Integer[] imgid={
    R.drawable.ic_aircondition01,
    R.drawable.ic_audio01,
    R.drawable.ic_stb01,
    R.drawable.ic_tv01,
    R.drawable.ic_user01,
};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ir_home, container, false);
		// The adapter gets only the names, and the rows follow itemname order.
		HomeListAdapter myAdapter =new HomeListAdapter(getActivity(),itemname);
	    setListAdapter(myAdapter);
		return view;
		
	}

}
