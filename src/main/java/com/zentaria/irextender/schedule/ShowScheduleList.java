/*
 * Shows the schedules saved for one extender board, identified by the MAC passed in the launching
 * intent, and lets the user open, edit, delete or add them. LoadAllSchedule runs GET_TABLE off the
 * main thread. GET_TABLE reads every schedule row for that MAC, looks up each row's remote in
 * fox_user_remote to pick a device logo, and appends one map per row to ScheduleList;
 * onPostExecute then binds that list. A tap or the edit option opens ScheduleSet for the named
 * schedule, the delete option removes it and reloads, and the add menu opens ShowIRRemoteActivity.
 * The String fields are per-row scratch values that GET_TABLE overwrites as it walks the cursor.
 */
package com.zentaria.irextender.schedule;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.DBOperator;
import com.zentaria.irextender.db.ScheduleKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowScheduleList extends ListActivity {
	
	ArrayList<HashMap<String, String>> ScheduleList;
	Intent i;
	/**
	 * Per-row scratch for GET_TABLE: after a load they hold the last row's values.
	 * index_remoteName is also forwarded to ScheduleSet by the tap and edit handlers.
	 */
	String IRdata,MAC, ScheduleName, KeyName, AlarmID, Hour, Minute,index_remoteName, DeviceID;
	private ProgressDialog pDialog;
	int IR_List;
	FoolProof fp = new FoolProof();
	/**
	 * Built up from the day columns of one row and reset to empty at the end of that row, so
	 * labels do not carry into the next row.
	 */
	String WeekTime="";
	Boolean Repeat=false, SUN=false,MON=false,TUE=false,WED=false,THU=false,FRI=false,SAT=false;
	
	ScheduleKey Sdata = new ScheduleKey();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		//開啟Up鍵
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		i = getIntent();
		MAC = i.getStringExtra("MAC");
		ScheduleList = new ArrayList<HashMap<String, String>>();
		// load all Schedule data for view list
		new LoadAllSchedule().execute();
		//選Schedule列表
		ListView lv = getListView();
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String scheduleName = ((TextView) view.findViewById(R.id.scheduleName)).getText().toString();
				Intent schedule_intent = new Intent(getApplicationContext(),ScheduleSet.class);
				// The edit option in openOptionDialog sends the same extras, including IR_List 3,
				// so both paths open ScheduleSet the same way.
				schedule_intent.putExtra("IR_List", 3);
				schedule_intent.putExtra("MAC", MAC);
				schedule_intent.putExtra("scheduleName", scheduleName);				
				schedule_intent.putExtra("index_remoteName", index_remoteName);
				Log.d("index_remoteName", index_remoteName);
				Log.d("ScheduleName", scheduleName);
				Log.d("MAC", MAC);
				startActivityForResult(schedule_intent, 100);
			}
		});
		/* Long press for option*/
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0,View arg1,int arg2,long arg3 ){
				openOptionDialog(arg1);
			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			return true;
			}
		});
	}
	
	//--------------------------------------------------讀資料庫--------------------------------------------------//	

	public void GET_TABLE(String mac){
		//Apply database
    	DBHelper database = new DBHelper(this);
    	//Open database
		SQLiteDatabase db = database.getWritableDatabase();
		/*	取得裝置對應的Map內容*/
		HashMap<String, Integer> imgMap = GlobalVariable.getDeviceLogoMap();
	//---------------------------------------------------------------排程表--------------------------------------------------//
			Cursor cursor = db.rawQuery("SELECT * FROM "+ GlobalVariable.SCHEDULE_TABLE +" WHERE "+GlobalVariable.BOARD_MAC+" = ?", new String[] { String.valueOf(mac) } );
			// With no matching rows the count is zero, the loop body is skipped and ScheduleList
			// stays as it was. A null MAC is bound through String.valueOf as the text "null" and
			// searched for literally.
			cursor.moveToFirst();

		     for(int j=0; j<cursor.getCount(); j++){
		    	 // Columns are matched by name, so the table's column order sets the order of day
		    	 // labels in WeekTime; columns not named here are ignored.
		    	 for(int i=0; i<cursor.getColumnCount(); i++){
					cursor.getColumnName(i);
					String data =cursor.getString(i);
							
					 if(cursor.getColumnName(i).equals("AlarmID")){
						 AlarmID = data;
					 }else if(cursor.getColumnName(i).equals(GlobalVariable.ScheduleName)){
						 ScheduleName = data;
					 }else if(cursor.getColumnName(i).equals(GlobalVariable.REMOTE_NAME)){
						 index_remoteName = data;
					 }else if(cursor.getColumnName(i).equals("Hour")){
						 Hour = data;
					 }else if(cursor.getColumnName(i).equals("Minute")){
						 Minute = data;
					 }else if(cursor.getColumnName(i).equals("SUN")){
						 // A day counts only when stored as exactly "1". For example, SUN=1 and
						 // WED=1, with SUN before WED in the table, give "日 三 ".
						 if(data.equals("1"))
						 WeekTime=WeekTime+"日 ";
					 }else if(cursor.getColumnName(i).equals("MON")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"一 ";
					 }else if(cursor.getColumnName(i).equals("TUE")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"二 ";
					 }else if(cursor.getColumnName(i).equals("WED")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"三 ";
					 }else if(cursor.getColumnName(i).equals("THU")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"四 ";
					 }else if(cursor.getColumnName(i).equals("FRI")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"五 ";
					 }else if(cursor.getColumnName(i).equals("SAT")){
						 if(data.equals("1"))
						 WeekTime=WeekTime+"六 ";
					 }
		    	 }
		    	 // Get_Remote_ID sets the DeviceID field. If no remote matches, DeviceID keeps the
		    	 // previous row's value, or null on the first row, which the log shows as "null".
		    	 Get_Remote_ID(index_remoteName);
		    	 Log.e("DeviceID :", String.valueOf(DeviceID));
		    	 // A schedule with no days set shows "None" in the Week column instead of a blank.
		    	 if(WeekTime.equals("")){
		    		 WeekTime = "None";
		    	 }
		    	 // Hour and Minute are joined as stored, with no padding: "7" and "5" give "7:5".
		    	 String time = Hour +":"+Minute;
        		 HashMap<String, String> map = new HashMap<String, String>();
        		 map.put("AlarmID", AlarmID);
        		 map.put("ScheduleName", ScheduleName );
        		 map.put("Time", time);
        		 map.put("Week", WeekTime);
        		/*取代裝置名稱為對應的圖像*/
        		if (imgMap.containsKey(DeviceID)){
        			map.put("image", Integer.toString(imgMap.get(DeviceID)));
        		} 
					
        		 ScheduleList.add(map);
        		 
        		 WeekTime="";
				cursor.moveToNext();
			}
			// Only this connection is closed here; Get_Remote_ID opens and closes its own
			// connection once for every row.
			cursor.close();
			db.close();
	}
	/**
	 * Sets the DeviceID field instead of returning a value. A null name is bound through
	 * String.valueOf as the text "null".
	 */
	private void Get_Remote_ID(String RemoteName) {
		DBHelper database = new DBHelper(this);
		SQLiteDatabase db = database.getReadableDatabase();
		//---------------Get remote table-------------------
        Cursor cursor = db.rawQuery("SELECT * FROM fox_user_remote WHERE RemoteName = ?", new String[] { String.valueOf(RemoteName) } );
        cursor.moveToFirst();

	    // The cursor is not moved inside this loop, so each pass rereads the first match and
	    // DeviceID ends as that row's value. With no match, the body is skipped and DeviceID keeps
	    // its earlier value.
	    for(int j=0; j<cursor.getCount(); j++){
	    	 for(int i=0; i<cursor.getColumnCount(); i++){
				String data = cursor.getString(i);
								 
				if(cursor.getColumnName(i).equals("DeviceID")){
					DeviceID = data;
				 }				
			 }
		}
	    cursor.close();
	    db.close();
	}

	/**
	 * The view passed in is the long-pressed row; both options read the schedule name from its
	 * scheduleName text.
	 */
	private void openOptionDialog(final View view){

		String[] Option = {getApplicationContext().getResources().getString(R.string.edit_schedule),getApplicationContext().getResources().getString(R.string.delete_schedule)};
		new AlertDialog.Builder(this)
		.setItems(Option,new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 if (which == 0) {				
		        //編輯Schedule Name
	        	String scheduleName = ((TextView) view.findViewById(R.id.scheduleName)).getText().toString();
	        	
				Intent schedule_intent = new Intent(getApplicationContext(),ScheduleSet.class);
				schedule_intent.putExtra("IR_List", 3);
				schedule_intent.putExtra("MAC", MAC);
				schedule_intent.putExtra("scheduleName", scheduleName);				
				schedule_intent.putExtra("index_remoteName", index_remoteName);
				Log.d("ScheduleName", scheduleName);
				Log.d("MAC", MAC);
				startActivityForResult(schedule_intent, 100);
				
				try {
					// Any reflection failure is only printed; by then ScheduleSet has already been
					// started.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使dismiss()能关闭对话框
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		     } else if (which == 1) {

				// delete Schedule data - popup dialog
				final String scheduleName = ((TextView) view.findViewById(R.id.scheduleName)).getText().toString();

				// Deletion waits for the OK button of this second dialog; Cancel closes it with no
				// change.
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(ShowScheduleList.this);				
				deleteDialog.setTitle(R.string.delete_schedule);
				deleteDialog.setMessage(getApplicationContext().getResources().getString(R.string.delete_data));				
				deleteDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(final DialogInterface arg0, int arg1) {

                       DeleteSchedule(scheduleName);					
                   }
               });		
				deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});		
		        deleteDialog.show();
		        try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使dismiss()能关闭对话框
					field.set(dialog, true);
					dialog.dismiss();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}else{
				Log.d("Click","Click too quickly");
			}    
		  }})
		.show();
 }
	/** 刪除Schedule **/
	public void DeleteSchedule(String SName){
		Log.d("SName", SName);
		// Only the schedule name is passed as the match value, with no MAC or AlarmID, so rows are
		// selected by name alone.
		DBOperator.SET_TABLE_DELETE(this,GlobalVariable.SCHEDULE_TABLE, GlobalVariable.ScheduleName, SName);
		// Clears the current row views before the reload binds a new adapter.
		getListView().removeAllViewsInLayout();
		// GET_TABLE appends to ScheduleList, so the reload fills a new list; the bound adapter keeps
		// the old one, unchanged off the main thread, until onPostExecute binds the new one.
		ScheduleList = new ArrayList<HashMap<String, String>>();
		new LoadAllSchedule().execute();
	}

	//--------------------------------------------------UI--------------------------------------------------//	
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;
			  switch (item.getItemId()) {
				case R.id.menu_add:
					// launch add Schedule screen
					if (fp.isconnected(getApplicationContext()) == true) {
					Intent schedule_intent = new Intent(getApplicationContext(), ShowIRRemoteActivity.class);
					schedule_intent.putExtra("MAC", MAC);
					// Request code 1; onActivityResult ignores whatever comes back.
					startActivityForResult(schedule_intent, 1);
					}
					result = false;
					break;
				case android.R.id.home:
					// close this screen
					finish();
					break;
				default:
					result = false;
					break;
				}
				return result;
		  }
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result code is ignored, so the list reloads only from onCreate and after a
			// delete.
			switch (resultCode) {
			default:
				return;
			}
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	private class LoadAllSchedule extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShowScheduleList.this);
			pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/**
		 * An exception is only printed; rows GET_TABLE appended before it still reach the adapter
		 * in onPostExecute.
		 */
		protected String doInBackground(String... args) {
			try {
				// Get all schedules of this board
		    	GET_TABLE(MAC);	   		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	    protected void onPostExecute(String file_url) {
	    	pDialog.dismiss();
	         // updating UI from Background Thread
	         runOnUiThread(new Runnable() {
	             public void run() {
					/**
					 * Updating schedule data into ListView
					 * */		    	
					ListAdapter adapter = new SimpleAdapter(
							ShowScheduleList.this,ScheduleList,
							R.layout.schedule_list_item, new String[] {
									"image",
									"ScheduleName", "Time" ,"Week"}, new int[] {
									R.id.logo,R.id.scheduleName, R.id.scheduleTime,R.id.scheduleWeekTime});
					// updating listview
					setListAdapter(adapter);
	             }
	         });
	    }
	}
}
