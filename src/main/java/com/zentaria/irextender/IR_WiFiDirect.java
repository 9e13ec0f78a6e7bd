/*
 * Sends the home network's SSID and password, taken from the "getSSID" and "getPassword" extras,
 * to the board at the Wi-Fi gateway. If the board answers "OK", IR_SmartConfig is opened to find
 * it on the LAN; otherwise a toast is shown. A non-cancelable dialog covers the wait, and this
 * screen finishes in both cases.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.net.UnknownHostException;

/**
 * Hands the home network's name and password to a new IR extender (the phone is on the board's
 * own access point, whose gateway is the board), then looks for the board on the LAN.
 */
public class IR_WiFiDirect extends Activity {

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wifi_sending));
        pDialog.setCancelable(false);
        pDialog.show();
        new SendWiFi().execute(getIntent().getStringExtra("getSSID"), getIntent().getStringExtra("getPassword"));
    }

    private class SendWiFi extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... wifi) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                // "WIFI", the SSID and the password go on separate lines; answers are gathered
                // until 5000 ms pass without one, and any answer equal to "OK" counts as success.
                return IR_SmartConfig.askBoards(IR_SmartConfig.toInetAddress(wifiManager.getDhcpInfo().gateway),
                        "WIFI\n" + wifi[0] + "\n" + wifi[1], 5000).contains("OK");
            } catch (UnknownHostException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean handedOver) {
            pDialog.dismiss();
            if (handedOver) {
                startActivity(new Intent(IR_WiFiDirect.this, IR_SmartConfig.class));
            } else {
                Toast.makeText(IR_WiFiDirect.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }
}
