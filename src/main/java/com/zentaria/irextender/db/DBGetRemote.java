/*
 * Reads remotes and their key maps from the local SQLite database that DBHelper defines, turning
 * rows into maps or Remote objects. The top-level readers each open a readable handle into the
 * shared field db, query through it and close it. GET_USERDEFINE_*, GET_DB_*, GET_DEVICE,
 * GET_BRAND and GET_KEY use that field without opening it, so they work only while a caller such
 * as get_REMOTE holds it open. get_REMOTE picks one of four key tables from the user-define and
 * device-ID columns. get_MODIFIED_KEYMAP overlays per-remote edited IR data onto an already loaded
 * AV key list.
 */
package com.zentaria.irextender.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.fragment.Fragment_Device_RemoteUI;

import java.util.ArrayList;
import java.util.HashMap;

public class DBGetRemote {

	/**
	 * Shared handle: each top-level reader assigns it, and the helper queries below reuse it,
	 * assuming it is still open.
	 */
	private SQLiteDatabase db;
	private DBHelper database;
	private Activity mActivity;

	/**
	 * Rows are read by these local column names but written into result maps under
	 * GlobalVariable's keys. REMOTE_LOGO is only an output map key, not a column.
	 */
	String REMOTE_ID = "RemoteID";
	String REMOTE_NAME = "RemoteName";
	String REMOTE_LOGO = "RemoteLogo";

	public DBGetRemote(Activity activity) {
		mActivity = activity;
		database = new DBHelper(mActivity);
	}

