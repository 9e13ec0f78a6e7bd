package com.zentaria.irextender;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application subclass that holds app-wide constants and shared state. Every field is static, so
 * one value is shared by all activities in the process rather than kept per instance.
 */
public class GlobalVariable extends Application {

    /**
     * Stays null until a WAN client handle is assigned.
     */
    public static String clientHandle_WAN=null; //MQTT client handle for WAN

    /**
     * User is for the app's own topics and Other for any topic that is not recognised.
     */
    public static enum enum_topicType {
        Cmd, Sta, Rcv,User/*Your Topic*/,Other /*unKnow topic */
    }

    //
    public static final String INTENT_CONNECTION_LOST = "com.irextender.service.mqtt_connectionLost";
    /**
     * Broadcast action names. Senders and receivers must use these exact strings or the intent is
     * never delivered.
     */
    public static final String INTENT_CONNECTION_SUCCESS = "com.irextender.service.mqtt_connectionSuccess";
    public static final String INTENT_CONNECTION_FAILED = "com.irextender.service.mqtt_connectionFailed";
    public static final String INTENT_CONNECTION_NOT = "com.irextender.service.mqtt_connectionNot";

    //Fox IR Remote variable
    public static final String irext_url = "192.168.1.43";
    public static final String temp_mac = "5835af05004b1200";// temp board name

    /**
     * Same value as the default of selectedHostPort (15000).
     */
    public static final int server_LAN_mqtt_port = 15000;// ip port of mqtt
    public static final String server_WAN_mqtt = "smarthome.example";// host of mqtt
    public static final int server_WAN_mqtt_port = 1883;// ip port of mqtt
    /**
     * Must end with "/" because the url_ constants below append file names directly, e.g.
     * server_url + "get_all_brands.php".
     */
    public static final String server_url = "http://smarthome.example:5566/iot_irextender/"; // address of irext server php

    /**
     * IRDeviceListAdapter reads indexes 0 to IR_SmartConfig.count - 1, so this list needs at least
     * that many entries. Each entry must contain a "-" with the MAC in the segment after the first
     * "-".
     */
    public static ArrayList<String> tMAC = new ArrayList<String>();

    //get url of server php file
    public static final String url_all_brands = server_url + "get_all_brands.php";//get infor "brand list"
    public static final String url_all_devices = server_url + "get_all_devices.php";// get device list
    public static final String url_codelist = server_url + "get_codelist.php";// get code list
    public static final String url_irdata_ac = server_url + "get_all_keys_ac.php";//get air condition keys
    public static final String url_irdata_av = server_url + "get_all_keys_av.php"; //get infrared remote control keys

    //Tabel name in Local DB
    public static String REMOTE_TABLE = "fox_user_remote"; //我的裝置列表
    public static String DEVICE_TABLE = "fox_user_device"; //設備列表
    public static String BRAND_TABLE = "fox_user_brand"; //品牌列表
    public static String CODESET_TABLE = "fox_user_codeset";
    public static String KEY_TABLE = "fox_user_key";
    public static String IR_TABLE = "fox_user_irdata"; // save ir data of AV remote control keys
    public static String MODIFY_IRdata_TABLE = "fox_user_modify"; // save ir data of AV modify remote control keys
    public static String USERDEFINE_AV_TABLE = "fox_user_av_userdefine"; // save ir data of AV userdefine remote control keys
    public static String SCHEDULE_TABLE = "fox_user_schedule";
    public static String IR_AC_TABLE = "fox_user_irdata_ac"; // save ir data of air condition remote control keys
    public static String KEY_AC_TABLE = "fox_user_key_ac"; // save ir data of air condition key icon
    public static String USERDEFINE_AC_TABLE = "fox_user_ac_userdefine"; //save ir data of air condition userdefine key

    /** json data from all devices and keys **/
    // JSON Node names
    public static String TAG_SUCCESS = "success";
    public static String TAG_MESSAGE = "message";
    public static String TAG_KEYS= "keys";
    public static String KEY_NAME = "KeyName";
    public static String REMOTE_ID = "RemoteID";
    public static String REMOTE_NAME = "RemoteName";
    public static String REMOTE_LOGO = "RemoteLogo";
    public static String USER_DEFINE="IsUserDefine";
    public static String DEVICE_ID = "DeviceID";
    public static String BRAND_ID = "BrandID";
    public static String BRAND_NAME = "BrandName";
    public static String KEY_ID = "KeyID";
    public static String IRDATA_ID = "IRdataID";
    public static String IRDATA =  "IRdata";
    public static String CODENUM = "CodeNum";
    public static String CODENAME = "ModelNum";
    public static String DEVICE_NAME="DeviceName";
    public static String DEVICENAME_15="DeviceName15";
    public static String BOARD_MAC="BoardMAC";
    public static String SHARING_TAG="SHARING_TAG";

