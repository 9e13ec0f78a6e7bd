/*
 * Builds a user-defined air-conditioner remote from learned IR scenarios, then saves it to SQLite
 * and sends scenarios over MQTT. onCreate shows the list fragment and InitialFragment wires the
 * listeners of both fragments to this activity. Adding a scenario swaps in the learning fragment,
 * which starts KeyModifyActivity; onActivityResult stores the learned data and moves the wizard to
 * step 5. Saving a scenario names it, adds it to m_pArrayListScenario (shared with the list
 * fragment) and clears the back stack. Back or the save menu then asks for a remote name and
 * writes one remote row plus one row per scenario. onResume and onPause attach and detach the MQTT
 * receiver and connection listeners as a pair.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.KeyModifyActivity;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.fragment.Fragment_ir_ac_userdefine;
import com.zentaria.irextender.fragment.Fragment_ir_ac_userdefine_learning;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectAddUserDefineACActivity extends Activity {

	/**
	 * Scenarios built so far; the list fragment gets this same list in its constructor, so changes
	 * here show up there after a refresh.
	 */
	ArrayList<AirCondictionKey> m_pArrayListScenario = new ArrayList<AirCondictionKey>();
	Fragment_ir_ac_userdefine fragment_ac_userdefine;
	Fragment_ir_ac_userdefine_learning fragment_ac_userdefine_learning;
	/**
	 * Result of the last learning run, set in onActivityResult; null until a learning run has
	 * returned data, which makes the save-scenario button do nothing.
	 */
	HashMap<String, String> learningMap;
	/**
	 * Remote passed in by the caller; when null the save menu is shown, and saving replaces it
	 * with a new Remote.
	 */
	Remote currentRemote;
	FoolProof fp = new FoolProof();
	ChangeListener changeListener = new ChangeListener();
	String FromMAC;
	String clientHandle;
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;
	connectMQTT testClientHandle;
	/**
	 * Connection captured once in onCreate; sendIR and the saved BoardMAC both read it.
	 */
	Connection currentClientStatus;
	String IRData;
	String TAG_DEVICEID = "deviceId";
	String TAG_BRANDNAME = "brandName";
	String TAG_DEVICENAME_15 = "deviceName15";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The fragments are made anew below, with their listeners, on each create (a rotation too);
		// saved copies would come back under them without listeners, so none is restored.
		super.onCreate(null);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		Intent in = getIntent();
		// May be null when the caller passed no remote, which onCreateOptionsMenu uses to decide
		// on the save menu.
		currentRemote = (Remote) in
				.getSerializableExtra(GlobalVariable.INTENT_PARAM_REMOTEDATA);

		testClientHandle = new connectMQTT();
		Log.d("testClientHandle",
				(testClientHandle.getSelectedClientHandle() == null) ? SelectAddUserDefineKeyActivity.class
						.getSimpleName() + " clientHandle is null...."
						: SelectAddUserDefineKeyActivity.class.getSimpleName()
								+ " clientHandle is:"
								+ testClientHandle.getSelectedClientHandle());

		// Taken only here, so later sends use this object's live connected and idle flags rather
		// than a fresh lookup.
		currentClientStatus = testClientHandle.checkconnection(this);

		FromMAC = GlobalVariable.getFromMAC(this);
		setContentView(R.layout.ir_remote_ui_root);

		fragment_ac_userdefine = new Fragment_ir_ac_userdefine(
				m_pArrayListScenario);
		fragment_ac_userdefine_learning = new Fragment_ir_ac_userdefine_learning();

		// The list fragment is added without a back-stack entry, so the back stack count is 0
		// while it shows; onBackPressed relies on that.
		FragmentTransaction ftsFragmentTransaction = getFragmentManager()
				.beginTransaction();
		ftsFragmentTransaction.add(R.id.layout_remote_root,
				fragment_ac_userdefine);
		ftsFragmentTransaction.commit();
		// commit only schedules the transaction, so the listener fields are set before the
		// fragments run their lifecycle.
		InitialFragment();

		checkMQTTconnection = new checkMQTT();
		// Built here and registered in onResume, which always follows onCreate, so the filter
		// exists by then.
		intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.irextender.service.mqtt_connectionLost");
		intentFilter
				.addAction("com.irextender.service.mqtt_connectionSuccess");
		intentFilter
				.addAction("com.irextender.service.mqtt_connectionFailed");
		intentFilter
				.addAction("com.irextender.service.mqtt_connectionNot");
		Log.d("ScheduleConnection", "onCreate : " + intentFilter.toString());

	}

	/**
	 * Opens the learning wizard over the list; addToBackStack lets Back return to the list and
	 * makes onBackPressed skip its save prompt while the wizard shows.
	 */
	OnClickListener OnClickListener_AddScenario = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_in_from_right_side, 0);
			ft.replace(R.id.layout_remote_root,
					fragment_ac_userdefine_learning);
			ft.addToBackStack(null);
			ft.commit();
		}
	};

	/**
	 * Hooks the fragments' public listener fields to this activity; must run after both fragments
	 * are built and before the user can tap anything.
	 */
	public void InitialFragment() {
		fragment_ac_userdefine.addScenarioClickListener = OnClickListener_AddScenario;
		fragment_ac_userdefine.sendScenarioClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Scenarios are matched by their shown label, so the button text must equal a
				// KeyName exactly.
				String name = (String) ((TextView) v).getText();
				if (m_pArrayListScenario != null) {

					// Each key with that name is sent; names added through the mode dialog are
					// kept distinct by checkNewModeName, so normally one matches.
					for (AirCondictionKey akey : m_pArrayListScenario) {

						if (akey.KeyName.equals(name))
							sendIR(akey);
					}
				}

			}
		};
		fragment_ac_userdefine_learning.onStartlearnClickListener = OnClickListener_StartLearning;

		fragment_ac_userdefine_learning.onSaveScenarioClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Learned IR data is read under the key "learningIRdata" from the map
				// KeyModifyActivity returned.
				if (learningMap != null) {

					String strlearningIRData = learningMap
							.get("learningIRdata");
					openSaveLearningModeDialog(strlearningIRData);
				}

			}
		};
	}

	/**
	 * Publishes the key's IR data as an RT4 command from FromMAC to the board's MAC; when the
	 * connection is down or busy the send is skipped with no message to the user.
	 */
	public void sendIR(AirCondictionKey key) {

		if (key != null) {
			if (currentClientStatus.isConnected())
				if (currentClientStatus.isClientIDLE()) {
					try {
						publishMQTT
								.publishToClient(
										GlobalVariable.Cmd_Type.RT4,
										false,
										GlobalVariable.enum_topicType.Cmd,
										currentClientStatus,
										FromMAC,
										currentClientStatus.getClientHandleMAC(),
										key.IRData);

						Log.d("publish", currentClientStatus + FromMAC
								+ currentClientStatus.getClientHandleMAC()
								+ key.IRData);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

		}
	}

	/**
	 * Starts the learning screen; its answer comes back through onActivityResult under
	 * REQUESTCODE_KeyModifyActivity, which stores learningMap.
	 */
	OnClickListener OnClickListener_StartLearning = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(SelectAddUserDefineACActivity.this,
					KeyModifyActivity.class);
			in.putExtra(GlobalVariable.INTENT_PARAM_PARNETCLASS, GlobalVariable.REQUESTCODE_SelectAddUserDefineACActivity);
			in.putExtra("learningKeyName", "Power Key");
			startActivityForResult(in, GlobalVariable.REQUESTCODE_KeyModifyActivity);
		}
	};

	/**
	 * Returns true when a remote with exactly this name is already stored; the name is bound as a
	 * query argument, so quotes in it are not read as SQL.
	 */
	public Boolean checkRemoteName(String strName) {
		DBHelper database = new DBHelper(this);
		SQLiteDatabase db = database.getReadableDatabase();
		DBOperator.GET_TABLE_ALL(this, GlobalVariable.REMOTE_TABLE);
		Cursor cursor = null;
		Boolean NameExsist = false;

		String sql = "SELECT RemoteName" + " FROM " + GlobalVariable.REMOTE_TABLE
				+ " WHERE RemoteName" + " = ?";

		cursor = db.rawQuery(sql, new String[] { strName });

		// Any row at all means the name is taken; the cursor and database are closed on both
		// paths.
		if (cursor.moveToFirst()) {
			NameExsist = true;
			cursor.close();
		} else
			cursor.close();
		db.close();

		return NameExsist;

	}
	
	/**
	 * Validates a new scenario name against the in-memory list: empty gives the cannot_be_null
	 * toast and false, a duplicate gives cannot_repeat and false, otherwise true. No trimming is
	 * done, so "Cool" and "Cool " count as different names.
	 */
	public boolean checkNewModeName(String strName) {

		if (!strName.equals("")) {
			for (AirCondictionKey arKey : m_pArrayListScenario) {
				if (arKey.KeyName.equals(strName)) {

					Toast toast1 = Toast
							.makeText(this, R.string.cannot_repeat,
									Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					return false;
				}

			}

		} else {
			Toast toast1 = Toast.makeText(this, R.string.cannot_be_null,
					Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Asks for a scenario name for learned IR data; with empty data only a toast is shown and no
	 * dialog opens.
	 */
	private void openSaveLearningModeDialog(final String strIRDataString) {

		if (strIRDataString.equals("")) {
			Toast toast1 = Toast.makeText(this, R.string.null_learningdata,
					Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view1 = inflater.inflate(R.layout.input_name_remote,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.enter_mode_name);
			builder.setView(view1);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText editText_Name = (EditText) view1
									.findViewById(R.id.remoteName);
							try {
								// A button click closes an AlertDialog through dismiss, which acts
								// only while the Dialog superclass field mShowing is true.
								if (!checkNewModeName(editText_Name.getText().toString())) {
									// checkName fail: clearing mShowing keeps the dialog open after the click
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} else {
									// checkName good
									AirCondictionKey newScenario = fragment_ac_userdefine_learning.currentStatus;
									newScenario.Power = true;
									newScenario.IRData = strIRDataString;
									newScenario.KeyName = editText_Name.getText()
											.toString();
									m_pArrayListScenario.add(newScenario);
									// Reassigns the same list the fragment already holds, then
									// redraws it.
									fragment_ac_userdefine.mArrayScenarioList = m_pArrayListScenario;
									fragment_ac_userdefine
											.refreshScenarioList();

									// mShowing is set back to true so the dialog closes after this
									// click, even if an earlier bad name cleared it.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);

									// Goes back to the list, taking the wizard's steps off the back stack.
									getFragmentManager().popBackStack(null,
											FragmentManager.POP_BACK_STACK_INCLUSIVE);

								}

							} catch (NumberFormatException e1) {

								e1.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					});

			// Cancel restores mShowing first; after a rejected name it would still be false and
			// dismiss would leave the dialog up.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}
	
	/**
	 * Asks for the remote's name; an empty name or one already in the remote table keeps the
	 * dialog open with a toast, and a new name saves everything and returns to MainActivity.
	 */
	private void openSaveRemoteDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);
		final View view1 = inflater.inflate(R.layout.input_name_remote, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.save_remote_name);
		builder.setMessage(R.string.enter_r_name);
		builder.setView(view1);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String RemoteName = ((TextView) view1
								.findViewById(R.id.remoteName)).getText()
								.toString().trim();
						System.out.println("DEVLOG RemoteName : " + RemoteName);
						if (RemoteName.equals("")) {
							System.out.println("DEVLOG NULL ");
							Toast toast1 = Toast.makeText(
									SelectAddUserDefineACActivity.this,
									R.string.cannot_be_null, Toast.LENGTH_SHORT);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							try {
								// CheckName Fail
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (!checkRemoteName(RemoteName)) {

							// A fresh Remote is built with fixed user-defined values; BoardMAC
							// comes from the connection captured in onCreate.
							currentRemote = new Remote();
							currentRemote.Name = RemoteName;
							currentRemote.DeviceID = Integer.valueOf(GlobalVariable.DEVICE_USER_AC);
							currentRemote.DeviceName = "UserDefine AC Scenario";
							currentRemote.BoardMAC = currentClientStatus
									.getClientHandleMAC();
							currentRemote.BrandName = "-1";
							currentRemote.BrandID = 0;
							currentRemote.CodeNum = 0;
							currentRemote.IsUserDefine = true;
							// Every scenario in the list goes into the remote's key list, so
							// saveRemoteToDB writes one row per scenario.
							for (AirCondictionKey key : m_pArrayListScenario)
								currentRemote.ackeyList.add(key);
							saveRemoteToDB(currentRemote);
							Intent i = new Intent();
							i.setClass(SelectAddUserDefineACActivity.this,
									MainActivity.class);
							// CLEAR_TOP brings back an existing MainActivity and drops the
							// activities above it; finish then removes this one too.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							SelectAddUserDefineACActivity.this.finish();
						} else {
							Toast toast1 = Toast.makeText(
									SelectAddUserDefineACActivity.this,
									R.string.cannot_repeat, Toast.LENGTH_SHORT);
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							try {
								// CheckName Fail
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});

		// Same mShowing restore as the other cancel buttons, so the dialog closes even after a
		// rejected name.
		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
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
		builder.show();

	}

	/**
	 * Writes one row to the remote table, then one row per scenario to the user-defined AC table.
	 * Each scenario row is linked to its remote by RemoteName, not by the new row id. Each insert
	 * stands alone, with no transaction; a failed insert returns -1 and the loop carries on.
	 */
	public void saveRemoteToDB(Remote saveRemote) {
		int index_deviceId = saveRemote.DeviceID;
		int index_brandId = saveRemote.BrandID;

		System.out.println("========  [DEVLOG] Insert Start !! ========");

		DBHelper database = new DBHelper(this);
		SQLiteDatabase db = database.getWritableDatabase();

		long id1 = 0;
		ContentValues cv1 = new ContentValues();

		// insert into the remote table
		cv1.clear();
		cv1.put("RemoteName", saveRemote.Name);
		cv1.put("IsUserDefine", saveRemote.IsUserDefine);
		cv1.put("BoardMAC", saveRemote.BoardMAC);
		cv1.put("DeviceID", index_deviceId);
		cv1.put("BrandID", index_brandId);
		// CodeNum is always stored as 0, whatever the Remote holds.
		cv1.put("CodeNum", 0);
		id1 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);

		System.out.println("id1: " + id1);

		// insert each scenario into the user-defined AC table
		long id2 = 0;

		for (AirCondictionKey akey : saveRemote.ackeyList) {

			cv1.clear();
			cv1.put("RemoteName", saveRemote.Name);
			cv1.put("ModeName", akey.KeyName);
			cv1.put("stPower", akey.Power);
			// Mode and fan status are stored as their string form; temperature, power and swing go
			// in directly.
			cv1.put("stMode", String.valueOf(akey.ModeStatus));
			cv1.put("stTemp", akey.Temperature);
			cv1.put("stFan", String.valueOf(akey.FanStatus));
			cv1.put("stSwing", akey.Swing);
			cv1.put("IRdata", akey.IRData);
			id2 = db.insert(GlobalVariable.USERDEFINE_AC_TABLE, null, cv1);

			System.out.println("id2: " + id2);
		}
		db.close();
		DBOperator.GET_TABLE_ALL(this, GlobalVariable.REMOTE_TABLE);
		DBOperator.GET_TABLE_ALL(this, GlobalVariable.USERDEFINE_AC_TABLE);
	}
	
	/**
	 * Offers to save before leaving the list screen; Exit finishes without saving, and Yes needs a
	 * network check to pass before the name dialog opens.
	 */
	@Override
	public void onBackPressed() {

		// With no scenarios, or inside the wizard, nothing is asked and Back behaves as usual.
		if (m_pArrayListScenario.size() > 0 && getFragmentManager().getBackStackEntryCount() == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.save_remote);
			builder.setMessage(R.string.save_remote_msg);

			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (fp.isconnected(getApplicationContext())) {
								openSaveRemoteDialog();
							} else {
								// When offline, clearing mShowing leaves the prompt on screen so
								// the user can retry or cancel.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}

							}

						}
					});

			builder.setNegativeButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SelectAddUserDefineACActivity.this.finish();
						}
					});

			builder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								Field field = dialog.getClass()
										.getSuperclass()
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

		} else
			super.onBackPressed();
	}

	/**
	 * The save item is added only when no remote was passed in; returning true shows the menu
	 * either way.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (currentRemote == null)
			getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up button finishes right away with no save prompt, unlike Back.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		// With no scenarios, every other menu item shows the toast and returns true.
		if (fragment_ac_userdefine.mArrayScenarioList != null
				&& fragment_ac_userdefine.mArrayScenarioList.size() != 0) {

			switch (item.getItemId()) {

			case R.id.menu_save:

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.save_remote);
				builder.setMessage(R.string.save_remote_msg);

				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (fp.isconnected(getApplicationContext())) {
									openSaveRemoteDialog();

								} else {
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}

								}

							}
						});

				builder.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SelectAddUserDefineACActivity.this.finish();
							}
						});

				builder.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								try {
									Field field = dialog.getClass()
											.getSuperclass()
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

				return true;
			default:
				// Items this activity does not handle return false so the system can handle them.
				return false;

			}

		}

		else {
			Toast toast1 = Toast.makeText(this,
					R.string.cannot_sv_empty_scenario, Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
			return true;
		}
	}
	
	/**
	 * Reacts to MQTT connection changes on the UI thread and logs the newest history line of the
	 * connection captured in onCreate.
	 */
	public class ChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent event) {

			runOnUiThread(new Runnable() {
				public void run() {

					// The event source is cast to Connection, so only Connection objects may fire
					// this listener.
					if (((Connection) event.getSource()).handle() != null) {

						Spanned[] testSpanned = currentClientStatus.history();
						Log.d("AddUserDefineAC_callback",
								testSpanned[testSpanned.length - 1].toString()
										+ " FromMAC: " + FromMAC);
						String test = testSpanned[testSpanned.length - 1]
								.toString();

						if (test.contains(FromMAC)) {

						}

					}
				}
			});

		}
	}

	/**
	 * Undoes everything onResume set up; unregisterReceiver throws if the receiver was not
	 * registered, so the two methods must stay paired.
	 */
	@Override
	public void onPause() {
		final Map<String, Connection> connections = Connections.getInstance(
				SelectAddUserDefineACActivity.this).getConnections();
		Log.d("irext", "onDestroy unregister " + connections.values());
		unregisterReceiver(checkMQTTconnection);
		for (Connection connection : connections.values()) {
			connection.removeChangeListener(changeListener);
			// Each connection is detached inside its own try, so one failure does not stop the
			// others from being cleaned up.
			try {
				connection.getClient().setCallback(null);
				connection.getClient().unregisterResources();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	/**
	 * Registers the MQTT status receiver and, for every known connection, the change listener, the
	 * client's resources and a new callback handler.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("ClientConnections", "onResume");
		registerReceiver(checkMQTTconnection, intentFilter);

		Map<String, Connection> connections = Connections.getInstance(
				SelectAddUserDefineACActivity.this).getConnections();
		for (Connection connection : connections.values()) {
			Log.d("onResume", connection.getClient().toString() + "");
			try {
				connection.registerChangeListener(changeListener);
				connection.getClient().registerResources(this);
				// The handler is keyed by the server URI joined with the client id.
				connection.getClient().setCallback(
						new MqttCallbackHandler(
								SelectAddUserDefineACActivity.this, connection
										.getClient().getServerURI()
										+ connection.getClient().getClientId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only a result with data is handled; the result code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {

			switch (requestCode) {

			case GlobalVariable.REQUESTCODE_KeyModifyActivity:

				// The extra is cast to a String map without a check, so KeyModifyActivity must put
				// a HashMap<String, String> under "learningMap".
				learningMap = (HashMap<String, String>) data
						.getSerializableExtra("learningMap");
				// Moves the wizard on by calling the fragment's step-5 listener directly with a
				// null view, so that listener must not use its view argument.
				fragment_ac_userdefine_learning.transToStep5.onClick(null);
				break;

			default:
				break;

			}

		}

	}

}
