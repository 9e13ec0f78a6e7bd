/*
 * Shows one row per name, with the image at the same index in the parallel image-id array; the row
 * count comes from the names array given to ArrayAdapter, and every row is built from one layout.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a name with its icon; names and images are parallel arrays.
 */
public class DeviceListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;

    public DeviceListAdapter(Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.device_list_items, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is refilled in place, and a new one is inflated only when none is
        // offered, without attaching it to the parent.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.device_list_items, parent, false);
        }
        ((TextView) view.findViewById(R.id.label)).setText(itemname[position]);
        ((ImageView) view.findViewById(R.id.logo)).setImageResource(imgid[position]);
        return view;
    }
}
