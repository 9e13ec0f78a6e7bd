/*
 * Lists devices found by a simulated search. onCreateView starts getItemLists, which shows a
 * cancelable progress dialog, waits about two seconds off the UI thread, and then, if the fragment
 * is still attached, dismisses the dialog and fills the list from the fixed deviceName and
 * serialnum arrays through Wizard_2_ListAdapter. Tapping a row toasts its name; the first row also
 * opens IR_ScanWiFi without extras.
 */
package com.zentaria.irextender;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Fragment_ir_wizard_2 extends ListFragment {
	
	public static final String ITEM_NAME = "itemName";
	public static final String IMAGE_RESOURCE_ID = "iconResourceID";
	
	ProgressDialog pdialog;
	
	/**
	 * Paired by index with serialnum; the adapter receives both arrays.
	 */
	String[] deviceName ={
		"New IR Device 1",
		"New IR Device 2",
	};
	
	String[] serialnum =
	{
			"12345678",
			"87654321",
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getItemLists gfl = new getItemLists();
		gfl.execute();
		View view = inflater.inflate(R.layout.fragment_ir_add_device, container, false);
		
		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Toast.makeText(getActivity(), deviceName[position], Toast.LENGTH_SHORT).show();
		switch (position){
		case 0: {
			Intent i = new Intent(getActivity(), IR_ScanWiFi.class);
			
			startActivity(i);
			break;
		}
		case 1: {
			Log.d("Test", "Audio");
			break;
		}
		case 2:
			break;
		default: {
			Log.d("Test", "Error");
		}
		break;
	}
	}
	
	/**
	 * The task returns null, so the list content comes only from the two fixed arrays.
	 */
	private class getItemLists extends AsyncTask<Void, String, ArrayList<ClipData.Item>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setCancelable(true);
			pdialog.setMessage(getActivity().getResources().getString(R.string.search_device));
			pdialog.show();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(ArrayList<ClipData.Item> result) {
			super.onPostExecute(result);
			// Left or rotated during the search: the fragment is detached, and its dialog went
			// with the old activity.
			if(getActivity() == null){
				return;
			}
			// The dialog is cancelable, so the user may already have closed it.
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			Wizard_2_ListAdapter adapter =new Wizard_2_ListAdapter(getActivity(),deviceName, serialnum);
		    setListAdapter(adapter);
		}		
		@Override
		protected ArrayList<ClipData.Item> doInBackground(Void... params) {
			// Runs for i = 1 and i = 0: two 1000 ms sleeps, about two seconds in total. An
			// interrupt only cuts the current sleep short.
			for(int i = 1; i >= 0; i--){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					
				}
			}
			return null;
		}
	}
}