    /** json data from air condition settings(mode, temp, fan, swing) **/
    public static String AC_ModeName = "ModeName";
    public static String POWER_AC="stPower";
    public static String MODE_AC="stMode";
    public static String TEMP_AC="stTemp";
    public static String FAN_AC="stFan";
    public static String SWING_AC="stSwing";

    /* data to outsider modules */
    public static String selectedHost=null;
    public static int selectedHostPort= server_LAN_mqtt_port;
    public static String selectedHostID="CC3000";
    public static boolean onlySmartConfig=false;
    public static boolean needToSelectIP=true;

    /** request codes for onActivityResult **/
    public static final int REQUESTCODE_SelectAirConditionerActivity = 888;
    public static final int REQUESTCODE_KeyModifyActivity = 431;
    public static final int REQUESTCODE_SelectAddUserDefineACActivity = 311;

    public static enum Cmd_Type {
        RT4, TMP,Other
    }

    /** data of schedule **/
    public static String AlarmID="AlarmID";
    public static String ScheduleName="ScheduleName";
    public static String Hour="Hour";
    public static String Minute="Minute";
    public static String Repeat="Repeat";
    public static String SUN="SUN";
    public static String MON="MON";
    public static String TUE="TUE";
    public static String WED="WED";
    public static String THU="THU";
    public static String FRI="FRI";
    public static String SAT="SAT";

    /** arguments when new an intent **/
    public static String INTENT_PARAM_PARNETCLASS="parentClass";
    public static String INTENT_PARAM_REMOTEKEY="remoteKey";
    public static String INTENT_PARAM_REMOTEDATA= "remoteData";
    public static String INTENT_PARAM_LEARNINGLIST= "learningList";

    /** IR Remote control keys **/
    public static final int learningMode1=1;//for learning
    public static final int learningMode2=2;//for learning
    public static final int IR_SCHEDULE=1;//for scheduler
    public static final int IR_NOTSCHEDULE=2;//for no scheduler
    public static final int IR_EDITSCHEDULE=3;//for edit scheduler
    public static final int IR_SHARING=4;//for creating sharing

    /** user-define IR Remote Control **/
    /**0:air 1:tv 2:vcr 5:dvd 6:audio 7:cd 8:other 11:streaming 12:sat 36:proj -1: userdefind AC -2: userdefind AV*/
    public static String DEVICE_AIR="0";
    public static String DEVICE_TV="1";
    public static String DEVICE_VCR="2";
    public static String DEVICE_DVD="5";
    public static String DEVICE_AUDIO="6";
    public static String DEVICE_CD="7";
    public static String DEVICE_OTHER="8";
    public static String DEVICE_STREAMING="11";
    public static String DEVICE_SAT="12";
    public static String DEVICE_PROJ="36";
    public static String DEVICE_USER_AC="-1";
    public static String DEVICE_USER_AV="-2";

    public static int BRAND_ID_APPLE_TV = 1975;
    public static int BRAND_ID_MI = 4745;

    /**
     * Builds a new map on every call. Both user-defined types share one icon, and get() returns
     * null for any code not listed.
     */
    public static HashMap<String, Integer> getDeviceLogoMap(){
        HashMap<String, Integer> imgDeviceLogoList = new HashMap<String, Integer>();

        imgDeviceLogoList.put(DEVICE_AIR, R.drawable.ic_aircondition01);
        imgDeviceLogoList.put(DEVICE_TV, R.drawable.ic_tv);
        imgDeviceLogoList.put(DEVICE_VCR, R.drawable.ic_vhs);
        imgDeviceLogoList.put(DEVICE_DVD, R.drawable.ic_dvd_player);
        imgDeviceLogoList.put(DEVICE_AUDIO, R.drawable.ic_audio);
        imgDeviceLogoList.put(DEVICE_CD, R.drawable.ic_cd_player);
        imgDeviceLogoList.put(DEVICE_OTHER, R.drawable.ic_other_device);
        imgDeviceLogoList.put(DEVICE_STREAMING, R.drawable.ic_stb01);
        imgDeviceLogoList.put(DEVICE_SAT, R.drawable.ic_stb);
        imgDeviceLogoList.put(DEVICE_PROJ, R.drawable.ic_projector);
        imgDeviceLogoList.put(DEVICE_USER_AC, R.drawable.ic_ud01);
        imgDeviceLogoList.put(DEVICE_USER_AV, R.drawable.ic_ud01);

        return imgDeviceLogoList;
    }

    /**
     * Removes the colons from the Wi-Fi MAC, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
     */
    public static String getFromMAC(Context ctx) {
        WifiManager wimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wimanager.getConnectionInfo();
        String fromMAC = wifiInfo.getMacAddress().replace(":","");
        return fromMAC;
    }

}
