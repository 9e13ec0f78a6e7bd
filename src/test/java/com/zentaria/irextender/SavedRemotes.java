package com.zentaria.irextender;

import android.content.ContentValues;

import com.zentaria.irextender.db.DBHelper;

import org.robolectric.RuntimeEnvironment;

/** Saved remotes as the app's save code writes them (SelectKeyActivity_UI, SelectAirConditionerActivity, user-defined). */
final class SavedRemotes {

    static void row(String table, Object... columns) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) cv.put((String) columns[i], String.valueOf(columns[i + 1]));
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, cv);
    }

    static void remote(String name, int userDefine, int device, int brand, int code) {
        row(GlobalVariable.REMOTE_TABLE, "RemoteName", name, "IsUserDefine", userDefine, "BoardMAC", StandIns.BOARD_1,
                "DeviceID", device, "BrandID", brand, "CodeNum", code);
        if (userDefine == 0) {
            row(GlobalVariable.DEVICE_TABLE, "DeviceID", device, "DeviceName", "Device " + device);
            row(GlobalVariable.BRAND_TABLE, "BrandID", brand, "BrandName", "Brand " + brand);
            row(GlobalVariable.CODESET_TABLE, "DeviceID", device, "BrandID", brand, "CodeNum", code);
        }
    }

    /** An AV remote with POWER ("P"+code) and the digit 1 ("N"+code). */
    static void av(String name, int device, int brand, int code) {
        remote(name, 0, device, brand, code);
        row(GlobalVariable.KEY_TABLE, "KeyID", 1, "KeyName", "POWER");
        row(GlobalVariable.KEY_TABLE, "KeyID", 14, "KeyName", "1");
        row(GlobalVariable.IR_TABLE, "CodeNum", code, "KeyID", 1, "IRdataID", 1, "IRdata", "P" + code);
        row(GlobalVariable.IR_TABLE, "CodeNum", code, "KeyID", 14, "IRdataID", 14, "IRdata", "N" + code);
    }

    /** An air conditioner with an OFF code ("OFF"+code) and COOL 24. */
    static void ac(String name, int code) {
        remote(name, 0, 0, 200, code);
        row(GlobalVariable.IR_AC_TABLE, "CodeNum", code, "KeyID", 0, "stPower", 0, "stMode", "AUTO", "stTemp", 24,
                "stFan", "AUTO", "stSwing", 0, "IRdata", "OFF" + code);
        row(GlobalVariable.IR_AC_TABLE, "CodeNum", code, "KeyID", 1, "stPower", 1, "stMode", "COOL", "stTemp", 24,
                "stFan", "AUTO", "stSwing", 0, "IRdata", "COOL" + code);
    }

    static void userAV(String name, String keyUUID, String irdata) {
        remote(name, 1, -2, 0, 0);
        row(GlobalVariable.USERDEFINE_AV_TABLE, "RemoteName", name, "KeyName", keyUUID, "IRdata", irdata);
    }

    static void userAC(String name, String scenario, String irdata) {
        remote(name, 1, -1, 0, 0);
        row(GlobalVariable.USERDEFINE_AC_TABLE, "RemoteName", name, "ModeName", scenario, "stPower", 1, "stMode", "COOL",
                "stTemp", 24, "stFan", "AUTO", "stSwing", 0, "IRdata", irdata);
    }
}