	/**
	 * Returns one map per row of the remote table, in cursor order, holding id, name and board
	 * MAC. When the device ID is in the logo map, it also holds the logo resource id as a decimal
	 * string; rows without a logo simply lack that key. If either handle is null, the empty list
	 * comes back.
	 */
	public ArrayList<HashMap<String, String>> get_REMOTE_TABLE() {

		ArrayList<HashMap<String, String>> remotesList = new ArrayList<HashMap<String, String>>();

		db = database.getReadableDatabase();

		if (database != null && db != null) {

			HashMap<String, Integer> ImageList = GlobalVariable.getDeviceLogoMap();

			Cursor cursor = db.query(GlobalVariable.REMOTE_TABLE, null, null,
					null, null, null, null, null);
			// The loop reads getCount rows starting at the first, so moveToFirst must precede the
			// first read. On an empty table the body never runs.
			cursor.moveToFirst();
			System.out.println("YUCK  REMOTE_TABLE rows: " + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor
						.getColumnIndex(REMOTE_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(REMOTE_NAME));
				String deviceid = cursor.getString(cursor
						.getColumnIndex(GlobalVariable.DEVICE_ID));
				String boardmac = cursor.getString(cursor
						.getColumnIndex(GlobalVariable.BOARD_MAC));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put(GlobalVariable.REMOTE_ID, id);
				map.put(GlobalVariable.REMOTE_NAME, name);
				// The logo map is keyed by the device ID string exactly as read, so the text must
				// match, not just the numeric value.
				if(ImageList.containsKey(deviceid)){
					map.put(REMOTE_LOGO, Integer.toString(ImageList.get(deviceid)));
				}
				
				map.put(GlobalVariable.BOARD_MAC, boardmac);

				remotesList.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			System.out.println("YUCK selectlocal get_REMOTE_TABLE :  " + remotesList.toString());
		}

		return remotesList;
	}

	/**
	 * Same row-to-map conversion as the overload above, limited to rows whose BoardMAC equals the
	 * argument, which is bound as a parameter. String.valueOf turns a null argument into the text
	 * "null", which then matches only rows storing that literal text.
	 */
	public ArrayList<HashMap<String, String>> get_REMOTE_TABLE(String index_irextenderName) {

		ArrayList<HashMap<String, String>> remotesList = new ArrayList<HashMap<String, String>>();

		db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ GlobalVariable.REMOTE_TABLE + " WHERE BoardMAC = ?",
				new String[] { String.valueOf(index_irextenderName) });

		cursor.moveToFirst();
		
		HashMap<String, Integer> ImageList = GlobalVariable.getDeviceLogoMap();

		for (int i = 0; i < cursor.getCount(); i++) {
			String id = cursor.getString(cursor
					.getColumnIndex(REMOTE_ID));
			String name = cursor.getString(cursor
					.getColumnIndex(REMOTE_NAME));
			String deviceid = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.DEVICE_ID));
			String boardmac = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.BOARD_MAC));

			HashMap<String, String> map = new HashMap<String, String>();
			map.put(GlobalVariable.REMOTE_ID, id);
			map.put(GlobalVariable.REMOTE_NAME, name);
			if(ImageList.containsKey(deviceid)){
				map.put(REMOTE_LOGO, Integer.toString(ImageList.get(deviceid)));
			}
			
			map.put(GlobalVariable.BOARD_MAC, boardmac);

			remotesList.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return remotesList;
	}

	/**
	 * For each modified row stored under the remote's name, this replaces IRData on every key in
	 * avkeyList with that KeyID. If no key matches, it appends a new RemoteKey carrying the ID and
	 * data. It mutates and returns the same Remote it was given, so anyone holding originRemote
	 * sees the changes.
	 */
	public Remote get_MODIFIED_KEYMAP(Remote originRemote) {

		db = database.getReadableDatabase();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + GlobalVariable.MODIFY_IRdata_TABLE
						+ " WHERE RemoteName = ?",
				new String[] { String.valueOf(originRemote.Name) });

		cursor.moveToFirst();

		for (int j = 0; j < cursor.getCount(); j++) {
			String mkey_id = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.KEY_ID));
			Log.e("mkey_id", mkey_id);

			String mirdata = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.IRDATA));
			Log.e("mirdata", mirdata);

			RemoteKey compare = null;

			// Every match is updated, not just the first, so duplicate KeyIDs in the list all get
			// the new data.
			for (int i = 0; i < originRemote.avkeyList.size(); i++) {
				RemoteKey originalkey = originRemote.avkeyList.get(i);
				if (originalkey.KeyID.equals(mkey_id)) {
					compare = originalkey;
					System.out.println("YUCK equal mkey_id: " + mkey_id);
					System.out.println("YUCK equal mirdata: " + mirdata);
					originalkey.IRData = mirdata;
					System.out.println("YUCK MODIFY Keymap : " + originalkey);
				}
			}

			// Only IDs absent from the loaded list are appended. The key name is filled from the
			// fragment's ID-to-name mapping when the ID is present there. Integer.valueOf throws
			// NumberFormatException if the stored KeyID text is not numeric.
			if (compare == null) {
				compare = new RemoteKey();
				compare.KeyID = mkey_id;
				compare.IRData = mirdata;

				//set KeyName
				if( Fragment_Device_RemoteUI.getKeyIDNameMapping().containsKey(Integer.valueOf(mkey_id)) )
				{
					compare.KeyName = Fragment_Device_RemoteUI.getKeyIDNameMapping().get(Integer.valueOf(mkey_id));
				}
				
				
				originRemote.avkeyList.add(compare);
			}

			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		return originRemote;
	}

	/**
	 * Builds a full Remote from the first remote-table row with this name. It reads that row,
	 * fills exactly one of ackeyList or avkeyList, copies the row's columns into the Remote, logs
	 * it and finally closes the handle.
	 */
	public Remote get_REMOTE(String index_remoteName) {

		System.out.println("============ YUCK REMOTE_TABLE Content =============");
		DBOperator.GET_TABLE_ALL(mActivity, GlobalVariable.REMOTE_TABLE);

		System.out.println("============ YUCK USERDEFINE_TABLE Content =============");
		DBOperator.GET_TABLE_ALL(mActivity, GlobalVariable.USERDEFINE_AV_TABLE);

		// The helper queries called below all run on this handle, so it stays open until the end
		// of the method.
		db = database.getReadableDatabase();

		Remote getremote = new Remote();

		// Remote
		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ GlobalVariable.REMOTE_TABLE + " WHERE RemoteName = ?",
				new String[] { String.valueOf(index_remoteName) });
		cursor.moveToFirst();

		String Remote_name = cursor.getString(cursor
				.getColumnIndex(GlobalVariable.REMOTE_NAME));
		String isDefine = cursor.getString(cursor
				.getColumnIndex(GlobalVariable.USER_DEFINE));
		String boardmac = cursor.getString(cursor
				.getColumnIndex(GlobalVariable.BOARD_MAC));
		int Device_id = cursor.getInt(cursor
				.getColumnIndex(GlobalVariable.DEVICE_ID));
		int Brand_id = cursor.getInt(cursor
				.getColumnIndex(GlobalVariable.BRAND_ID));
		int CodeNum = cursor.getInt(cursor
				.getColumnIndex(GlobalVariable.CODENUM));

		// Device
		String Device_name;
		// Brand
		String Brand_name;

		// Any user-define value other than "0" selects user-defined keys and placeholder device
		// and brand names. The device and brand tables are consulted only when the value is "0".
		if (!isDefine.equals("0")) {
			Device_name = "user device";
			Brand_name = "user brand";
			// The Integer from valueOf is unboxed against the int Device_id, so the comparison is
			// numeric.
			if (Device_id == Integer.valueOf(GlobalVariable.DEVICE_USER_AC)) {
				System.out.println("YUCK userdefine AC ");
				getremote.ackeyList = GET_USERDEFINE_AC_KEYMAP(index_remoteName);
			} else {
				System.out.println("YUCK userdefine AV ");
				getremote.avkeyList = GET_USERDEFINE_AV_KEYMAP(Remote_name);
			}
		} else {
			Device_name = GET_DEVICE(Device_id);
			Brand_name = GET_BRAND(Brand_id);

			// Built-in keys are found by the row's CodeNum rather than by name. For example, a row
			// with CodeNum 12 loads the IR rows whose CODENUM is 12.
			if (Device_id == Integer.valueOf(GlobalVariable.DEVICE_AIR)) {
				System.out.println("YUCK db AC ");
				getremote.ackeyList = GET_DB_AC_KEYMAP(CodeNum);
			} else {
				System.out.println("YUCK db AV ");
				getremote.avkeyList = GET_DB_AV_KEYMAP(CodeNum);
			}

		}

		getremote.Name = Remote_name;
		getremote.IsUserDefine = isDefine.equals("1") ? true : false;
		getremote.BoardMAC = boardmac;
		getremote.DeviceID = Device_id;
		getremote.BrandID = Brand_id;
		getremote.DeviceName = Device_name;
		getremote.BrandName = Brand_name;
		getremote.CodeNum = CodeNum;

		cursor.close();

		getremote.ShowRemote();
		getremote.ShowKeys();

		// Closing here ends the handle that every helper call above shared.
		db.close();

		return getremote;
	}

	/**
	 * Builds keys with only KeyName and IRData set from the hard-coded KeyName and IRdata columns;
	 * KeyID is left untouched. The caller must have db open.
	 */
	public ArrayList<RemoteKey> GET_USERDEFINE_AV_KEYMAP(String remote_name) {
		ArrayList<RemoteKey> keymap = new ArrayList<RemoteKey>();

		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ GlobalVariable.USERDEFINE_AV_TABLE + " WHERE RemoteName = ?",
				new String[] { String.valueOf(remote_name) });

		cursor.moveToFirst();
		System.out.println("YUCK IR_TABLE rows: " + cursor.getCount());
		for (int i = 0; i < cursor.getCount(); i++) {
			String key_name = cursor
					.getString(cursor.getColumnIndex("KeyName"));
			String irdata = cursor.getString(cursor.getColumnIndex("IRdata"));

			RemoteKey key = new RemoteKey();
			key.KeyName = key_name;
			key.IRData = irdata;

			keymap.add(key);

			cursor.moveToNext();
		}

		cursor.close();

		return keymap;
	}

	/**
	 * Converts each row to an AirCondictionKey. Mode and fan text must be exact AIRMODE/AIRFAN
	 * constant names, and temperature text is parsed as an integer. Power and swing are true only
	 * for the text "1". For example, COOL, LOW, "26", "1", "0" gives mode COOL, fan LOW, 26
	 * degrees, power on, swing off.
	 */
	public ArrayList<AirCondictionKey> GET_USERDEFINE_AC_KEYMAP(
			String index_remoteName) {

		ArrayList<AirCondictionKey> aclist = new ArrayList<AirCondictionKey>();

		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ GlobalVariable.USERDEFINE_AC_TABLE + " WHERE RemoteName = ?",
				new String[] { String.valueOf(index_remoteName) });

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			AirCondictionKey ackey = new AirCondictionKey();

			ackey.KeyName = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.AC_ModeName));
			// A null column becomes "null" through String.valueOf, and Enum.valueOf then throws
			// IllegalArgumentException. Lowercase text such as "cool" throws too.
			ackey.ModeStatus = AirCondictionKey.AIRMODE.valueOf(String.valueOf(cursor
					.getString(cursor
							.getColumnIndex(GlobalVariable.MODE_AC))));
			ackey.FanStatus = AirCondictionKey.AIRFAN.valueOf(String.valueOf(cursor
					.getString(cursor.getColumnIndex(GlobalVariable.FAN_AC))));
			ackey.Temperature = Integer.valueOf(cursor.getString(cursor
					.getColumnIndex(GlobalVariable.TEMP_AC)));
			ackey.Power = Boolean.valueOf(cursor.getString(
					cursor.getColumnIndex(GlobalVariable.POWER_AC)).equals("1") ? true
					: false);
			ackey.Swing = Boolean.valueOf(cursor.getString(
					cursor.getColumnIndex(GlobalVariable.SWING_AC)).equals("1") ? true
					: false);
			ackey.IRData = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.IRDATA));

			aclist.add(ackey);

			cursor.moveToNext();
		}

		System.out.println("YUCK get userdefined ackeylist : " + aclist);

		cursor.close();

		return aclist;
	}

	/**
	 * Loads built-in keys for one code set. Each KeyID is resolved to a name by GET_KEY, which
	 * costs one extra query per key. The ID is stored back as decimal text, the form
	 * get_MODIFIED_KEYMAP compares against.
	 */
	public ArrayList<RemoteKey> GET_DB_AV_KEYMAP(int codenum) {
		ArrayList<RemoteKey> keymap = new ArrayList<RemoteKey>();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + GlobalVariable.IR_TABLE + " WHERE CODENUM = "
						+ codenum, null);

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			int key_id = cursor.getInt(cursor
					.getColumnIndex(GlobalVariable.KEY_ID));
			String key_name = GET_KEY(key_id);
			String irdata = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.IRDATA));

			RemoteKey key = new RemoteKey();
			key.KeyName = key_name;
			key.KeyID = String.valueOf(key_id);
			key.IRData = irdata;

			keymap.add(key);

			cursor.moveToNext();
		}

		cursor.close();

		return keymap;
	}

	/**
	 * Same row conversion as GET_USERDEFINE_AC_KEYMAP, but read from the built-in AC table by code
	 * number. Neither KeyName nor KeyID is set here.
	 */
	public ArrayList<AirCondictionKey> GET_DB_AC_KEYMAP(int index_codeNum) {

		ArrayList<AirCondictionKey> aclist = new ArrayList<AirCondictionKey>();

		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ GlobalVariable.IR_AC_TABLE + " WHERE CODENUM = "
				+ index_codeNum, null);

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			AirCondictionKey ackey = new AirCondictionKey();
			ackey.ModeStatus = AirCondictionKey.AIRMODE.valueOf(String.valueOf(cursor
					.getString(cursor
							.getColumnIndex(GlobalVariable.MODE_AC))));
			ackey.FanStatus = AirCondictionKey.AIRFAN.valueOf(String.valueOf(cursor
					.getString(cursor.getColumnIndex(GlobalVariable.FAN_AC))));
			ackey.Temperature = Integer.valueOf(cursor.getString(cursor
					.getColumnIndex(GlobalVariable.TEMP_AC)));
			ackey.Power = Boolean.valueOf(cursor.getString(
					cursor.getColumnIndex(GlobalVariable.POWER_AC)).equals("1") ? true
					: false);
			ackey.Swing = Boolean.valueOf(cursor.getString(
					cursor.getColumnIndex(GlobalVariable.SWING_AC)).equals("1") ? true
					: false);
			ackey.IRData = cursor.getString(cursor
					.getColumnIndex(GlobalVariable.IRDATA));

			aclist.add(ackey);

			cursor.moveToNext();
		}

		System.out.println("YUCK get DB ackeylist : " + aclist);

		cursor.close();

		return aclist;
	}

	/**
	 * Looks up a device name on the shared handle. If several rows share the ID, only the first
	 * one counts.
	 */
	public String GET_DEVICE(int deviceid) {

		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + GlobalVariable.DEVICE_TABLE + " WHERE DeviceID = "
						+ deviceid, null);

		cursor.moveToFirst();
		String device_name = cursor.getString(cursor
				.getColumnIndex(GlobalVariable.DEVICE_NAME));

		cursor.close();

		return device_name;
	}

	/**
	 * Same pattern as GET_DEVICE, applied to the brand table.
	 */
	public String GET_BRAND(int brandid) {

		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + GlobalVariable.BRAND_TABLE + " WHERE BrandID = "
						+ brandid, null);
		cursor.moveToFirst();
		String brand_name = cursor.getString(cursor
				.getColumnIndex(GlobalVariable.BRAND_NAME));

		cursor.close();

		return brand_name;
	}

	/**
	 * Same pattern, reading the hard-coded KeyName column of the key table. It is called once for
	 * each IR row in GET_DB_AV_KEYMAP.
	 */
	public String GET_KEY(int keyid) {

		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + GlobalVariable.KEY_TABLE + " WHERE KeyID = "
						+ keyid, null);

		cursor.moveToFirst();
		String key_name = cursor.getString(cursor
				.getColumnIndex("KeyName"));

		cursor.close();

		return key_name;
	}

}
