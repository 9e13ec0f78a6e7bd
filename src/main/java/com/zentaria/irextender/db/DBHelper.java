/*
 * Creates and versions the app's SQLite database. onCreate builds twelve tables covering remotes,
 * devices, brands, code sets, AV and AC keys, AV and AC IR data, per-remote edits, user-defined AV
 * and AC keys, and schedules. onUpgrade drops the same twelve and calls onCreate again, so any
 * version change discards stored data. Table names come partly from constants here and partly from
 * GlobalVariable. GET_TABLE prints every row of a named table to stdout.
 */
package com.zentaria.irextender.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentaria.irextender.GlobalVariable;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zentariaRM2.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * empties every table.
     */
    private static final int DATABASE_VERSION = 5;

    // List Table
    public static final String REMOTE_TABLE = "fox_user_remote";
    public static final String DEVICE_TABLE = "fox_user_device";
    public static final String BRAND_TABLE = "fox_user_brand";
    public static final String CODESET_TABLE = "fox_user_codeset";
    public static final String IR_TABLE = "fox_user_irdata";
    public static final String KEY_TABLE = "fox_user_key";
    public static final String MODIFY_IRdata_TABLE = "fox_user_modify";

    // Schedule table
    public static String SCHEDULE_TABLE = "fox_user_schedule";

    // irextender table
    public static final String IREXTENDER_TABLE = "fox_user_irextender";

    public static final String TEST = "user";

    /**
     * RemoteID autoincrements. The modify and user-defined tables refer to a remote by RemoteName
     * rather than RemoteID.
     */
    public final String CREATE_REMOTE_TABLE = "CREATE TABLE "
            + REMOTE_TABLE
            + " (RemoteID INTEGER primary key autoincrement, RemoteName TEXT, IsUserDefine BOOL, BoardMAC TEXT, DeviceID INT, BrandID INT, CodeNum INT )";

    public final String CREATE_DEVICE_TABLE = "CREATE TABLE " + DEVICE_TABLE
            + " (DeviceID INT, DeviceName TEXT )";

    public final String CREATE_BRAND_TABLE = "CREATE TABLE " + BRAND_TABLE
            + " (BrandID INT, BrandName TEXT )";

    public final String CREATE_CODESET_TABLE = "CREATE TABLE " + CODESET_TABLE
            + " (DeviceID INT, BrandID INT, CodeNum INT )";

    public final String CREATE_KEY_TABLE = "CREATE TABLE " + KEY_TABLE
            + " (KeyID INT, KeyName TEXT )";

    public final String CREATE_KEY_AC_TABLE = "CREATE TABLE "+ GlobalVariable.KEY_AC_TABLE
            + " (KeyID INT, KeyName TEXT )";

    /**
     * Built-in AV codes: rows are grouped by CodeNum, and each row ties a KeyID to its IR data.
     */
    public final String CREATE_IRdata_TABLE = "CREATE TABLE " + IR_TABLE
            + " (CodeNum INT, KeyID INT, IRdataID INT, IRdata TEXT )";

    /**
     * Built-in AC codes: each row pairs one full unit state with its IR data. DBGetRemote parses
     * the mode and fan text as enum constant names and the power and swing values as "1" for true.
     */
    public final String CREATE_IRdata_AC_TABLE = "CREATE TABLE " + GlobalVariable.IR_AC_TABLE
            + " (CodeNum INT, KeyID INT, stPower INT, stMode TEXT, stTemp INT, stFan TEXT, stSwing INT, IRdata TEXT )";

    /**
     * Per-remote overrides keyed by RemoteName and KeyID, which get_MODIFIED_KEYMAP applies over
     * the built-in key list.
     */
    public final String CREATE_MODIFY_IRdata_TABLE = "CREATE TABLE "
            + MODIFY_IRdata_TABLE
            + " (RemoteName TEXT, KeyID INT, IRdataID INT, IRdata TEXT )";

    public final String CREATE_USERDEFINE_AV_TABLE = "CREATE TABLE "
            + GlobalVariable.USERDEFINE_AV_TABLE + " (RemoteName TEXT, KeyName TEXT, IRdata TEXT )";

    public final String CREATE_USERDEFINE_AC_TABLE = "CREATE TABLE "
            + GlobalVariable.USERDEFINE_AC_TABLE + " (RemoteName TEXT, ModeName TEXT, stPower BOOL, stMode TEXT, stTemp INT, stFan TEXT, stSwing BOOL, IRdata TEXT )";


    /**
     * Each row is one scheduled send: the target board and remote, the key and its IR data, the
     * time as text, and a repeat flag with one flag per weekday.
     */
    public final String CREATE_SCHEDULE_TABLE = "CREATE TABLE "
            + SCHEDULE_TABLE
            + " (AlarmID INTEGER primary key autoincrement, ScheduleName TEXT, BoardMAC TEXT, RemoteName TEXT, KeyName TEXT, IRdata TEXT, Hour TEXT, Minute TEXT, Repeat BOOL, SUN BOOL, MON BOOL, TUE BOOL, WED BOOL, THU BOOL, FRI BOOL, SAT BOOL )";



    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
  
    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
    	// All twelve statements share one try. If one throws, the remaining ones are skipped and
    	// the exception only produces a printed message, so onCreate still returns normally.
    	try{
        database.execSQL(CREATE_REMOTE_TABLE);
        database.execSQL(CREATE_DEVICE_TABLE);
        database.execSQL(CREATE_BRAND_TABLE);
        database.execSQL(CREATE_CODESET_TABLE);
        database.execSQL(CREATE_KEY_TABLE);
        database.execSQL(CREATE_IRdata_TABLE);
        database.execSQL(CREATE_MODIFY_IRdata_TABLE);
        database.execSQL(CREATE_USERDEFINE_AV_TABLE);
        database.execSQL(CREATE_SCHEDULE_TABLE);
        database.execSQL(CREATE_KEY_AC_TABLE);
        database.execSQL(CREATE_IRdata_AC_TABLE);
        database.execSQL(CREATE_USERDEFINE_AC_TABLE);
        System.out.println("YUCK : CREATE_TABLE SUCCESS!!!!!!!!!!!!!");
    	}catch(Exception e){
            System.out.println("YUCK CREATE TABLE ERROR!! ");
    	}
    }

    // Method is called during an upgrade of the database, e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){

        // IF EXISTS lets every drop run even when a table was never created, as happens when an
        // earlier onCreate stopped partway.
        database.execSQL("DROP TABLE IF EXISTS " + REMOTE_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + BRAND_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + CODESET_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + IR_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + MODIFY_IRdata_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + GlobalVariable.USERDEFINE_AV_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + GlobalVariable.USERDEFINE_AC_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE);   
        database.execSQL("DROP TABLE IF EXISTS " + GlobalVariable.KEY_AC_TABLE);
        database.execSQL("DROP TABLE IF EXISTS " + GlobalVariable.IR_AC_TABLE);
        System.out.println("YUCK :  DROP TABLE!! ");
        // Rebuilds the schema, with all tables empty, on the same connection the upgrade runs on.
        onCreate(database);
    }

    /**
     * Prints column name and value for each column of every row, with a blank line between rows.
     * getString is used for every column, so numbers print as text. getWritableDatabase may create
     * or upgrade the database on its first call.
     */
    public void GET_TABLE(String tableName) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null,
                null);
        
        cursor.moveToFirst();

        for(int j=0; j<cursor.getCount(); j++)
        {
            for(int i=0; i<cursor.getColumnCount(); i++)
            {
            String colume = cursor.getColumnName(i);
            String value = cursor.getString(i);
            System.out.println("Colume : "+colume + "  Value : "+ value);
            }System.out.println( "\n" );
            cursor.moveToNext();
        }
        cursor.close();
    }
}
