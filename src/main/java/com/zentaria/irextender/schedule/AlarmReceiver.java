/*
 * On each "SetTime" broadcast, formats the current hour and minute as two-digit strings and turns
 * the weekday into a column name. It then queries the schedule table for rows set for this minute
 * and enabled for this day. Each matching row's MAC and IR data go into ScheduleList, which is
 * handed to the ScheduleConnection service. Rows that do not repeat have today's flag cleared once
 * they fire. The fields carry state from updateTime and SetSWeek into TimeCompare and GetData, so
 * onReceive must call them in that order.
 */
package com.zentaria.irextender.schedule;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.db.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver{

	int hour, min, weekday;
	String Shour, Smin, Sweek, AlarmID, ScheduleName, MAC, RemoteName, KeyName, IRData;
	Boolean Repeat = false, SUN = false, MON = false, TUE = false, WED = false, 
			THU = false, FRI = false, SAT = false;
	ArrayList<HashMap<String, String>> ScheduleList = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map;
	
	public void onReceive(Context context, Intent intent) {
		if ("SetTime".equals(intent.getAction())) {
			Calendar Cal = Calendar.getInstance();
			hour = Cal.get(Calendar.HOUR_OF_DAY);
			min = Cal.get(Calendar.MINUTE);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which SetSWeek maps to a
			// column name.
			weekday = Cal.get(Calendar.DAY_OF_WEEK);
			updateTime();
			SetSWeek(weekday);
			TimeCompare(context, Shour, Smin);
		}
	}

	public void TimeCompare(Context context, String H, String M)
	{
		DBHelper database = new DBHelper(context);			
		SQLiteDatabase db = database.getWritableDatabase();
        
		// Hour and minute are matched as text, so they must be zero-padded like updateTime's
		// output. For example, 7:05 on a Monday selects rows with hour '07', minute '05' and MON =
		// 1.
		Cursor cursor = db.rawQuery("SELECT * FROM " + GlobalVariable.SCHEDULE_TABLE + " WHERE " + GlobalVariable.Hour + " = '" + H + "' and " + GlobalVariable.Minute + " = '" + M + "' and " + Sweek + " =1", null);
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0)
		{
			// One pass per matching row; GetData appends one map for each row to ScheduleList.
			for(int i=0; i<cursor.getCount(); i++)
			{
				GetData(cursor);
				Log.e("BINGO", "----------BINGO-----------");
				// Repeat holds the value from the row just read. UpdateDB clears today's flag on
				// every matching non-repeating row at once, so a later such row repeats the same
				// update.
				if(!Repeat)
				{
					UpdateDB(context, Shour, Smin, Sweek);
				}
				
				cursor.moveToNext();
			}
			
			Intent ConnectService = new Intent();
			Log.e("Intent", "----------Intent-----------");
			Log.d("ScheduleList" , String.valueOf(ScheduleList));
			ConnectService.putExtra("ScheduleList", ScheduleList);
			// DataNum is the number of matched rows.
			ConnectService.putExtra("DataNum", cursor.getCount());
			ConnectService.setClass(context, ScheduleConnection.class);//設定要在背景執行的Service類別
			ConnectService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(ConnectService);//開啟service
			Log.e("startService", "----------startService-----------");
		}
		cursor.close();
		db.close();
	}
	public void UpdateDB(Context context, String H, String M, String Column)
	{
		DBHelper database = new DBHelper(context);			
		SQLiteDatabase db = database.getWritableDatabase();
        
        
        ContentValues cv = new ContentValues(); 
        cv.clear();
        // A Boolean false is stored as 0, so the row stops matching this weekday's query on later
        // runs.
        cv.put(Column, false);
        db.update(GlobalVariable.SCHEDULE_TABLE, cv, GlobalVariable.Hour + " = '" + H + "' and " + GlobalVariable.Minute + " = '" + M + "' and " + Sweek + " =1 and " + GlobalVariable.Repeat + " =0", null);
        db.close();
	}
	public void GetData(Cursor cursor)
	{
		// Only the MAC and IR data go into the map; the other columns just update fields.
		map = new  HashMap<String, String>();
		for(int j=0; j<cursor.getColumnCount(); j++)
		{
			String colume = cursor.getColumnName(j);
			
			String value = cursor.getString(j);
			
			if(colume.equals("AlarmID"))
			{
				AlarmID = value;
				
				Log.e("AlarmID:", String.valueOf(AlarmID));
			}
			else if(colume.equals("ScheduleName"))
			{
				ScheduleName = value;
			}
			else if(colume.equals("BoardMAC"))
			{
				MAC = value;
				map.put("MAC", MAC);
			}
			else if(colume.equals("RemoteName"))
			{
				RemoteName = value;
			}
			else if(colume.equals("KeyName"))
			{
				KeyName = value;
			}
			else if(colume.equals("IRdata"))
			{
				IRData = value;
				map.put("IRData", IRData);
			}
			else if(colume.equals("Repeat"))
			{
				// Each flag is true only for the text "1"; any other value sets it false.
				if(value.equals("1"))
					Repeat = true;
				else
					Repeat = false;
			}
			else if(colume.equals("SUN"))
			{
				if(value.equals("1"))
					SUN = true;
				else
					SUN = false;
			}
			else if(colume.equals("MON"))
			{
				if(value.equals("1"))
					MON = true;
				else
					MON = false;
			}
			else if(colume.equals("TUE"))
			{
				if(value.equals("1"))
					TUE = true;
				else
					TUE = false;
			}
			else if(colume.equals("WED"))
			{
				if(value.equals("1"))
					WED = true;
				else
					WED = false;
			}
			else if(colume.equals("THU"))
			{
				if(value.equals("1"))
					THU = true;
				else
					THU = false;
			}
			else if(colume.equals("FRI"))
			{
				if(value.equals("1"))
					FRI = true;
				else
					FRI = false;
			}
			else if(colume.equals("SAT"))
			{
				if(value.equals("1"))
					SAT = true;
				else
					SAT = false;
			}
			
		}
		ScheduleList.add(map);
	}
	private void updateTime() {
		// Pads each part to two digits: hour 9 and minute 5 give "09" and "05", while 14:30 gives
		// "14" and "30".
		if(hour<10 && min<10)
		{
			Shour = "0" + String.valueOf(hour);
			Smin = "0" + String.valueOf(min);
		}
		else if(hour<10 && min>=10)
		{
			Shour = "0" + String.valueOf(hour);
			Smin = String.valueOf(min);
		}
		else if(hour>=10 && min<10)
		{
			Shour = String.valueOf(hour);
			Smin = "0" + String.valueOf(min);
		}
		else
		{
			Shour = String.valueOf(hour);
			Smin = String.valueOf(min);
		}
	}
	public void SetSWeek(int weekday)
	{
		// Each line keeps the previous Sweek unless the weekday matches, so 1 to 7 give SUN to SAT
		// and any other value leaves Sweek unchanged.
		Sweek = (weekday == 1)? "SUN" : Sweek;
		Sweek = (weekday == 2)? "MON" : Sweek;
		Sweek = (weekday == 3)? "TUE" : Sweek;
		Sweek = (weekday == 4)? "WED" : Sweek;
		Sweek = (weekday == 5)? "THU" : Sweek;
		Sweek = (weekday == 6)? "FRI" : Sweek;
		Sweek = (weekday == 7)? "SAT" : Sweek;
	}
}
