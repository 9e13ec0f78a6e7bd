/*
 * Binds a list of air-conditioner key settings to rows that show name, power, swing, mode, fan and
 * temperature, with a radio button that marks at most one row as selected. Selection is kept in
 * the states map, keyed by row position as a string, rather than in the views, because rows are
 * recycled; getView rebuilds each radio from that map. Tapping the radio or the whole row clears
 * every entry, marks its own position, redraws through notifyDataSetChanged and passes the row's
 * name view to itemOnClickListener if one is set.
 */
package com.zentaria.irextender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.irextender.db.AirCondictionKey;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomACUerDefineAdapter extends BaseAdapter{

	Context context;
	ArrayList<AirCondictionKey> itemList;
	/**
	 * Key is String.valueOf(position); a missing entry counts as not selected.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Optional; the owner sets it to learn which row was picked. It receives the row's name
	 * TextView, not the row view.
	 */
	public View.OnClickListener	itemOnClickListener;
	
	public CustomACUerDefineAdapter(Context context,
			ArrayList<AirCondictionKey> listItems) {
		super();
		this.context = context;
		this.itemList = listItems;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public AirCondictionKey
	getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById on the holder's
        // views runs once per inflated row.
        if(convertView == null) {
            convertView =LayoutInflater.from(context)
                    .inflate(R.layout.ir_ac_userdefine_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RadioButton radio=(RadioButton)convertView.findViewById(R.id.ac_scenario_selected);
		
        holder.scenario_selected=radio;
		holder.scenario_name.setText(itemList.get(position).KeyName);
		holder.scenario_power.setText((itemList.get(position).Power)?"ON":"OFF");
		holder.scenario_swing.setText((itemList.get(position).Swing)?"ON":"OFF");
		holder.scenario_mode.setText(itemList.get(position).ModeStatus.toString());
		holder.scenario_fan.setText(itemList.get(position).FanStatus.toString());
		holder.scenario_temp.setText(String.valueOf(itemList.get(position).Temperature));
		// Final copies let the anonymous listeners reach this row's radio and holder. Listeners
		// are rebound on every getView call, so a recycled view always acts for its current
		// position.
		final ViewHolder holder1 = holder;
		holder.scenario_selected.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v){
				 // Leaves only one position true. For example, with rows 0 and 2 drawn and row 0
				 // selected, clicking row 2's radio sets 0 to false, then sets 2 to the radio's
				 // checked state, which is true after a click.
				 for (String key : states.keySet()) {
			            states.put(key, false);
				 } 
				states.put(String.valueOf(position), radio.isChecked());
				CustomACUerDefineAdapter.this.notifyDataSetChanged();
				if(itemOnClickListener != null)
				{
					itemOnClickListener.onClick(holder1.scenario_name);
				}
			 }
		});
		holder.relativeLayoutItem.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v){
				 for (String key : states.keySet()) {
			            states.put(key, false);
				 } 
				// The radio is checked by hand because a tap on the row's layout does not reach
				// it.
				radio.setChecked(true);
				states.put(String.valueOf(position), radio.isChecked());
				if(itemOnClickListener != null)
				{
					itemOnClickListener.onClick(holder1.scenario_name);
				}
				CustomACUerDefineAdapter.this.notifyDataSetChanged();
			 }
		});
        // Stores an explicit false for a position seen for the first time, so later clearing loops
        // include it.
        boolean res = false;
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
        	res = false;
        	states.put(String.valueOf(position), false);
 
        }else
            res = true;
 
        holder.scenario_selected.setChecked(res);
		return convertView;
		
	}
	
	/**
	 * states is kept, so a selected position stays selected for whatever item sits at that index
	 * in the new list.
	 */
	public void updateScenarioList(ArrayList<AirCondictionKey> newlist) {
        itemList = newlist;
        this.notifyDataSetChanged();
    }

	class ViewHolder {
        RelativeLayout relativeLayoutItem;
        TextView scenario_name;
        TextView scenario_power;
        TextView scenario_swing;
		TextView scenario_mode;
		TextView scenario_fan;
		TextView scenario_temp;
        RadioButton scenario_selected;
        public ViewHolder(View view) {
            this.relativeLayoutItem = (RelativeLayout) view.findViewById(R.id.relativeLayout_Item);
            this.scenario_name = (TextView) view.findViewById(R.id.ac_scenario_name);
            this.scenario_power = (TextView) view.findViewById(R.id.ac_scenario_power);
            this.scenario_swing = (TextView) view.findViewById(R.id.ac_scenario_swing);
            this.scenario_mode = (TextView) view.findViewById(R.id.ac_scenario_mode);
            this.scenario_fan = (TextView) view.findViewById(R.id.ac_scenario_fan);
            this.scenario_temp = (TextView) view.findViewById(R.id.ac_scenario_temp);
            this.scenario_selected = (RadioButton) view.findViewById(R.id.ac_scenario_selected);
        }
    }
	
}
