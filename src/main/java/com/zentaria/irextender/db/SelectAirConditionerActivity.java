/*
 * Shows an air-conditioner remote for one code set, sends the chosen IR command to a board over
 * MQTT, and can save that remote to the local SQLite database. On create it reads the remote's
 * identity from the launching intent, adds the control fragment and starts a background download
 * of every key of the code set. Pressing send matches the panel's state against the downloaded
 * keys and publishes the best key's IR data, at once or through a wait or reconnect task. The
 * shared canPublish flag stops a second publish until a change listener sees a matching reply in
 * the connection history, or a timeout reopens it. Resume and pause register and remove the
 * broadcast receiver, change listener, callbacks and topic subscriptions.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.fragment.Fragment_ir_ac_control;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.myClass.myImageButton;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAirConditionerActivity extends Activity {
    /**
     * Filled from the intent in onCreate; its key list comes from GetIRData and is read by key
     * selection and by the database save.
     */
    Remote currentRemote;
    Fragment_ir_ac_control accontrol_FragmentInstance;
    public DBHelper database;
    String message = "test";
    String topic = "topic";
    FoolProof fp = new FoolProof();
    String FromMAC;
    checkMQTT checkMQTTconnection;
    String clientHandle;
    Connection currentClientStatus;
    connectMQTT testClientHandle;
    /**
     * Not read or written in the code shown here.
     */
    String[] device_state;
    /**
     * Opens the publish gate when a reply arrives; onResume and a successful reconnect register
     * it, and onPause removes it.
     */
    ChangeListener changeListener = new ChangeListener();
    ArrayList<myImageButton> img_group_fan = new ArrayList<myImageButton>();
    ArrayList<myImageButton> img_group_mode = new ArrayList<myImageButton>();
    /**
     * Publish gate: it is set false after each publish and set true by ChangeListener on the UI
     * thread or by WaitToPublish on a worker thread, so volatile keeps the polling loop reading
     * the latest value.
     */
    volatile Boolean canPublish = true;
    private ProgressDialog pDialog;
    SQLiteDatabase db;
    IntentFilter intentFilter;
    /**
     * One element, set in onCreate to "WANClientID" followed by this phone's MAC, and passed to
     * every subscribe ActionListener.
     */
    String []actionArgs =new String[1];
    Integer qos = 0;
    /**
     * Holds the newest connection history line; "no callback" marks that no reply came after the
     * last immediate publish, which WaitToPublish checks.
     */
    String buffer = "no callback";
    private ProgressDialog pConnectionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew below, with their listeners, on each create (a rotation too);
        // saved copies would come back under them without listeners, so none is restored.
        super.onCreate(null);
        setContentView(R.layout.ir_remote_ui_root);
        FromMAC = GlobalVariable.getFromMAC(this);
        // Same MAC as FromMAC, read again, and turned into the client ID argument used by the
        // subscribe callbacks.
        actionArgs[0] = "WANClientID" + GlobalVariable.getFromMAC(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // The handle is only logged here; the Connection returned by checkconnection is what later
        // sends and subscribes use.
        testClientHandle = new connectMQTT();
        Log.d("testClientHandle", (testClientHandle.getSelectedClientHandle() == null) ?
                SelectAirConditionerActivity.class.getSimpleName() + " clientHandle is null...." :
                SelectAirConditionerActivity.class.getSimpleName() + " clientHandle is:" + testClientHandle.getSelectedClientHandle());
        currentClientStatus = testClientHandle.checkconnection(this);
        clientHandle = currentClientStatus.handle();

        checkMQTTconnection = new checkMQTT();
        // These four connection broadcasts reach checkMQTTconnection only while the activity is
        // resumed, since onResume registers the receiver and onPause unregisters it.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.irextender.service.mqtt_connectionLost");
        intentFilter.addAction("com.irextender.service.mqtt_connectionSuccess");
        intentFilter.addAction("com.irextender.service.mqtt_connectionFailed");
        intentFilter.addAction("com.irextender.service.mqtt_connectionNot");

        Intent in = getIntent();
        currentRemote = new Remote();
        // Missing int extras fall back to -100, so a remote opened without them keeps -100 as its
        // brand, code number and device ID.
        currentRemote.BrandID = in.getIntExtra(GlobalVariable.BRAND_ID, -100);
        currentRemote.BrandName = in.getStringExtra(GlobalVariable.BRAND_NAME);
        currentRemote.CodeNum = in.getIntExtra(GlobalVariable.CODENUM, -100);
        currentRemote.CodeName = in.getStringExtra(GlobalVariable.CODENAME);
        currentRemote.DeviceID = in.getIntExtra(GlobalVariable.DEVICE_ID, -100);
        currentRemote.DeviceName = in.getStringExtra(GlobalVariable.DEVICENAME_15);
        currentRemote.IsUserDefine = false;
        // The board address comes from the active connection, not the intent, and is reused as the
        // target MAC when publishing and in topic names.
        currentRemote.BoardMAC = currentClientStatus.getClientHandleMAC();

        currentRemote.ShowRemote();
        InitialView();
        // The key list arrives asynchronously; until onPostExecute runs, ackeyList is not yet
        // filled, and the progress dialog cannot be cancelled.
        new GetIRData().execute();

    }

    /**
     * The fragment header shows "CodeName(CodeNum)", for example "Cool(12)" for code 12, followed
     * by the brand name.
     */
    public void InitialView() {
        String codenum = currentRemote.CodeName  + "(" + currentRemote.CodeNum + ")";
        String brandname = currentRemote.BrandName;
        accontrol_FragmentInstance = new Fragment_ir_ac_control(codenum,brandname);
        getFragmentManager().beginTransaction().add(R.id.layout_remote_root, accontrol_FragmentInstance).commit();
        // The fragment's send action is routed back here, so each press runs sendIRKey.
        accontrol_FragmentInstance.onSendKey = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIRKey();
            }
        };
    }

    /**
     * Returns the stored key that best matches the panel. Power off: the first key with Power
     * false, or null with a message. Power on: the temperature must match, or null is returned;
     * then swing, mode and fan each narrow the list only when at least one key still matches.
     * Example: keys A(24°, swing off, fan F1) and B(24°, swing on, fan F2), panel 24°, swing on,
     * fan F1: temperature keeps A and B, swing keeps B, fan finds none, so B is returned with "no
     * fan=F1 ".
     */
    public AirCondictionKey selectProperIRData() {

        AirCondictionKey sendD = null;
        AirCondictionKey current_status = accontrol_FragmentInstance.getControlPanelStatus();
        ArrayList<AirCondictionKey> tmp = new ArrayList<AirCondictionKey>();
        ArrayList<AirCondictionKey> sellist = currentRemote.ackeyList;
        String msg = "";
        // When the panel is off, temperature, swing, mode and fan are ignored; only the off state
        // is searched.
        if (!current_status.Power) {
            for (int i = 0; i < currentRemote.ackeyList.size(); i++) {
                AirCondictionKey a = currentRemote.ackeyList.get(i);
                if (!a.Power) {
                    sendD = a;
                    return sendD;
                }
            }
            accontrol_FragmentInstance.showMessage(getApplicationContext().getResources().getString(R.string.no_power_off_setting));
        } else {
            for (int i = 0; i < sellist.size(); i++) {
                AirCondictionKey a = sellist.get(i);
                if (a.Power && a.Temperature == current_status.Temperature) {
                    tmp.add(a);
                }
            }
            // Temperature is the one hard rule: with no key at this temperature nothing is sent.
            if (tmp.size() > 0) {
                sellist = tmp;
                tmp = new ArrayList<AirCondictionKey>();
            } else {
                accontrol_FragmentInstance.showMessage(getApplicationContext().getResources().getString(R.string.no_tem_setting));
                return sendD;
            }

            for (int i = 0; i < sellist.size(); i++) {
                AirCondictionKey a = sellist.get(i);
                if (a.Power && a.Swing == current_status.Swing) {
                    tmp.add(a);
                }
            }
            // An empty swing match keeps the previous list, so the search goes on with the
            // temperature matches.
            if (tmp.size() > 0) {
                sellist = tmp;
                tmp = new ArrayList<AirCondictionKey>();
            } else {
                msg += "no swing=" + (current_status.Swing?"on ":"off ");
                accontrol_FragmentInstance.showMessage(getApplicationContext().getResources().getString(R.string.no_tem_setting));
            }

            for (int i = 0; i < sellist.size(); i++) {
                AirCondictionKey a = sellist.get(i);
                if (a.Power && a.ModeStatus == current_status.ModeStatus) {
                    tmp.add(a);
                }
            }
            // An empty mode match keeps the previous list and only adds a note to the message.
            if (tmp.size() > 0) {
                sellist = tmp;
                tmp = new ArrayList<AirCondictionKey>();
            } else {
                msg += "no mode=" + current_status.ModeStatus.toString() + " ";
            }

            for (int i = 0; i < sellist.size(); i++) {
                AirCondictionKey a = sellist.get(i);
                if (a.Power && a.FanStatus == current_status.FanStatus) {
                    tmp.add(a);
                }
            }
            // With several equal matches the first in download order wins.
            if (tmp.size() > 0) {
                accontrol_FragmentInstance.showMessage(msg);
                return tmp.get(0);
            } else {
                msg += "no fan=" + current_status.FanStatus.toString() + " ";
                accontrol_FragmentInstance.showMessage(msg);
                // sellist is never empty here, because the temperature step returned early when it
                // found no match.
                return sellist.get(0);
            }

        }
        return sendD;
    }

    /**
     * Steps run in this order: clear the old message, check the network, pick a key, update the
     * panel, and only then choose how to send it.
     */
    public void sendIRKey(){
        accontrol_FragmentInstance.showMessage("");
        // Nothing is selected or sent while the phone has no network.
        if(fp.isconnected(getApplicationContext())) {
            AirCondictionKey ack = selectProperIRData();
            accontrol_FragmentInstance.setCurrentStatus(ack);
            if (ack != null) {

                System.out.println("Selected IR data: " + ack.IRData);
                // The printed payload is "03", the phone MAC, the board MAC and the IR data joined
                // together.
                System.out.println("Selected key data: " + "03" + FromMAC + currentClientStatus.getClientHandleMAC() + ack.IRData);
                // A dropped connection sends the key through checkisConnected, which reconnects
                // first and publishes once the client is connected again.
                if (currentClientStatus != null && !currentClientStatus.isConnected()) {
                    checkisConnected checkConnectionAndPublish = new checkisConnected();
                    checkConnectionAndPublish.execute(ack.IRData);
                    Log.d("test","after");

                } else {
                    // Gate open: publish now and close it until a reply or timeout opens it again;
                    // gate closed: WaitToPublish polls and sends later.
                    if(canPublish) {
                        try {
                            // Reset before sending so a later check can tell whether any reply
                            // arrived afterwards.
                            buffer = "no callback";
                            publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, FromMAC, currentClientStatus.getClientHandleMAC(), ack.IRData);
                            canPublish = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        WaitToPublish waitToPublish = new WaitToPublish();
                        waitToPublish.execute(ack.IRData);
                    }
                }
            }
        }
    }


    /**
     * The name dialog stays open on an empty or duplicate name; a valid name is saved and the app
     * returns to MainActivity.
     */
    private void openSaveRemoteDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view1 = inflater.inflate(R.layout.input_name_remote, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_remote_name);
        builder.setMessage(R.string.enter_r_name);
        builder.setView(view1);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView remoteNameView = (TextView) view1.findViewById(R.id.remoteName);
                // The name is trimmed first, so a name of only spaces counts as empty.
                currentRemote.Name = remoteNameView.getText().toString().trim();
                if (currentRemote.Name.equals("")) {
                    Toast toast = Toast.makeText(
                            SelectAirConditionerActivity.this,
                            R.string.cannot_be_null, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    try {
                        // AlertDialog buttons dismiss the dialog after their handler, and
                        // Dialog.dismiss skips a dialog whose mShowing is false; clearing it keeps
                        // the dialog on screen so the user can correct the name.
                        Field field = dialog.getClass()
                                .getSuperclass().getDeclaredField(
                                        "mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为false，表示对话框已关闭
                        field.set(dialog, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (checkRemoteName(currentRemote.Name)) {

                    Toast toast = Toast.makeText(
                            SelectAirConditionerActivity.this,
                            R.string.cannot_repeat, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    try {
                        Field field = dialog.getClass()
                                .getSuperclass().getDeclaredField(
                                        "mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为false，表示对话框已关闭
                        field.set(dialog, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    //commit to data base
                    saveRemoteToDB();
                    Intent i = new Intent();
                    i.setClass(SelectAirConditionerActivity.this, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity and closes the activities
                    // above it, and finish closes this one as well.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    SelectAirConditionerActivity.this.finish();
                }

            }
        });

        builder.setNeutralButton("Canel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // mShowing may have been cleared by an earlier rejected OK press; setting it
                    // back to true lets dismiss actually close the dialog.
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
     * True when at least one remote row has exactly this name; it opens its own helper and closes
     * the cursor and database before returning.
     */
    public boolean checkRemoteName(String strName) {

        DBHelper database = new DBHelper(this);
        SQLiteDatabase db = database.getReadableDatabase();
        // The name is bound as a parameter, so quotes in a user-typed name do not change the
        // query.
        Cursor cursor = db.rawQuery("SELECT RemoteName FROM " + GlobalVariable.REMOTE_TABLE + " WHERE RemoteName = ?",
                new String[] { strName });
        boolean isExiste = false;
        if (cursor.moveToFirst()) {
            isExiste = true;
        }
        cursor.close();
        db.close();
        return isExiste;
    }

    /**
     * Writes one remote row, then adds device, brand, code-set, key and IR rows only where they do
     * not yet exist, so saving a second remote with the same code set adds only the new remote
     * row.
     */
    public void saveRemoteToDB () {
        int index_deviceId = currentRemote.DeviceID;
        int index_brandId = currentRemote.BrandID;
        int index_codeNum = currentRemote.CodeNum;

        System.out.println("========  [DBG] Insert Start !! ========");

        database = new DBHelper(this);
        db = database.getWritableDatabase();

        ContentValues cv1 = new ContentValues();
        ContentValues cv2 = new ContentValues();

        cv1.clear();
        cv1.put("RemoteName", currentRemote.Name);
        cv1.put("IsUserDefine", currentRemote.IsUserDefine);
        cv1.put("BoardMAC", currentRemote.BoardMAC);
        // The device ID stored in the remote row is always 0, while the device table below uses
        // the real currentRemote.DeviceID.
        cv1.put("DeviceID", 0);
        cv1.put("BrandID", currentRemote.BrandID);
        cv1.put("CodeNum", currentRemote.CodeNum);
        // insert returns the new row ID, or -1 if the row could not be written; the result is only
        // printed.
        long  id1 = db.insert(GlobalVariable.REMOTE_TABLE , null, cv1);
        System.out.println("id1: " + id1);

        Cursor cs1 = db.rawQuery("SELECT * FROM " + GlobalVariable.DEVICE_TABLE + " WHERE DeviceID = " + index_deviceId, null);
        // The device row is added only when no row with this DeviceID exists, which avoids
        // duplicates across saves.
        if ( !cs1.moveToFirst() ) {
            cv1.clear();
            cv1.put("DeviceID",index_deviceId);
            cv1.put("DeviceName",currentRemote.DeviceName);
            long id2 = db.insert(GlobalVariable.DEVICE_TABLE , null, cv1);
            System.out.println("id2 : " + id2);
        }
        cs1.close();

        Cursor cs2 = db.rawQuery("SELECT * FROM " + GlobalVariable.BRAND_TABLE + " WHERE BrandID = " + index_brandId, null);
        if ( !cs2.moveToFirst() ) {
            cv1.clear();
            cv1.put("BrandID",index_brandId);
            cv1.put("BrandName",  currentRemote.BrandName);
            long id3 = db.insert(GlobalVariable.BRAND_TABLE , null, cv1);
            System.out.println("id3 : " + id3);
        }
        cs2.close();

        // A code set is keyed by all three of device, brand and code number; it is inserted only
        // when that exact combination is missing.
        Cursor cs3 = db.rawQuery("SELECT * FROM " + GlobalVariable.CODESET_TABLE + " WHERE DeviceID = " + index_deviceId + " AND " + "BrandID = " +index_brandId +
                " AND CodeNum = " + index_codeNum, null);
        if ( !cs3.moveToFirst() ) {
            cv1.clear();
            cv1.put("DeviceID", index_deviceId);
            cv1.put("BrandID",  index_brandId);
            cv1.put("CodeNum", index_codeNum);
            long id4 = db.insert(GlobalVariable.CODESET_TABLE , null, cv1);
            System.out.println("id4 : " + id4);
        }
        cs3.close();

        Cursor cs4 = db.rawQuery("SELECT * FROM " + GlobalVariable.IR_AC_TABLE + " WHERE CodeNum = " + index_codeNum, null);
        // If any IR row already exists for this code number, the whole key list is skipped, so IR
        // data is stored once per code set.
        if (!cs4.moveToFirst() ) {
            for (AirCondictionKey row : currentRemote.ackeyList) {
                // KeyID was kept as text from the server reply; Integer.valueOf throws
                // NumberFormatException if it is not a whole number.
                int k = Integer.valueOf(row.KeyID);
                cv1.clear();
                cv2.clear();
                // Key names are shared across code sets, so a key row is added only when its KeyID
                // is missing.
                Cursor cs5 = db.rawQuery("SELECT * FROM " + GlobalVariable.KEY_AC_TABLE + " WHERE KeyID = " + k, null);
                if ( !cs5.moveToFirst() ) {
                    cv1.put("KeyID", k);
                    cv1.put("KeyName", row.KeyName);
                    long id5 = db.insert(GlobalVariable.KEY_AC_TABLE , null, cv1);
                    System.out.println("id5 : " + id5);
                }
                cs5.close();
                cv2.put("CodeNum",  index_codeNum);
                cv2.put("KeyID", k);
                cv2.put("stPower", row.Power);
                // Mode and fan are stored as their enum constant names, and power and swing go in
                // as booleans.
                cv2.put("stMode", String.valueOf(row.ModeStatus));
                cv2.put("stTemp", row.Temperature);
                cv2.put("stFan", String.valueOf(row.FanStatus));
                cv2.put("stSwing", row.Swing);
                cv2.put("IRdata", row.IRData);
                long id6 = db.insert(GlobalVariable.IR_AC_TABLE , null, cv2);
                System.out.println("id6 : " + id6);
            }
        }
        cs4.close();
        db.close();

        // Called once for each of the six tables written above.
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.REMOTE_TABLE);
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.KEY_AC_TABLE);
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.IR_AC_TABLE);
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.DEVICE_TABLE);
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.BRAND_TABLE);
        DBOperator.GET_TABLE_ALL(this, GlobalVariable.CODESET_TABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ClientConnections", "onResume");
        // Paired with the unregisterReceiver in onPause; a second registration without that
        // pairing would leave the receiver registered twice.
        registerReceiver(checkMQTTconnection,intentFilter);

        // Every stored connection, not only the current one, gets the change listener and a fresh
        // callback handler while the activity is in front.
        Map<String, Connection> connections = Connections.getInstance(this).getConnections();
        for (Connection connection : connections.values())
        {
            Log.d("onResume", String.valueOf(connection.getClient().toString()));
            connection.registerChangeListener(changeListener);
            connection.getClient().registerResources(this);
            // The handler key is the server URI followed by the client ID, for example a URI plus
            // "WANClientID" and the MAC.
            connection.getClient().setCallback(new MqttCallbackHandler(this, connection.getClient().getServerURI() + connection.getClient().getClientId()));

            // Only connected clients whose host name contains the WAN server name subscribe to the
            // board's status and response topics.
            if(connection.isConnected() && connection.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
                try {
                    ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,
                            connection.handle(), actionArgs);
                // Topics have the form "IRDevices/<board MAC>/Sta" and "IRDevices/<board
                // MAC>/Rsp"; qos is 0.
                connection.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Sta", qos, this, callback);
                connection.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Rsp", qos, this, callback);

                } catch (MqttException e){
                    e.printStackTrace();
                }
            }
        }
        // The current connection subscribes to the same two topics whatever its host, so the
        // board's replies reach this screen.
        try {
            ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,
                    currentClientStatus.handle(), actionArgs);
        currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Sta", qos, this, callback);
        currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Rsp", qos, this, callback);

        } catch (MqttException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {

        // Undoes the onResume steps in reverse: the receiver, then each connection's listener,
        // callback and resources.
        Map<String, Connection> connections = Connections.getInstance(this).getConnections();
        Log.d("irext", "onDestroy unregister " + connections.values());
        unregisterReceiver(checkMQTTconnection);

        for (Connection connection : connections.values()) {
            connection.removeChangeListener(changeListener);
            // Each connection is wrapped in its own try, so a failure on one does not stop the
            // clean-up of the rest.
            try {
                connection.getClient().setCallback(null);
                connection.getClient().unregisterResources();

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * Returns true only for the save and home items; any other item gives false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()){
            // Three choices: Yes goes on to naming the remote, Exit leaves without saving, and
            // Cancel only closes this dialog.
            case R.id.menu_save : // 保存當前遙控.
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_remote);
                builder.setMessage(getApplicationContext().getResources().getString(R.string.save_remote_msg));
                builder.setPositiveButton(R.string.yes,new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a network the name dialog is not opened and this dialog is kept
                        // open through the same mShowing change.
                        if(fp.isconnected(getApplicationContext())) {
                            openSaveRemoteDialog();
                        }else {
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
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

                builder.setNegativeButton(R.string.exit, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectAirConditionerActivity.this.finish();
                    }
                });

                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // Restores mShowing in case a Yes press without network cleared it, so
                            // dismiss closes the dialog.
                            field.set(dialog, true);
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.show();
                ret = true;
                break;
            }
            case android.R.id.home : //Navigation back
                finish();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Watches connection property changes and opens the publish gate when the newest history line
     * holds this phone's MAC and "000330".
     */
    public class ChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Property changes can arrive off the UI thread; running here keeps the update of
            // buffer and canPublish on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(((Connection) event.getSource() ).handle()!=null) {
                        // Only the last history entry is read, so the check looks at the newest
                        // message alone.
                        Spanned[] testSpanned = ((Connection) event.getSource()).history();
                        Log.d("SelectAirConditioner_callback", testSpanned[testSpanned.length - 1].toString() + " FromMAC: " + FromMAC);
                        // Whatever the text, it is kept in buffer, which tells WaitToPublish that
                        // some reply came back.
                        buffer = testSpanned[testSpanned.length - 1].toString();
                        if(buffer.contains(FromMAC) && buffer.contains("000330")){
                            canPublish = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Downloads all keys of the current code set and replaces currentRemote.ackeyList, showing a
     * progress dialog that cannot be cancelled until it ends.
     */
    class GetIRData extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SelectAirConditionerActivity.this);
            pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all air conditioner keys of the code set from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server is asked by code number alone, sent as the "codeset" parameter of a GET
            // request.
            params.add(new BasicNameValuePair("codeset", String.valueOf(currentRemote.CodeNum)));

            // get all keys from url
            JSONParser jparser = new JSONParser();
            JSONObject json = jparser.makeHttpRequest(
                    GlobalVariable.url_irdata_ac, "GET",
                    params);
            try {
                // A null reply makes this line throw, which lands in the catch below and leaves
                // the list null.
                JSONArray keys = json.getJSONArray("keys");
                currentRemote.ackeyList = new ArrayList<AirCondictionKey>();
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject c = keys.getJSONObject(i);
                    AirCondictionKey ack = new AirCondictionKey();
                    // stFan holds two words separated by a space, and the second word must equal
                    // an AIRFAN constant name; fewer words or an unknown name throws.
                    ack.FanStatus = AirCondictionKey.AIRFAN.valueOf((c.get("stFan").toString().split(" "))[1]);
                    ack.ModeStatus = AirCondictionKey.AIRMODE.valueOf(c.get("stMode").toString());
                    ack.KeyID = c.get("keyId").toString();
                    // get returns an Object, so power is true only when the value is exactly the
                    // string "ON"; any other value, including lowercase "on", gives false.
                    ack.Power = c.get("stPower").equals("ON");
                    ack.Swing = c.get("stSwing").equals("ON");
                    // Temperature must be an integer string, such as "24"; anything else throws
                    // and the whole list is dropped.
                    ack.Temperature = Integer.valueOf(c.get("stTemp").toString());
                    ack.IRData = c.get("irData").toString();
                    ack.s0 = c.get("s0").toString();
                    ack.s1 = c.get("s1").toString();
                    ack.s2 = c.get("s2").toString();
                    ack.s3 = c.get("s3").toString();
                    currentRemote.ackeyList.add(ack);
                }
            } catch (Exception e) {
                // No reply (null json) or a malformed key: no partial list is kept.
                currentRemote.ackeyList = null;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all keys
            pDialog.dismiss();
            // A failed download closes the screen after a toast, as no key could be sent without
            // the list.
            if (currentRemote.ackeyList == null) {
                Toast.makeText(getApplicationContext(), R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();
                finish();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });

        }

    }

    /**
     * Waits until the publish gate opens, then sends the IR data passed as the first argument,
     * showing a progress dialog meanwhile.
     */
    class WaitToPublish extends AsyncTask<String, Void, Void> {
        ProgressDialog pWaitToPublishDialog;
        int i = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pWaitToPublishDialog = new ProgressDialog(SelectAirConditionerActivity.this);
            pWaitToPublishDialog.setCancelable(false);
            pWaitToPublishDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
            pWaitToPublishDialog.show();
        }

        @Override
        protected Void doInBackground(String... param) {

            i = 0;
            // Checks every 100 ms; once the counter passes 15, after about 1.6 seconds and 16
            // sleeps, the gate is forced open so a lost reply cannot block sending for ever.
            while(!canPublish) {
                try {
                    Thread.sleep(100); 
                    i++;
                    if(i>15){
                        canPublish = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Nothing is published if the client dropped during the wait; the key is not retried.
            if(canPublish && currentClientStatus.isConnected()) {
                try {
                    Log.i("publish0", param[0]);
                    publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, GlobalVariable.getFromMAC(SelectAirConditionerActivity.this), currentClientStatus.getClientHandleMAC(), param[0]);
                    canPublish = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The gate is always reopened here, so the next press never waits on this publish.
            canPublish = true;
            // i above 10 means the wait lasted over a second, and "no callback" means no history
            // change came since the last immediate publish.
            if (i>10 && buffer.equals("no callback")){
                onResume();
            }
            if (pWaitToPublishDialog.isShowing())
                pWaitToPublishDialog.dismiss();
        }
    }

    /**
     * Reconnects the current client, waits up to about 11 seconds for the connection, and sends
     * the IR data passed as the first argument once it connects.
     */
    class checkisConnected extends AsyncTask<String, Void, Void> {
        ProgressDialog pCheckisConnectedDialog;
        int i = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pCheckisConnectedDialog = new ProgressDialog(SelectAirConditionerActivity.this);
            pCheckisConnectedDialog.setCancelable(false);
            pCheckisConnectedDialog.setMessage(getApplicationContext().getResources().getString(R.string.reconnect));
            Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
            pCheckisConnectedDialog.show();
        }

        @Override
        protected Void doInBackground(String... param) {
            i = 0;
            // Marks the connection as connecting before the connect call, so its status shows the
            // attempt while the result is pending.
            currentClientStatus.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
            try {
                // connect returns at once; its outcome is reported through the ActionListener,
                // which is why the loop below polls isConnected.
                currentClientStatus.getClient().connect(currentClientStatus.getConnectionOptions(), null,
                        new ActionListener(SelectAirConditionerActivity.this, ActionListener.Action.CONNECT, clientHandle, null));

            } catch (MqttSecurityException e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to reconnect the client with the handle " + clientHandle, e);
                currentClientStatus.addAction("reconnect1 Client failed to connect");
            } catch (MqttException e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to reconnect the client with the handle " + clientHandle, e);
                currentClientStatus.addAction("reconnect2 Client failed to connect");
            }

            // Checked once a second; the key is sent only when the client becomes connected after
            // one of the sleeps, and after the loop sees the connection it stops.
            while (!currentClientStatus.isConnected()) {
                try {
                    Log.d("checkisconnected", "waiting for reconnection");
                    Thread.sleep(1000);
                    i++;
                    if (currentClientStatus.isConnected()) {
                        publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, GlobalVariable.getFromMAC(SelectAirConditionerActivity.this), currentClientStatus.getClientHandleMAC(), param[0]);
                    } else if (i > 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // i above 10 means the reconnect timed out; in that case the user is asked to restart
            // the app and no listener or subscription is set up.
            if (i>10){
                Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_LONG).show();
            }
            else {
                // After a reconnect the listener, resources, callback handler and both board topic
                // subscriptions are set up again, as onResume does for a live connection.
                currentClientStatus.registerChangeListener(changeListener);
                currentClientStatus.getClient().registerResources(getApplicationContext());
                currentClientStatus.getClient().setCallback(new MqttCallbackHandler(getApplicationContext(), currentClientStatus.getClient().getServerURI() + currentClientStatus.getClient().getClientId()));
                ActionListener callback = new ActionListener(SelectAirConditionerActivity.this, ActionListener.Action.CONNECT,
                        currentClientStatus.handle(), actionArgs);
                try {
                    currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Sta", qos, SelectAirConditionerActivity.this, callback);
                    currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Rsp", qos, SelectAirConditionerActivity.this, callback);

                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
            if (pCheckisConnectedDialog.isShowing())
                pCheckisConnectedDialog.dismiss();
        }
    }

}
