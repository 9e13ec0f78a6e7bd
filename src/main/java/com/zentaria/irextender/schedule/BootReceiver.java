/*
 * After the device finishes booting, schedules a repeating wake-up alarm that sends the "SetTime"
 * broadcast to AlarmReceiver. It fires first now and then every 60 000 ms, so the schedule table
 * is checked about once a minute.
 */
package com.zentaria.irextender.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent mintent) {

       if(mintent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)){

    	   Log.e("BootReceiver", "Restart");
    	   
    	   	Intent intent = new Intent("SetTime");
    	  	intent.putExtra("msg", "Ontime");
    	  	intent.setClass(context, AlarmReceiver.class);	
    	  	// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
    	  	// replaces its extras rather than adding a second one.
    	  	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	  
    	  	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	  	am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 60 * 1000, pi);
       }

	}

}
