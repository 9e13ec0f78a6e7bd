/*
 * Lists five device types with icons and responds to a tap with a toast naming the type and a
 * debug log line. Names and icons are paired by index, so both arrays must keep the same order and
 * length.
 */
package com.zentaria.irextender.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zentaria.irextender.DeviceListAdapter;
import com.zentaria.irextender.R;

public class Fragment_ir_add_device extends ListFragment {
	String[] itemname ={
		    "Air Condition",
		    "Audio",
		    "Set top Box",
		    "TV",
		    "User Defined"
		};

	Integer[] imgid={
		    R.drawable.ic_aircondition01,
		    R.drawable.ic_audio01,
		    R.drawable.ic_stb01,
		    R.drawable.ic_tv01,
		    R.drawable.ic_user01,
		};
	public static final String ITEM_NAME = "itemName";
	public static final String IMAGE_RESOURCE_ID = "iconResourceID";
	// Empty constructor
	public Fragment_ir_add_device() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A custom ListFragment layout is expected to contain a ListView with the id
		// android.R.id.list, which setListAdapter fills.
		View rootView = inflater.inflate(R.layout.fragment_ir_add_device,
				container, false);
				
		DeviceListAdapter adapter=new DeviceListAdapter(getActivity(), itemname,imgid);
	
		setListAdapter(adapter);
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// position indexes itemname directly, so it must stay within the five entries.
		Toast.makeText(getActivity(), itemname[position], Toast.LENGTH_SHORT)
		.show();
			// Positions 0, 1 and 3 log their type name, position 2 logs nothing, and position 4
			// falls through to default.
			switch (position) {
			case 0:
				Log.d("Test", "Air Condition");
				break;
			case 1:
				Log.d("Test", "Audio");
				break;

			case 2:

				break;
			case 3:
				Log.d("Test", "TV");
				break;
			default:
				Log.d("Test", "Error");
			
			}
	}

}
