/*
 * Shows a translucent full-screen overlay with the tutorial image for the named screen, but only
 * while the "pref_tutorial" preference is true, which it is by default. Static flags record which
 * screens have already shown their overlay during this process, so each one appears at most once.
 * Once both flags are set, the preference is written false, and later calls build the dialog but
 * show nothing. Tapping the overlay dismisses it.
 */
package com.zentaria.irextender.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.zentaria.irextender.R;

public class Display_Tutorial{

	/**
	 * Static, so the flags outlive any one instance and stay set for the life of the process.
	 */
	public static Boolean isOpen_MainActivity = false;
	public static Boolean isOpen_IR_SmartConfig = false;
	SharedPreferences pref_settings;
	boolean showTut;
	
	public void showTutorial(final Context context, String className) {
		Log.d("Tutorial", "Activating " + className + " tutorial!");
		pref_settings = PreferenceManager.getDefaultSharedPreferences(context);
		
			// The dialog and its layout are created before the preference check, even on calls
			// that end up showing nothing.
			final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			ColorDrawable cd = new ColorDrawable(Color.BLACK);
			cd.setAlpha(130);	
			dialog.getWindow().setBackgroundDrawable(cd);	//translucent background
		    dialog.setContentView(R.layout.tutorial_overlay);
		    final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.tutorial_overlay);
		    
		if(pref_settings.getBoolean("pref_tutorial",true)){
		    // A class name other than these two shows no overlay and sets no flag.
		    switch(className){
		    case "MainActivity":
		    	layout.setBackgroundResource(R.drawable.tutorial_home);
		    	if(!isOpen_MainActivity)
		    		dialog.show();
		    	isOpen_MainActivity = true;
		    	break;
		    case "IR_SmartConfig":
				layout.setBackgroundResource(R.drawable.tutorial_ir_device_list);
			    if(!isOpen_IR_SmartConfig)
			    	dialog.show();
			    isOpen_IR_SmartConfig = true;
		    	break;
		    default: 
		    	break;
		    }
		    
		    layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    // After both screens have shown their overlays, preference defaults are applied with
		    // readAgain true, and then the flag is committed as false.
		    if(isOpen_IR_SmartConfig && isOpen_MainActivity){
		    	PreferenceManager.setDefaultValues(context, R.layout.settings_preference, true);
		    	pref_settings.edit().putBoolean("pref_tutorial", false).commit();
		    	showTut = false;
		    }
		}
	}


}
