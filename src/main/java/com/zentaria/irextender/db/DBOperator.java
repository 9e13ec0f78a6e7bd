/*
 * Static helpers run single-table SQLite queries, deletes and updates through DBHelper, and print
 * their results to standard output. Each helper opens its own database handle and closes it before
 * returning. The generic calls take table and column names as text and join them into the SQL,
 * while the compared value is passed as a bound argument. SET_TABLE_DELETE_REMOTE builds a
 * cascading removal from these pieces, using QUERY_TABLE_NUM as a reference count so device,
 * brand, code set and IR rows go only when no other remote still points at them.
 * SET_TABLE_DELETE_IREXTENDER runs that cascade for each remote of one board, and the rename
 * routine rewrites the remote name across the name-keyed tables.
 */
package com.zentaria.irextender.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentaria.irextender.GlobalVariable;

public class DBOperator
{
	/********************************************************
	 * @Function 查詢DB中所有資料
	 * @Param 參數TABLE: 欲查詢的Table名稱
	 ********************************************************/
	public static void GET_TABLE_ALL( Context parent_context, String TABLE)
	{
		System.out.println("============== YUCK GET "+TABLE+" START!! ==============");
		
		DBHelper db_helper = new DBHelper(parent_context);
		SQLiteDatabase db = db_helper.getWritableDatabase();
		
		// Passing null for every clause selects all rows and columns; on an empty table getCount
		// is zero, so the loop below never reads the cursor.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, null, null);
		cursor.moveToFirst();
		
		for(int i=0; i<cursor.getCount(); i++)
		{
			for(int j=0; j<cursor.getColumnCount(); j++)
			{
				String colume = cursor.getColumnName(j);
				// getString returns a text form of each column, or null for an SQL NULL, so
				// numeric columns print as their digits.
				String value = cursor.getString(j);
				
				System.out.println("Colume : " + colume + "  Value : " + value);
			}
			System.out.println("\n");
			cursor.moveToNext();
		}
		
		System.out.println("============== YUCK GET "+TABLE+" END!! ==============");
		cursor.close();
		db.close();
	}


	/********************************************************
	 * @Function 刪除DB中符合條件的資料
	 * @Param 參數TABLE_NAME: 欲刪除資料的Table名稱
	 ********************************************************/
	public static void SET_TABLE_DELETE( Context parent_context, String TABLE_NAME, String Colume, String Parameter)
	{
		DBHelper db_helper = new DBHelper(parent_context);
		SQLiteDatabase db = db_helper.getWritableDatabase();

		// The value is bound, not spliced in. String.valueOf turns a null Parameter into the text
		// "null", so a null matches rows holding that word rather than SQL NULL. The returned
		// count is only logged, so a caller cannot tell whether anything was removed.
		long result_del = db.delete(TABLE_NAME, Colume + " = ?", new String[] { String.valueOf(Parameter) });
		System.out.println("YUCK SET_TABLE_DELETE result: " + result_del);
		
		db.close();
	}


