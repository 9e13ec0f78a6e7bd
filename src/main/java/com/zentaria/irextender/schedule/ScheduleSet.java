/*
 * Lets the user pick a time and weekdays for sending a stored IR key, saves that schedule to the
 * SQLite schedule table, and arms a repeating alarm aimed at AlarmReceiver. The IR_List intent
 * extra picks the mode: 1 creates a new schedule from the MAC, remote, key name and IR data passed
 * in, and 3 loads an existing row by schedule name for editing. onCreate runs Initial, which loads
 * the row in edit mode, then wires the toggles and, in edit mode, applies the loaded flags to them
 * through EditWeekDay. The save menu item leads to a naming dialog for new schedules or to
 * EditDialog for edits, and both call Set before writing the database, because Set may rewrite the
 * weekday flags that are then stored. The hour, min, Shour, Smin and weekday fields are shared
 * state that the picker, toggles, dialogs and database code all read and write.
 */
package com.zentaria.irextender.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.ScheduleKey;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ScheduleSet extends Activity {
	
	/**
	 * Database handle used by CheckScheduleName and SaveScheduleDB, each of which opens and closes
	 * it per call; the other methods use local handles.
	 */
	SQLiteDatabase db;
	
	/**
	 * These flags mirror the repeat switch and the seven day toggles. They start false and are set
	 * by the toggle listeners, by EditSchedule from the stored row, and by SetWeekDay for
	 * schedules with no day chosen, then written to the database as Booleans.
	 */
	Boolean Repeat = false;
	Boolean SUN = false;
	Boolean MON = false;
	Boolean TUE = false;
	Boolean WED = false;
	Boolean THU = false;
	Boolean FRI = false;
	Boolean SAT = false;
	FoolProof fp = new FoolProof();
	/**
	 * Holder filled by GetValue just before SaveScheduleDB copies its fields into a new row.
	 */
	ScheduleKey Sdata = new ScheduleKey();

	String MAC;
	String index_remoteName;
	String KeyName;
	String ScheduleName;
	/**
	 * Hour and minute as two-digit strings made by updateDisplay, e.g. 7 and 5 give "07" and "05";
	 * these are the values saved and later parsed back into hour and min.
	 */
	String Shour;
	String Smin;
	String IRdata;

	String AlarmID;
	String Alarm_ID;

	private ToggleButton toggleButtonRepeat;

	private ToggleButton toggleButtonSun;

	private ToggleButton toggleButtonMon;

	private ToggleButton toggleButtonTue;

	private ToggleButton toggleButtonWed;

	private ToggleButton toggleButtonThu;

	private ToggleButton toggleButtonFri;

	private ToggleButton toggleButtonSat;

	private TextView TimeSet;

	private TextView DateSet;

	private Calendar CalSet;

	AlarmManager am;

	private TimePickerDialog timePickerDialog;

	static final int TIME_DIALOG = 0;

	/**
	 * Chosen time in 24-hour form; Set builds its first-run message from these, and the picker
	 * opens on them.
	 */
	int hour;

	int min;

	/**
	 * Screen mode from the intent: 1 creates a schedule and 3 edits one; any other value loads
	 * nothing extra and makes the save item do nothing.
	 */
	int IR_List;

	static int WEEKTIME = 604800000;

	/**
	 * Stores the picked time and reformats Shour, Smin and the shown text through updateDisplay,
	 * so a later save uses the new values.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			min = minute;
			updateDisplay();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		// Initial must run first: it sets the layout that the findViewById calls below depend on
		// and, in edit mode, loads the flags that EditWeekDay applies at the end.
		Initial();
		
		// repeat toggle button
		toggleButtonRepeat = (ToggleButton) findViewById(R.id.Repeat_Switch);
		// Keeps Repeat in step with the switch and swaps its on and off image; the flag goes into
		// the saved row.
		toggleButtonRepeat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				toggleButtonRepeat.setBackgroundResource(isChecked ? R.drawable.ic_switch_on
						: R.drawable.ic_switch_off);
				if (isChecked) {
					Repeat = isChecked;
				} else {
					Repeat = isChecked;
				}
			}
		});

		// Sunday toggle button
		toggleButtonSun = (ToggleButton) findViewById(R.id.ToggleButtonSun);
		// Each day listener swaps the toggle's image and copies the state into its flag; Sunday
		// and Saturday share one pair of images, as do Tuesday and Thursday.
		toggleButtonSun
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Calling setChecked with the state the button already has changes
						// nothing, so this does not run the listener again.
						toggleButtonSun.setChecked(isChecked);
						toggleButtonSun
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_s_pressed
										: R.drawable.ic_sch_s_normal);
						if (isChecked) {
							SUN = isChecked;
						} else {
							SUN = isChecked;
						}
					}
				});

		// Mon toggle button
		toggleButtonMon = (ToggleButton) findViewById(R.id.ToggleButtonMon);
		toggleButtonMon
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleButtonMon.setChecked(isChecked);
						toggleButtonMon
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_m_pressed
										: R.drawable.ic_sch_m_normal);

						if (isChecked) {
							MON = isChecked;
						} else {
							MON = isChecked;
						}
					}
				});

		// Tue toggle button
		toggleButtonTue = (ToggleButton) findViewById(R.id.ToggleButtonTue);
		toggleButtonTue
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleButtonTue.setChecked(isChecked);
						toggleButtonTue
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_t_pressed
										: R.drawable.ic_sch_t_normal);

						if (isChecked) {
							TUE = isChecked;
						} else {
							TUE = isChecked;
						}
					}
				});

		// Wed toggle button
		toggleButtonWed = (ToggleButton) findViewById(R.id.ToggleButtonWed);
		toggleButtonWed
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleButtonWed.setChecked(isChecked);
						toggleButtonWed
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_w_pressed
										: R.drawable.ic_sch_w_normal);

						if (isChecked) {
							WED = isChecked;
						} else {
							WED = isChecked;
						}
					}
				});

		// Thu toggle button
		toggleButtonThu = (ToggleButton) findViewById(R.id.ToggleButtonThu);
		toggleButtonThu
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleButtonThu.setChecked(isChecked);
						toggleButtonThu
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_t_pressed
										: R.drawable.ic_sch_t_normal);

						if (isChecked) {
							THU = isChecked;
						} else {
							THU = isChecked;
						}
					}
				});

		// Fri toggle button
		toggleButtonFri = (ToggleButton) findViewById(R.id.ToggleButtonFri);
		toggleButtonFri
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						toggleButtonFri.setChecked(isChecked);
						toggleButtonFri
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_f_pressed
										: R.drawable.ic_sch_f_normal);

						if (isChecked) {
							FRI = isChecked;
						} else {
							FRI = isChecked;
						}
					}
				});

		// Sat toggle button
		toggleButtonSat = (ToggleButton) findViewById(R.id.ToggleButtonSat);
		toggleButtonSat
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleButtonSat.setChecked(isChecked);
						toggleButtonSat
								.setBackgroundResource(isChecked ? R.drawable.ic_sch_s_pressed
										: R.drawable.ic_sch_s_normal);

						if (isChecked) {
							SAT = isChecked;
						} else {
							SAT = isChecked;
						}
					}
				});

		// Runs after every listener is attached, so a toggle that is switched on from the loaded
		// flags also gets its pressed image through its listener.
		if (IR_List == 3) {
			EditWeekDay();
		}
	}

	/**
	 * Order matters: the layout must be set before TimeSet is looked up, and updateDisplay first
	 * shows the current time, which EditSchedule then replaces with the stored time in edit mode.
	 * With IR_List 1 the key data comes from the intent; with 3 it comes from the stored row.
	 */
	public void Initial() {
		setContentView(R.layout.schedule_timesetting);

		// Set time
		TimeSet = (TextView) findViewById(R.id.TimeSet);

		Calendar now = Calendar.getInstance();
		// A new schedule defaults to the current hour and minute.
		hour = now.get(Calendar.HOUR_OF_DAY);
		min = now.get(Calendar.MINUTE);

		updateDisplay();

		// system intent (get)
		Intent i = getIntent();
		// A missing extra gives 0, which matches neither mode.
		IR_List = i.getIntExtra("IR_List", 0);
		MAC = i.getStringExtra("MAC");
		index_remoteName = i.getStringExtra("index_remoteName");
		if (IR_List == 1) {
			KeyName = i.getStringExtra("KeyName");
			IRdata = i.getStringExtra("IRdata");
		} else if (IR_List == 3) {
			ScheduleName = i.getStringExtra("scheduleName");
			EditSchedule(ScheduleName);
		}

	}

	/**
	 * Only turns toggles on; a flag that is false leaves its toggle as the layout set it.
	 */
	public void EditWeekDay() {
		if (Repeat) {
			toggleButtonRepeat.setChecked(true);
		}
		if (SUN) {
			toggleButtonSun.setChecked(true);
		}
		if (MON) {
			toggleButtonMon.setChecked(true);
		}
		if (TUE) {
			toggleButtonTue.setChecked(true);
		}
		if (WED) {
			toggleButtonWed.setChecked(true);
		}
		if (THU) {
			toggleButtonThu.setChecked(true);
		}
		if (FRI) {
			toggleButtonFri.setChecked(true);
		}
		if (SAT) {
			toggleButtonSat.setChecked(true);
		}
	}

	/**
	 * Copies the key data, time and flags of the first row whose schedule name matches into the
	 * fields, and expects at least one such row.
	 */
	public void EditSchedule(String SName) {
		Log.d("SName", SName);
		DBHelper database = new DBHelper(ScheduleSet.this);
		SQLiteDatabase db = database.getReadableDatabase();

		String sql = "SELECT * FROM" + " " + GlobalVariable.SCHEDULE_TABLE
				+ " " + "WHERE" + " " + GlobalVariable.ScheduleName + " "
				+ "=" + " ?";
		Cursor cursor = db.rawQuery(sql, new String[] { SName });
		cursor.moveToFirst();
		System.out.println("JDOE  REMOTE_TABLE rows: " + cursor.getCount());

		MAC = cursor.getString((cursor
				.getColumnIndex(GlobalVariable.BOARD_MAC)));
		index_remoteName = cursor.getString((cursor
				.getColumnIndex(GlobalVariable.REMOTE_NAME)));
		KeyName = cursor.getString((cursor
				.getColumnIndex(GlobalVariable.KEY_NAME)));
		IRdata = cursor.getString((cursor.getColumnIndex(GlobalVariable.IRDATA)));

		ScheduleName = cursor.getString((cursor
				.getColumnIndex(GlobalVariable.ScheduleName)));

		Shour = cursor.getString((cursor.getColumnIndex(GlobalVariable.Hour)));
		Smin = cursor.getString((cursor.getColumnIndex(GlobalVariable.Minute)));

		TimeSet.setText(String.valueOf(Shour) + ":" + String.valueOf(Smin));

		// hour and min are parsed from the stored strings so the picker and Set start from the
		// saved time, e.g. "07" and "05" give 7 and 5.
		hour = Integer.parseInt(Shour);
		min = Integer.parseInt(Smin);

		System.out.println("JDOE schedule repeat: "
				+ cursor.getString((cursor
						.getColumnIndex(GlobalVariable.Repeat))));
		// Boolean values written through ContentValues are stored by SQLite as 1 or 0, so the
		// string "1" marks a set flag; any other value leaves the flag at its default false.
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.Repeat))))) {
			Repeat = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.SUN))))) {
			SUN = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.MON))))) {
			MON = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.TUE))))) {
			TUE = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.WED))))) {
			WED = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.THU))))) {
			THU = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.FRI))))) {
			FRI = true;
		}
		if ("1".equals(cursor.getString((cursor
				.getColumnIndex(GlobalVariable.SAT))))) {
			SAT = true;
		}
		cursor.close();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	/**
	 * Home closes the screen. Save opens a dialog only when fp.isconnected returns true, and like
	 * unhandled items it returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.menu_save: {
			if (fp.isconnected(getApplicationContext()))
				openOptionsDialog();
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Mode 1 asks for a name for the new schedule; mode 3 goes straight to the edit confirmation.
	 */
	private void openOptionsDialog() {
		if (IR_List == 1) {
			// Alert Dialog
			LayoutInflater factory = LayoutInflater.from(this);
			final View view1 = factory.inflate(R.layout.input_name_remote,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.schedule_name);
			builder.setMessage(getApplicationContext().getResources().getString(R.string.enter_new_name));
			builder.setView(view1);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// OK
							TextView RemoteName = (TextView) view1
									.findViewById(R.id.remoteName);
							ScheduleName = RemoteName.getText().toString()
									.trim();
							// An empty or all-space name is refused with a toast, and the dialog
							// is kept open for another try.
							if (ScheduleName.equals("")) {
								Toast.makeText(getApplicationContext(), R.string.cannot_be_null,
										Toast.LENGTH_SHORT).show();
								try {
									// Clearing the private mShowing field on the dialog's
									// superclass makes the dismiss that follows a button click
									// leave the dialog on screen; any reflection failure is only
									// printed.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (CheckScheduleName(ScheduleName)) {
								Toast.makeText(getApplicationContext(), R.string.cannot_repeat,
										Toast.LENGTH_SHORT).show();
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Set runs before GetValue because, for a schedule with no day
								// chosen, it marks the day of the first run, and that flag is what
								// gets saved.
								Set(Repeat, SUN, MON, TUE, WED, THU, FRI, SAT);
								Sdata.GetValue(MAC, index_remoteName, KeyName,
										IRdata, ScheduleName, Shour, Smin,
										Repeat, SUN, MON, TUE, WED, THU, FRI,
										SAT);
								SaveScheduleDB(Sdata);
								// CLEAR_TOP clears any screens above an existing list screen in
								// the task, and finish removes this screen.
								Intent schedule_intent = new Intent(
										getApplicationContext(),
										ShowScheduleList.class);
								schedule_intent.putExtra("MAC", MAC);
								schedule_intent
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(schedule_intent);
								ScheduleSet.this.finish();
							}
						}
					});

			// Cancel sets mShowing back to true before dismissing, so a dialog whose flag was
			// cleared by a refused name can still close.
			builder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// allow the dialog to close again
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					});

			builder.create().show();
		} else if (IR_List == 3) {
			EditDialog();
		}
	}

	/**
	 * Returns true when at least one schedule row already has this name. The name is bound as a
	 * query argument, and the cursor and database are closed on both paths.
	 */
	public Boolean CheckScheduleName(String s) {
		Boolean Exist = false;
		DBHelper database = new DBHelper(ScheduleSet.this);
		db = database.getReadableDatabase();

		Cursor cursor = null;
		cursor = db.rawQuery("SELECT RemoteName FROM "
				+ GlobalVariable.SCHEDULE_TABLE + " WHERE ScheduleName = ?",
				new String[] { s });

		if (cursor.moveToFirst()) {
			Exist = true;
			cursor.close();
		} else {
			Exist = false;
			cursor.close();
		}
		db.close();
		return Exist;
	}

	/**
	 * Inserts one row built from the holder, with its Boolean flags stored as 1 or 0. insert
	 * returns the new row id, or -1 when it fails, and the result is only printed before GET_TABLE
	 * dumps the table.
	 */
	public void SaveScheduleDB(ScheduleKey sdata) {

		DBHelper database = new DBHelper(ScheduleSet.this);
		System.out.println("========  [JDOE] Insert Schedule Start !! ========");
		db = database.getWritableDatabase();
		ContentValues cv1 = new ContentValues();
		cv1.clear();
		cv1.put("ScheduleName", sdata.ScheduleName);
		cv1.put("BoardMAC", sdata.MAC);
		cv1.put("RemoteName", sdata.index_remoteName);
		cv1.put("KeyName", sdata.KeyName);
		cv1.put("IRdata", sdata.IRdata);
		cv1.put("Hour", sdata.Hour);
		cv1.put("Minute", sdata.Minute);
		cv1.put("Repeat", sdata.Repeat);
		cv1.put("SUN", sdata.SUN);
		cv1.put("MON", sdata.MON);
		cv1.put("TUE", sdata.TUE);
		cv1.put("WED", sdata.WED);
		cv1.put("THU", sdata.THU);
		cv1.put("FRI", sdata.FRI);
		cv1.put("SAT", sdata.SAT);

		long id1 = db.insert(GlobalVariable.SCHEDULE_TABLE, null, cv1);
		System.out.println("id1: " + id1);
		db.close();
		this.GET_TABLE(GlobalVariable.SCHEDULE_TABLE);
		System.out.println("JDOE :ScheduleSet");
	}

	// show all data in table
	public void GET_TABLE(String tableName) {

		DBHelper database = new DBHelper(ScheduleSet.this);
		SQLiteDatabase db = database.getWritableDatabase();

		// With no filter or order, the query returns every row, each printed as one block of
		// column name and value lines; nothing in the table changes.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,
				null);
		cursor.moveToFirst();
		System.out.println("JDOE  REMOTE_TABLE rows: " + cursor.getCount());

		for (int j = 0; j < cursor.getCount(); j++) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String colume = cursor.getColumnName(i);
				String value = cursor.getString(i);

				System.out.println("Colume : " + colume + "  Value : " + value);
			}
			System.out.println("\n");
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}

	/**
	 * Shows when the schedule will first run, then arms the alarm again. With no day chosen, the
	 * first run is today at hour:min if that is still ahead, otherwise tomorrow, and SetWeekDay
	 * records that day. With days chosen, the message adds the days until the nearest one. The
	 * alarm itself always starts at the next whole minute, whatever time was chosen.
	 */
	public void Set(Boolean re, Boolean sun, Boolean mon, Boolean tue,
			Boolean wed, Boolean thu, Boolean fri, Boolean sat) {

		// start setting alarm manger
		Intent intent = new Intent("SetTime");
		intent.putExtra("msg", "Ontime");
		intent.setClass(this, AlarmReceiver.class);

		// no weekday selected
		if (!sun && !mon && !tue && !wed && !thu && !fri && !sat) {
			// Cal_once = today at the chosen time
			Calendar Cal_once = Calendar.getInstance();
			// Only hour and minute are set, so the seconds and milliseconds of the current moment
			// stay in the target time.
			Cal_once.set(Calendar.HOUR_OF_DAY, hour);
			Cal_once.set(Calendar.MINUTE, min);

			long SetCal = Cal_once.getTimeInMillis();
			long now = System.currentTimeMillis();
			// now is read after Cal_once, so when the chosen minute is the current one SetCal is
			// not later than now and the next-day branch runs.
			if (now < SetCal) {
				// The gap is split into whole hours and leftover minutes; e.g. a gap of 3 h 45 min
				// 20 s gives hourPlus 3 and minPlus 45. Both are 0 only when the gap is under a
				// minute, which gets its own message.
				long hourPlus = ((SetCal - now) / 1000 / 60 / 60) % 24;
				long minPlus = ((SetCal - now) / 1000 / 60) % 60;
				int weekday = Cal_once.get(Calendar.DAY_OF_WEEK);
				SetWeekDay(weekday);
				if (hourPlus == 0 && minPlus == 0) {
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_one_min), Toast.LENGTH_SHORT)
							.show();

				} else {

					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_start)
									+ ((hourPlus != 0) ? String
											.valueOf(hourPlus) + " hours " : "")
									+ String.valueOf(minPlus) + " mins " + getApplicationContext().getResources().getString(R.string.later),
							Toast.LENGTH_SHORT).show();

				}
			} else {
				// The chosen minute has passed or is the current one, so the first run moves to
				// the same time tomorrow and that day is marked.
				Cal_once.add(Calendar.DATE, 1);
				int weekday = Cal_once.get(Calendar.DAY_OF_WEEK);
				SetWeekDay(weekday);

				SetCal = Cal_once.getTimeInMillis();
				long hourPlus = ((SetCal - now) / 1000 / 60 / 60) % 24;
				long minPlus = ((SetCal - now) / 1000 / 60) % 60;
				// The gap is now close to 24 hours; if it reaches a full 24, hourPlus is 24 % 24 =
				// 0 and minPlus is 0, so a fixed 23 hours 59 mins is shown.
				if (hourPlus == 0 && minPlus == 0) {

					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_start) + "23 hours "
									+ "59 mins " + getApplicationContext().getResources().getString(R.string.later),
							Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_start)
									+ ((hourPlus != 0) ? String
											.valueOf(hourPlus) + " hours " : "")
									+ String.valueOf(minPlus) + " mins " + getApplicationContext().getResources().getString(R.string.later),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else { // at least one weekday selected

			// Cal = today at the chosen time
			Calendar Cal = Calendar.getInstance();
			Cal.set(Calendar.HOUR_OF_DAY, hour);
			Cal.set(Calendar.MINUTE, min);

			long SetCal = Cal.getTimeInMillis();

			long now = System.currentTimeMillis();
			if (now < SetCal) {
				long hourPlus = ((SetCal - now) / 1000 / 60 / 60) % 24;
				long minPlus = ((SetCal - now) / 1000 / 60) % 60;

				// days until the first trigger
				int j = 0;
				int weekday = Cal.get(Calendar.DAY_OF_WEEK);

				// j counts days from today to the nearest chosen day and is 0 when today is
				// chosen; e.g. on a Wednesday (4) with Monday and Friday chosen, j is 2.
				j = WeekDayMINPlus(weekday, sun, mon, tue, wed, thu, fri, sat);

				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.schedule_start)
								+ ((j != 0) ? String.valueOf(j) + " days " : "")
								+ ((hourPlus != 0) ? String
										.valueOf(hourPlus) + " hours " : "")
								+ ((minPlus != 0) ? String.valueOf(minPlus)
										+ " mins " + getApplicationContext().getResources().getString(R.string.later)
										: getApplicationContext().getResources().getString(R.string.later)), Toast.LENGTH_SHORT)
						.show();
			} else { // then + 1DATE

				// The time today has passed, so counting starts from tomorrow and j is measured
				// from tomorrow's weekday.
				Cal.add(Calendar.DATE, 1);
				int weekday = Cal.get(Calendar.DAY_OF_WEEK);

				int j = WeekDayMINPlus(weekday, sun, mon, tue, wed, thu, fri,
						sat);

				SetCal = Cal.getTimeInMillis();
				long hourPlus = ((SetCal - now) / 1000 / 60 / 60) % 24;
				long minPlus = ((SetCal - now) / 1000 / 60) % 60;

				if (hourPlus == 0 && minPlus == 0) { // next day
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_start)
									+ ((j != 0) ? String.valueOf(j)
											+ " days " : "") + "23 hours "
									+ "59 mins " + getApplicationContext().getResources().getString(R.string.later), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(R.string.schedule_start)
									+ ((j != 0) ? String.valueOf(j)
											+ " days " : "")
									+ ((hourPlus != 0) ? String
											.valueOf(hourPlus) + " hours " : "")
									+ ((minPlus != 0) ? String.valueOf(minPlus)
											+ " mins " + getApplicationContext().getResources().getString(R.string.later)
											: getApplicationContext().getResources().getString(R.string.later)), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}

		// The alarm starts at the next whole minute, e.g. 10:15:42 becomes 10:16:00 with the
		// milliseconds of now kept, and AlarmManager_SetRepeat then fires it every minute.
		Calendar Cal = Calendar.getInstance();
		Cal.add(Calendar.MINUTE, 1);
		Cal.set(Calendar.SECOND, 0);
		AlarmManager_SetRepeat(ScheduleSet.this.getApplicationContext(),
				intent, Cal);
	}

	// set Repeat Alarm
	public void AlarmManager_SetRepeat(Context context, Intent intent,
			Calendar c) {
		// Request code 0 with the same action and receiver gives the same PendingIntent on each
		// call, so cancel removes the alarm set by an earlier save before setRepeating arms it
		// again. RTC_WAKEUP wakes the device at the wall-clock time of c, and the 60000 ms
		// interval repeats the alarm every minute.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 60000, pi);
		Log.e("setRepeating", "OK");
	}

	/**
	 * Returns how many days lie from weekday (Calendar values, 1 Sunday to 7 Saturday) to the
	 * nearest chosen day, counting weekday itself as 0. Each chosen day's distance is its number
	 * minus weekday, plus 7 when that is negative, and d keeps the smallest; e.g. weekday 6 with
	 * Sunday and Tuesday chosen gives 8-6 = 2 and 10-6 = 4, so the result is 2. With no day
	 * chosen, d stays 7.
	 */
	public int WeekDayMINPlus(int weekday, Boolean sun, Boolean mon,
			Boolean tue, Boolean wed, Boolean thu, Boolean fri, Boolean sat) {

		int d = 7;

		if (sun) {
			if (weekday > 1) {
				if (d >= (8 - weekday)) {
					d = (8 - weekday);
				}
			} else {
				d = 0;
			}
		}
		if (mon) {
			if (weekday > 2) {
				if (d >= (9 - weekday)) {
					d = (9 - weekday);
				}
			} else {
				if (d >= (2 - weekday)) {
					d = (2 - weekday);
				}
			}
		}
		if (tue) {
			if (weekday > 3) {
				if (d >= (10 - weekday)) {
					d = (10 - weekday);
				}
			} else {
				if (d >= (3 - weekday)) {
					d = (3 - weekday);
				}
			}
		}
		if (wed) {
			if (weekday > 4) {
				if (d >= (11 - weekday)) {
					d = (11 - weekday);
				}
			} else {
				if (d >= (4 - weekday)) {
					d = (4 - weekday);
				}
			}
		}
		if (thu) {
			if (weekday > 5) {
				if (d >= (12 - weekday)) {
					d = (12 - weekday);
				}
			} else {
				if (d >= (5 - weekday)) {
					d = (5 - weekday);
				}
			}
		}
		if (fri) {
			if (weekday > 6) {
				if (d >= (13 - weekday)) {
					d = (13 - weekday);
				}
			} else {
				if (d >= (6 - weekday)) {
					d = (6 - weekday);
				}
			}
		}
		if (sat) {
			// weekday never exceeds 7, so Saturday always takes 7 - weekday, from 0 to 6.
			if (weekday > 7) {
				if (d >= (14 - weekday)) {
					d = (14 - weekday);
				}
			} else {
				if (d >= (7 - weekday)) {
					d = (7 - weekday);
				}
			}
		}

		return d;
	}

	/**
	 * Marks only the flag for w (1 Sunday to 7 Saturday) and clears the other six; the toggles on
	 * screen are not updated.
	 */
	public void SetWeekDay(int w) {
		if (w == 1) {
			SUN = true;
		} else {
			SUN = false;
		}

		if (w == 2) {
			MON = true;
		} else {
			MON = false;
		}

		if (w == 3) {
			TUE = true;
		} else {
			TUE = false;
		}

		if (w == 4) {
			WED = true;
		} else {
			WED = false;
		}

		if (w == 5) {
			THU = true;
		} else {
			THU = false;
		}

		if (w == 6) {
			FRI = true;
		} else {
			FRI = false;
		}
		if (w == 7) {
			SAT = true;
		} else {
			SAT = false;
		}
	}

	/**
	 * Yes arms the alarm again through Set, updates the time, day and repeat columns of the row
	 * with this schedule name, and returns to the list, leaving the name, board and key columns as
	 * they were. Exit leaves without saving, and Cancel closes only the dialog.
	 */
	public void EditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.edit_schedule);
		builder.setMessage(getApplicationContext().getResources().getString(R.string.edit_schedule_msg));
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set runs first so the day it marks for a schedule without chosen days is
						// included in the update.
						Set(Repeat, SUN, MON, TUE, WED, THU, FRI, SAT);
						// Update Schedule data
						DBHelper database = new DBHelper(ScheduleSet.this);
						SQLiteDatabase db = database.getWritableDatabase();

						ContentValues cv = new ContentValues();
						cv.clear();
						cv.put(GlobalVariable.Hour, Shour);
						cv.put(GlobalVariable.Minute, Smin);
						cv.put(GlobalVariable.SUN, SUN);
						cv.put(GlobalVariable.MON, MON);
						cv.put(GlobalVariable.TUE, TUE);
						cv.put(GlobalVariable.WED, WED);
						cv.put(GlobalVariable.THU, THU);
						cv.put(GlobalVariable.FRI, FRI);
						cv.put(GlobalVariable.SAT, SAT);
						cv.put(GlobalVariable.Repeat, Repeat);

						// The row is matched on ScheduleName, the name loaded in EditSchedule.
						db.update(GlobalVariable.SCHEDULE_TABLE, cv,
								GlobalVariable.ScheduleName + " = ?",
								new String[] { ScheduleName });
						db.close();

						// Prepare the activity back
						Intent schedule_intent = new Intent(
								getApplicationContext(), ShowScheduleList.class);

						schedule_intent.putExtra("MAC", MAC);
						schedule_intent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(schedule_intent);
						ScheduleSet.this.finish();

					}
				});

		builder.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ScheduleSet.this.finish();
					}
				});

		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restores mShowing before dismissing, as the cancel button of the naming
						// dialog does.
						try {
							// allow the dialog to close again
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.show();
	}

	// Dialog back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, back first offers the save dialog, and the key is kept from the default
		// handling, which would finish the screen under it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& IR_List == 3) {
			EditDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// button --> Set time function
	public void SetTime(View v) {
		// The picker starts at the shown time, so hour and min keep matching the saved Shour and
		// Smin when it is cancelled.
		CalSet = Calendar.getInstance();
		hour = Integer.parseInt(Shour);
		min = Integer.parseInt(Smin);
		showDialog(TIME_DIALOG);
	}

	/**
	 * Activity keeps the dialog made for an id, so this runs only on the first
	 * showDialog(TIME_DIALOG) and later calls reuse that picker. The final false gives a 12-hour
	 * display, while onTimeSet still receives hourOfDay from 0 to 23.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG:
			return new TimePickerDialog(this, mTimeSetListener, hour, min,
					false);
		}
		return null;
	}

	/**
	 * Pads hour and minute to two digits each, e.g. 9 and 30 give "09:30" and 14 and 5 give
	 * "14:05"; Shour and Smin keep the padded strings for saving.
	 */
	private void updateDisplay() {
		if (hour < 10 && min < 10) {
			Shour = "0" + String.valueOf(hour);
			Smin = "0" + String.valueOf(min);

		} else if (hour < 10 && min >= 10) {

			Shour = "0" + String.valueOf(hour);
			Smin = String.valueOf(min);

		} else if (hour >= 10 && min < 10) {

			Shour = String.valueOf(hour);
			Smin = "0" + String.valueOf(min);

		} else {

			Shour = String.valueOf(hour);
			Smin = String.valueOf(min);
		}
		TimeSet.setText(String.valueOf(Shour) + ":" + String.valueOf(Smin));
	}
}
