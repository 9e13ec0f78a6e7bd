/*
 * Plain holder for one scheduled key press: board, remote and key, IR data, a time as hour and
 * minute text, and a repeat flag with one flag per weekday.
 */
package com.zentaria.irextender.db;

import java.io.Serializable;

public class ScheduleKey implements Serializable
{
	public String MAC;
	public String index_remoteName;
	public String KeyName;
	public String IRdata;
	public String ScheduleName;
	public int AlarmID;
	public String Hour;
	public String Minute;
	public boolean Repeat;
	public boolean SUN;
	public boolean MON;
	public boolean TUE;
	public boolean WED;
	public boolean THU;
	public boolean FRI;
	public boolean SAT;
	
	/**
	 * Hour and Minute are left null and AlarmID 0 until set.
	 */
	public ScheduleKey()
	{
		MAC = "";
		index_remoteName = "";
		KeyName = "";
		IRdata = "";
		ScheduleName = "";
		Repeat = false;
		SUN = false;
		MON = false;
		TUE = false;
		WED = false;
		THU = false;
		FRI = false;
		SAT = false;
	}
	
	/**
	 * Sets every field except AlarmID in one call, overwriting all earlier values; AlarmID must be
	 * assigned separately.
	 */
	public void GetValue(String mac, String irname, String keyname, String irdata, String schedulename, String h, String m, boolean repeat, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat)
	{
		MAC = mac;
		index_remoteName = irname;
		KeyName = keyname;
		IRdata = irdata;
		ScheduleName = schedulename;
		Hour = h;
		Minute = m;
		Repeat = repeat;
		SUN = sun;
		MON = mon;
		TUE = tue;
		WED = wed;
		THU = thu;
		FRI = fri;
		SAT = sat;
	}

}
