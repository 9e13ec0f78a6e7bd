/*
 * Offers two ways to add an IR device. One button opens IR_ScanWiFi with isSmartConfig true; the
 * other opens IR_SmartConfig with isSmartConfig false. The action bar's up arrow closes the
 * screen.
 */
package com.zentaria.irextender;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Fragment_ir_start_wizard extends Activity {
	Button smconfig;
	Button localLAN;
	Button btn_ok;
	boolean isSmartConfig; 
	
    @Override    
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; other items go to the default handling, and its
		// result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_ir_start_wizard);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.main_wizard);
		
		smconfig = (Button) findViewById(R.id.button_wizard_add_new);
		localLAN = (Button) findViewById(R.id.button_wizard_add_exist);
		// When GlobalVariable.onlySmartConfig is set, both buttons are hidden; INVISIBLE keeps
		// their layout space.
		if(GlobalVariable.onlySmartConfig)
		{
			smconfig.setVisibility(View.INVISIBLE);
			localLAN.setVisibility(View.INVISIBLE);
		}else{
			smconfig.setVisibility(View.VISIBLE);
			localLAN.setVisibility(View.VISIBLE);
		}
		smconfig.setOnClickListener(new View.OnClickListener() {
			//IR_ScanWiFi
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Fragment_ir_start_wizard.this, IR_ScanWiFi.class);
				i.putExtra("isSmartConfig", true);
				startActivity(i);
			}
		});
		localLAN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Fragment_ir_start_wizard.this, IR_SmartConfig.class);
				i.putExtra("isSmartConfig", false);
				startActivity(i);
			}
		});
		
	}
	
}
