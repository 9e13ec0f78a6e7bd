/*
 * Shows the user's saved air-conditioner scenarios as a list, headed either by an add button or by
 * a fixed title. The host passes the scenario list to the constructor, may call setTitle before
 * the view is created, and sets the two public click listeners. onCreateView wires the views and
 * then calls refreshScenarioList. Clicks are forwarded to the host: the add button calls
 * addScenarioClickListener with a null view, and a tapped list item passes its text view to
 * sendScenarioClickListener.
 */
package com.zentaria.irextender.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.CustomACUerDefineAdapter;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.AirCondictionKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Fragment_ir_ac_userdefine extends Fragment {
	ListView scenario_list;
	Button btn_add_scenario;
	public ArrayList<AirCondictionKey> mArrayScenarioList;
	CustomACUerDefineAdapter scenariolist_adapter;
	TextView tilte;
	/**
	 * The default title also acts as a flag: while it is unchanged, the add button stays visible
	 * and the title view keeps the visibility set in its layout.
	 */
	String strTitle = "Add My Scenario";
	AirCondictionKey currentScenario;
	public View.OnClickListener addScenarioClickListener;
	public View.OnClickListener sendScenarioClickListener;

	public Fragment_ir_ac_userdefine() {
	}

	public Fragment_ir_ac_userdefine(ArrayList<AirCondictionKey> pScenarioList) {
		mArrayScenarioList = pScenarioList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_ir_userdefine_ac_remote, container, false);
		scenario_list = (ListView) view.findViewById(R.id.scenario_list);
		btn_add_scenario = (Button) view.findViewById(R.id.btn_add_scanario);
		tilte = (TextView) view.findViewById(R.id.textView_scenario_tilte);
		btn_add_scenario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addScenarioClickListener != null) {
					addScenarioClickListener.onClick(null);
				}
			}
		});
		// Any other title switches the header to title-only mode; for example, setTitle("Living
		// room") shows that text and hides the add button. setTitle must be called before
		// onCreateView for this check to see it.
		if (!strTitle.equals("Add My Scenario")) {
			tilte.setText(strTitle);
			tilte.setVisibility(View.VISIBLE);
			btn_add_scenario.setVisibility(View.GONE);
		}
		this.refreshScenarioList();

		return view;
	}

	public void setTitle(String str) {
		strTitle = str;
	}

	/**
	 * Hides the list when there is no scenario list or it is empty, and otherwise gives it a fresh
	 * adapter over mArrayScenarioList. It uses scenario_list, so it works only after onCreateView
	 * has run.
	 */
	public void refreshScenarioList() {
		if (mArrayScenarioList == null) {
			scenario_list.setVisibility(View.GONE);
		} else {
			scenario_list.setVisibility(View.VISIBLE);
			if (mArrayScenarioList.size() != 0) {
				scenario_list.setVisibility(View.VISIBLE);
				ArrayList<HashMap<String, String>> scenarioList = new ArrayList<HashMap<String, String>>();
				AirCondictionKey scenario;
				for (Iterator iterator = mArrayScenarioList.iterator(); iterator
						.hasNext();) {
					scenario = (AirCondictionKey) iterator.next();
					HashMap<String, String> tempSceniaro = new HashMap<String, String>();
					tempSceniaro.put("ScenarioName", scenario.KeyName);
					tempSceniaro.put("Power", "ON");
					tempSceniaro.put("Swing",
							((scenario.Swing) ? "ON" : "OFF"));
					tempSceniaro.put("Temp",
							String.valueOf(scenario.Temperature));
					tempSceniaro.put("Mode",
							scenario.ModeStatus.toString());
					tempSceniaro.put("Fan",
							scenario.FanStatus.toString());
				}
				scenariolist_adapter = new CustomACUerDefineAdapter(
						getActivity(), mArrayScenarioList);
				scenario_list.setAdapter(scenariolist_adapter);
				// Each refresh creates a new adapter, so the item listener has to be set on it
				// again every time.
				scenariolist_adapter.itemOnClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView name = (TextView) v;
						// The tag carries the scenario name, so the host listener can read it from
						// the view it receives.
						name.setTag(name.getText());
						if (sendScenarioClickListener != null) {
							sendScenarioClickListener.onClick(v);
						}
					}
				};
			} else {
				scenario_list.setVisibility(View.GONE);
			}
		}
	}

}
