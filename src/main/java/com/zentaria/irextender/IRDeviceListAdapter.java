/*
 * Turns Connection objects into device rows, each showing a name, the host name, a LAN or WAN icon
 * and, when known, a temperature. A connection without a client name is named from its position.
 * The matching entry in the Connections registry then receives the MAC address that smart config
 * left in GlobalVariable.tMAC, and that entry is saved through Persistence. Row colors follow the
 * connection type and whether it is connected.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.Persistence;
import com.zentaria.sample.PersistenceException;

public class IRDeviceListAdapter extends ArrayAdapter<Connection> {

    Persistence persistence;
    /**
     * Views of the row built last; each getView call overwrites them, so they hold only within
     * that call.
     */
    TextView txtTitle,txtDescription,txtTemperature;
    int currentPosition;
    Connection connection;

    /**
     * Points to the adapter constructed most recently; each new adapter replaces it.
     */
    private static IRDeviceListAdapter instance;

    public IRDeviceListAdapter(Activity context) {
        super(context, R.layout.device_list_items);
        this.context = context;
        persistence = new Persistence(context);
        instance =this;
    }

    private final Activity context;

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        // Reuse the recycled row when the list passes one; otherwise inflate a new row that takes
        // the parent's layout params but is not added to it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.device_list_items, parent, false);
        }
        currentPosition=position;
        txtTitle = (TextView) view.findViewById(R.id.label);
        ImageView imageView = (ImageView) view.findViewById(R.id.logo);
        txtDescription = (TextView) view.findViewById(R.id.description);
        txtTemperature = (TextView) view.findViewById(R.id.temperature);
        // A recycled row may still show another connection's temperature.
        txtTemperature.setText("");

        // A missing name means this row is shown for the first time: at position 2 the title and
        // stored name become IR Extender 2, so later calls take the else branch.
        if(getItem(position).getClientName() ==null){
            txtTitle.setText("IR Extender "+position);
            getItem(position).setClientName("IR Extender "+position);
            // store the MAC found by smart config for the matching connection
            for( Connection c: Connections.getInstance(context).getConnections().values()){
                if(getItem(position).handle()==c.handle()){
                    try {
                        for (int i = 0; i < IR_SmartConfig.count; i++) {
                                if (GlobalVariable.tMAC.get(i).startsWith(getItem(position).getHostName() + "-")) {
                                Log.d("testmac", GlobalVariable.tMAC.get(i));
                                c.setClientHandleMAC(GlobalVariable.tMAC.get(i).split("-")[1]);
                                persistence.updatePersistConnection(c);
                            }
                        }
                    }catch (PersistenceException e){
                        Log.d("PersistenceException","PersistenceException");
                        e.printStackTrace();
                    }
                }
            }
        }else{
            if(getItem(position).getTmp()!=null){
                txtTemperature.setText(getItem(position).getTmp() );
            }
            txtTitle.setText( getItem(position).getClientName());
        }

        // LAN rows turn black when connected; WAN rows keep the host name gray even when
        // connected, and a disconnected row is gray throughout.
        if(getItem(position).getConnectionType()== Connection.ConnectionType.LAN) {
            imageView.setImageResource(R.drawable.ic_device);
            if(getItem(position).isConnected()) {
                txtTitle.setTextColor(Color.BLACK);
                txtDescription.setTextColor(Color.BLACK);
            } else {
                txtTitle.setTextColor(Color.GRAY);
                txtDescription.setTextColor(Color.GRAY);
            }
        }else{
            imageView.setImageResource(R.drawable.ic_device_wan);
            if(getItem(position).isConnected()) {
                txtTitle.setTextColor(Color.BLACK);
                txtDescription.setTextColor(Color.GRAY);
            } else {
                txtTitle.setTextColor(Color.GRAY);
                txtDescription.setTextColor(Color.GRAY);
            }
        }

        txtDescription.setText(getItem(position).getHostName());
        return view;
    }

}