	/********************************************************
	 * @Function 查詢DB中符合條件的資料筆數
	 * @Param 參數TABLE_NAME: 欲查詢的Table名稱
	 ********************************************************/
	public static int QUERY_TABLE_NUM(Context parent_context, String TABLE_NAME, String Colume, String Parameter)
	{
		DBHelper QueryHelper = new DBHelper(parent_context);
		SQLiteDatabase db = QueryHelper.getReadableDatabase();
		
		// The count comes from fetching every matching row and reading getCount.
		// SET_TABLE_DELETE_REMOTE treats a count of 1 as "only the remote being deleted uses this
		// value".
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + Colume + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(Parameter) });
		int result = cursor.getCount();
		
		System.out.println("YUCK QUERY_TABLE result: " + result);
		cursor.close();
		
		db.close();

		return result;
	}


	/********************************************************
	 * @Function 查詢DB中符合條件的欄位值
	 * @Param 參數TABLE_NAME: 欲查詢的Table名稱
	 ********************************************************/
	public static String QUERY_TABLE_STRINGVALUE( Context parent_context, String TABLE_NAME, String VALUE, String Colume, String Parameter)
	{
		DBHelper QueryHelper = new DBHelper(parent_context);
		SQLiteDatabase db = QueryHelper.getReadableDatabase();
		
		// "NULL" is the text returned when no row matches. When a row matches but its column holds
		// SQL NULL, getString gives a Java null instead, so callers can see two different empty
		// results.
		String result = "NULL";
		String sql = "SELECT "+VALUE+" FROM " + TABLE_NAME + " WHERE " + Colume + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(Parameter) });
		
		if (!cursor.moveToFirst())
		{
			System.out.println("No such result");
		}
		else
		{
			// Only the first matching row is read; any further matches are ignored.
			result = cursor.getString(cursor.getColumnIndex(VALUE));
			System.out.println("YUCK QUERY_TABLE result: " + result);
		}
		
		cursor.close();
		db.close();
		return result;
	}
	

	/********************************************************
	 * @Function 刪除一台遙控器資料
	 * @Param 參數remotename: 欲刪除的遙控器名稱
	 ********************************************************/
	public static void SET_TABLE_DELETE_REMOTE( Context parent_context, String remotename)
	{
		String tmp_deviceid = "";
		String tmp_brandid = "";
		String tmp_codenum = "";
		String tmp_isdefine = "";
		DBHelper db_helper = new DBHelper(parent_context);
		SQLiteDatabase db = db_helper.getWritableDatabase();

		// 查詢該台遙控器資訊
		String sql = "SELECT * FROM " + GlobalVariable.REMOTE_TABLE + " WHERE " + GlobalVariable.REMOTE_NAME + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(remotename) });
		System.out.println("YUCK REMOTE_TABLE rows: " + cursor.getCount());
		
		// Only the first row with this name is used. If no such row exists, nothing at all is
		// deleted, including the MODIFY_IRdata and schedule rows for that name.
		if (!cursor.moveToFirst())
		{
			System.out.println("YUCK NO SUCH REMOTE: " + remotename);
		}
		else
		{
			// 先分辨是否為自訂遙控器
			tmp_isdefine = cursor.getString(cursor.getColumnIndex(GlobalVariable.USER_DEFINE));
            // 若為原始的遙控器,需判斷該IR data是否仍有被其他遙控器使用到,若有則不將該IR data刪除
			tmp_deviceid = cursor.getString(cursor.getColumnIndex(GlobalVariable.DEVICE_ID));
			tmp_brandid = cursor.getString(cursor.getColumnIndex(GlobalVariable.BRAND_ID));
			tmp_codenum = cursor.getString(cursor.getColumnIndex(GlobalVariable.CODENUM));
			System.out.println("YUCK Device_id : " + tmp_deviceid);
			System.out.println("YUCK Brand_id : " + tmp_brandid);
			System.out.println("YUCK CodeNum : " + tmp_codenum);
			
			// Every needed column is copied into local strings before any delete runs, so the
			// later calls, which open their own connections and change the tables, do not depend
			// on this cursor. A USER_DEFINE value other than the text "1" takes the official
			// branch.
			if(tmp_isdefine.equals("1"))     //user define
			{
				// User-defined remotes have their key rows removed by name with no sharing check;
				// any device id other than DEVICE_USER_AC is treated as AV.
				if(tmp_deviceid.equals(GlobalVariable.DEVICE_USER_AC))       						//air condiction
				{
					System.out.println("YUCK DELETE USERDEFINE_AC_TABLE ! ");
					SET_TABLE_DELETE(parent_context, GlobalVariable.USERDEFINE_AC_TABLE, GlobalVariable.REMOTE_NAME, remotename);
				}
				else                         //av device
				{
					System.out.println("YUCK DELETE USERDEFINE_AV_TABLE ! ");
					SET_TABLE_DELETE(parent_context, GlobalVariable.USERDEFINE_AV_TABLE, GlobalVariable.REMOTE_NAME, remotename);
				}
			}
			else   	// official
			{
	            // 查詢REMOTE中有無其他 device 相同的遙控器
				if(QUERY_TABLE_NUM(parent_context, GlobalVariable.REMOTE_TABLE, GlobalVariable.DEVICE_ID, tmp_deviceid) == 1)
				{
					// The remote's own REMOTE row is still present here, so a count of 1 means no
					// other remote uses this device id. Example: two remotes with device id 3 give
					// a count of 2, and the DEVICE row stays; deleting the second one later gives
					// 1 and removes it. This is why the REMOTE row is deleted only after all three
					// counts: deleting it first would turn the unshared case into 0 and the shared
					// case into 1.
					SET_TABLE_DELETE(parent_context, GlobalVariable.DEVICE_TABLE, GlobalVariable.DEVICE_ID, tmp_deviceid);
					System.out.println("YUCK DELETE DEVICE_TABLE ! ");
				}

                // 查詢REMOTE中有無其他 brand 相同的遙控器
				if(QUERY_TABLE_NUM(parent_context, GlobalVariable.REMOTE_TABLE, GlobalVariable.BRAND_ID, tmp_brandid) == 1)
				{
					SET_TABLE_DELETE(parent_context, GlobalVariable.BRAND_TABLE, GlobalVariable.BRAND_ID, tmp_brandid);
					System.out.println("YUCK DELETE BRAND_TABLE ! ");
				}
		
				// 查詢REMOTE中有無其他 codenum 相同的遙控器
				if(QUERY_TABLE_NUM(parent_context, GlobalVariable.REMOTE_TABLE, GlobalVariable.CODENUM, tmp_codenum) == 1)
				{
					// The code set and its IR rows are dropped together, keyed by CODENUM.
					// DEVICE_AIR selects the AC IR table, and every other device id selects the
					// general IR table.
					SET_TABLE_DELETE(parent_context, GlobalVariable.CODESET_TABLE, GlobalVariable.CODENUM, tmp_codenum);
					System.out.println("YUCK DELETE CODESET_TABLE ! ");
					
					if(tmp_deviceid.equals(GlobalVariable.DEVICE_AIR))  // air condiction
					{
						SET_TABLE_DELETE(parent_context, GlobalVariable.IR_AC_TABLE, GlobalVariable.CODENUM, tmp_codenum);
						System.out.println("YUCK DELETE IR_AC_TABLE ! ");
					}
					else  // ir device
					{
						SET_TABLE_DELETE(parent_context, GlobalVariable.IR_TABLE, GlobalVariable.CODENUM, tmp_codenum);
						System.out.println("YUCK DELETE IR_TABLE ! ");
					}
				}
			}
		
			// 最後將自己本身遙控器從REMOTE刪除
			SET_TABLE_DELETE(parent_context, GlobalVariable.REMOTE_TABLE, GlobalVariable.REMOTE_NAME, remotename);
			System.out.println("YUCK DELETE REMOTE_TABLE ! ");
			
			// 刪除MODIFY_IRdata內的按鍵
			SET_TABLE_DELETE(parent_context, GlobalVariable.MODIFY_IRdata_TABLE, GlobalVariable.REMOTE_NAME, remotename);
			System.out.println("YUCK DELETE MODIFY_IRdata_TABLE ! ");
			
			// 刪除schedule內的按鍵
			SET_TABLE_DELETE(parent_context, GlobalVariable.SCHEDULE_TABLE, GlobalVariable.REMOTE_NAME, remotename);
			System.out.println("YUCK DELETE SCHEDULE_TABLE ! ");
		}
		
		cursor.close();
		
		db.close();
	}


	/********************************************************
	 * @Function 刪除一台iREXTENDER位服裡的所有遙控器資料
	 * @Param 參數BoardMAC
	 ********************************************************/
	public static void SET_TABLE_DELETE_IREXTENDER( Context parent_context, String BoardMAC)
	{
		DBHelper db_helper = new DBHelper(parent_context);
		SQLiteDatabase db = db_helper.getWritableDatabase();
		
		// 查詢欲刪除的使用者於該IREXTENDER上擁有的遙控器
		String sql = "SELECT RemoteName FROM " + GlobalVariable.REMOTE_TABLE + " WHERE " + GlobalVariable.BOARD_MAC + " = ?";
		// Each row's name goes to SET_TABLE_DELETE_REMOTE, which also deletes that remote's REMOTE
		// row. The loop bound is the row count of this cursor, and a MAC with no remotes gives
		// zero rows and deletes nothing.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(BoardMAC) });
		cursor.moveToFirst();
		
		System.out.println("YUCK SET_TABLE_DELETE_IREXTENDER rows: " + cursor.getCount());
		for(int i=0; i<cursor.getCount(); i++)
		{
			String tmp_remotename = cursor.getString(cursor.getColumnIndex(GlobalVariable.REMOTE_NAME));
			SET_TABLE_DELETE_REMOTE(parent_context, tmp_remotename);
			System.out.println("YUCK delete remoteName: "+ tmp_remotename);
			cursor.moveToNext();
		}
		
		cursor.close();
		db.close();
	}


	/********************************************************
	 * @Function 更新DB的資料
	 * @Param 參數:
	 *       (1) table:更新目標table
	 *       (2) Column:更新目標栏位
	 *       (3) newValue:要改的新資料
	 *       (4) whereColume:搜尋資料的指定栏位
	 *       (5) whereValue:指定栏位的搜尋目標
	 ********************************************************/
	public static void UPDATE_TABLE(Context parent_context, String table, String Column, String newValue, String whereColume, String whereValue)
	{
		DBHelper db_helper = new DBHelper(parent_context);
		SQLiteDatabase db = db_helper.getWritableDatabase();
		
		ContentValues   cv = new ContentValues();
		cv.clear();
		cv.put(Column, newValue);
		
		// Every row whose whereColume equals whereValue gets the one column set to newValue; a
		// whereValue that matches nothing changes no rows and only logs 0.
		long result_update = db.update(table, cv, whereColume + " = ?", new String[] { String.valueOf(whereValue) });
		System.out.println("YUCK UPDATE "+ table + " TABLE result: " + result_update);
		db.close();
	}


	/********************************************************
	 * @Function 將特定的遙控器更換名字
	 * @Param 參數:
	 *       (1) oldName:原本的遙控器名字
	 *       (2) newName:新的遙控器名字
	 ********************************************************/
	public static void UPDATE_TABLE_RENAME_REMOTE(Context parent_context, String oldName, String newName)
	{
		// Each table is updated through its own UPDATE_TABLE call and connection, with no shared
		// transaction, so an exception partway leaves the earlier tables already on newName.
		// Tables keyed by CODENUM or ids, such as CODESET and the IR tables, hold no remote name
		// and are not touched.
		UPDATE_TABLE(parent_context, GlobalVariable.REMOTE_TABLE, GlobalVariable.REMOTE_NAME, newName, GlobalVariable.REMOTE_NAME, oldName);
		UPDATE_TABLE(parent_context, GlobalVariable.MODIFY_IRdata_TABLE, GlobalVariable.REMOTE_NAME, newName, GlobalVariable.REMOTE_NAME, oldName);
		UPDATE_TABLE(parent_context, GlobalVariable.USERDEFINE_AV_TABLE, GlobalVariable.REMOTE_NAME, newName, GlobalVariable.REMOTE_NAME, oldName);
		UPDATE_TABLE(parent_context, GlobalVariable.USERDEFINE_AC_TABLE, GlobalVariable.REMOTE_NAME, newName, GlobalVariable.REMOTE_NAME, oldName);
		UPDATE_TABLE(parent_context, GlobalVariable.SCHEDULE_TABLE, GlobalVariable.REMOTE_NAME, newName, GlobalVariable.REMOTE_NAME, oldName);
	}
}
