/*
 * A fragment holding an air-conditioner remote panel. It edits an AirCondictionKey model
 * (currentStatus) through its buttons and a temperature picker dialog. After each change,
 * updateStatus copies the model into the status text views and onSendKey is told. The constructor
 * arguments and setCurrentStep must be set before the view is built, because onCreateView reads
 * them once to fill the labels and to hide or disable parts of the panel. The text setters and
 * getters work only after onCreateView has bound the views.
 */
package com.zentaria.irextender.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.AirCondictionKey;
import com.zentaria.myClass.myImageButton;
import com.zentaria.myClass.myRadioImageButton;

public class Fragment_ir_ac_control extends Fragment {

  public Fragment_ir_ac_control() {}
  /**
   * The code number and brand name are only stored here; onCreateView copies them into the labels.
   */
  public Fragment_ir_ac_control(String codenum ,String brandname) { strcodenum = codenum; strbrandname = brandname; }
  /**
   * schedule_setting decides whether the schedule button is shown.
   */
  public Fragment_ir_ac_control(String codenum ,String brandname,Boolean schedule_setting) { strcodenum = codenum; strbrandname = brandname;bSchduleMode = schedule_setting; }
  
  private View rootView;
  private myImageButton ac_temp_up,ac_temp_down,ac_swing;
  public myImageButton ac_power;
  private TextView ac_status,ac_codenum, ac_brand, ac_status_temp, ac_status_mode, ac_status_swing, ac_status_power, ac_status_fan; 
  public TextView ac_temp;
  private myRadioImageButton ac_fan, ac_mode;
  public LinearLayout function_row1,function_row2,linearLayout_Status;
  public RelativeLayout relativeLayout_Info;
  public Button btn_ScheduleSetting;
  
  /**
   * Limits for the up and down buttons. The picker dialog treats -1 as "use the default" of 31 or
   * 0.
   */
  public int  iTempMax = 31;
  public int  iTempMin = 0;
  private String strcodenum = "";
  private String strbrandname = "";
  // -1 means the full remote; other values hide or disable parts of the panel
  private int stepmode = -1;
  /**
   * The model that every control edits. setCurrentStatus replaces it with airkey.Copy().
   */
  private AirCondictionKey currentStatus = new AirCondictionKey();
  private Boolean bSchduleMode =false;
  
  public View.OnClickListener onSettingScheduleOK;
  /**
   * These read or write the labels directly, so they need the views bound by onCreateView.
   */
  public void setCodeNum(String codenum) { ac_codenum.setText(codenum); }
  public String getCodeNum() { return ac_codenum.getText().toString(); }
  public void setBrandName(String brandname) { ac_brand.setText(brandname); }
  public String getBrandName() { return ac_brand.getText().toString(); }
  public void showMessage(String msg) { ac_status.setText(msg); }
  /**
   * Only onCreateView reads stepmode, so a call after the view exists changes nothing on screen.
   */
  public void setCurrentStep(int stepnum) { stepmode = stepnum; }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_ir_ac_remote, container, false);
    
    ac_temp_up = (myImageButton)rootView.findViewById(R.id.ac_temp_up);
    ac_temp_down = (myImageButton)rootView.findViewById(R.id.ac_temp_down);
    ac_temp = (TextView)rootView.findViewById(R.id.ac_temp);

    ac_status_power = (TextView)rootView.findViewById(R.id.ac_status_power);
    ac_status_swing = (TextView)rootView.findViewById(R.id.ac_status_swing);
    ac_status_mode = (TextView)rootView.findViewById(R.id.ac_status_mode);
    ac_status_fan = (TextView)rootView.findViewById(R.id.ac_status_fan);
    ac_status_temp = (TextView)rootView.findViewById(R.id.ac_status_temp);
    
    ac_codenum = (TextView)rootView.findViewById(R.id.ac_codenum);
    ac_brand = (TextView)rootView.findViewById(R.id.ac_brand);
    ac_status = (TextView)rootView.findViewById(R.id.ac_status);
    
    ac_fan = (myRadioImageButton)rootView.findViewById(R.id.ac_fan);
    ac_mode = (myRadioImageButton)rootView.findViewById(R.id.ac_mode);
    ac_power = (myImageButton)rootView.findViewById(R.id.ac_power);
    ac_swing = (myImageButton)rootView.findViewById(R.id.ac_swing);
    
    btn_ScheduleSetting = (Button)rootView.findViewById(R.id.btn_ScheduleSetting);
    
    function_row1 = (LinearLayout)rootView.findViewById(R.id.linearlayout_ac_key_function1);
    function_row2 = (LinearLayout)rootView.findViewById(R.id.linearlayout_ac_key_function2);
    relativeLayout_Info = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_info);
    linearLayout_Status= (LinearLayout)rootView.findViewById(R.id.linearlayout_status);
    
    ac_brand.setText(strbrandname);
    ac_codenum.setText(strcodenum);
    ac_power.setChecked(true);
    ac_temp.setText(String.valueOf(currentStatus.Temperature));
    // Step 1 hides the second function row and the power button, step 2 hides the first row, and
    // step 5 hides power and disables every control. Any value other than -1 also hides the status
    // block below.
    if (stepmode == 1 ) {
    	 function_row2.setVisibility(View.GONE);
    	 ac_power.setVisibility(View.GONE);
    	 
    }
    if ( stepmode == 2) {
    	function_row1.setVisibility(View.GONE);
    }
    
    if ( stepmode == 5 ) {
    	ac_power.setVisibility(View.GONE);
    	ac_temp.setEnabled(false);
    	ac_temp_up.setEnabled(false);
    	ac_temp_down.setEnabled(false);
    	ac_fan.setEnabled(false);
    	ac_power.setEnabled(false);
    	ac_mode.setEnabled(false);
    	ac_swing.setEnabled(false);
    }
    
    if ( stepmode != -1 ) {
    	linearLayout_Status.setVisibility(View.GONE);
    }
    
    // The schedule button shows only in schedule mode; its click is passed to onSettingScheduleOK
    // if that is set.
    btn_ScheduleSetting.setVisibility((bSchduleMode)?View.VISIBLE:View.GONE);
    btn_ScheduleSetting.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( onSettingScheduleOK != null ) {
				onSettingScheduleOK.onClick(v);
			}
		}
	});
    ac_temp_up.myImageButtonOnClickListener = new View.OnClickListener() {
  	  @Override
  	  public void onClick(View v) {
  		  // Clears any earlier limit message before trying the change.
  		  showMessage("");
  		  // The bound is checked before changing the value. With iTempMax 31 and the temperature
  		  // at 31, 32 > 31, so the max-temperature message shows and nothing is sent.
  		  if ( currentStatus.Temperature + 1 <= iTempMax){
  			  currentStatus.Temperature++;
  			  ac_temp.setText(String.valueOf(currentStatus.Temperature));
  			  updateStatus();
  		  	
  			 if ( onSendKey != null) 
  		  			onSendKey.onClick(v);
  		  }else {

  			  showMessage(getActivity().getResources().getString(R.string.max_temp));
  			  
  		  } 
  	  }
    };
    ac_temp_down.myImageButtonOnClickListener = new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    		  
    		  showMessage("");
    		  // Mirror of the up button. With iTempMin 0 and the temperature at 0, -1 < 0, so only
    		  // the min-temperature message shows.
    		  if ( currentStatus.Temperature - 1 >= iTempMin){
    			  currentStatus.Temperature--;
    			  ac_temp.setText(String.valueOf(currentStatus.Temperature));
    			  updateStatus();

	    			if ( onSendKey != null) 
	  		  			onSendKey.onClick(v);
    			
    		  }
    		  else {
    			
 			  showMessage(getActivity().getResources().getString(R.string.min_temp));
    			  
    		  } 
    	  }
    };
    
    ac_power.myImageButtonOnClickListener = new View.OnClickListener() {
  	  
  	  @Override
  	  public void onClick(View v) {
  		  
  		  // Toggles only the model's Power flag; the button's own checked state is not touched
  		  // here.
  		  currentStatus.Power = !currentStatus.Power;

  		  updateStatus();

			if ( onSendKey != null) 
		  		onSendKey.onClick(v);
	    		  
  	  }
    };
    
    ac_swing.myImageButtonOnClickListener = new View.OnClickListener() {
    	  
    	  @Override
    	  public void onClick(View v) {
    		  
    		  currentStatus.Swing = !currentStatus.Swing;

    		  updateStatus();
    		  
    		  if ( onSendKey != null) 
  		  		onSendKey.onClick(v);
 		    		  
    	  }
    };
    
    ac_temp.setOnClickListener(onClickListener_SelectTemperature);
    ac_fan.myRadioImageButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Enum valueOf needs currentTag to match an AIRFAN constant name exactly, or it throws
			// IllegalArgumentException.
			currentStatus.FanStatus = AirCondictionKey.AIRFAN.valueOf(ac_fan.currentTag);
  			
  			updateStatus();
  			
  			if ( onSendKey != null) 
	  		  		onSendKey.onClick(v);
		}		 
	};
    ac_mode.myRadioImageButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			currentStatus.ModeStatus = AirCondictionKey.AIRMODE.valueOf(ac_mode.currentTag);
  			
  			updateStatus();
  			
  			if ( onSendKey != null) 
	  		  		onSendKey.onClick(v);
		}
	};
	// Fills the status texts from the starting model before the view is returned.
	updateStatus();
    return rootView;
  }
  
  
  public void setOnSendKeyClickListener(View.OnClickListener listener) {
  	onSendKey = listener;
  }
  public View.OnClickListener onSendKey;
  
  public AirCondictionKey getCurrentStatus() {
	  return  currentStatus;
  }
  /**
   * With null, only the status texts are blanked and the model is kept. Otherwise the model
   * becomes airkey.Copy() and the texts are refreshed; the controls themselves are not changed.
   */
  public void setCurrentStatus(AirCondictionKey airkey) {
	  if (airkey == null ) {
		  ac_status_mode.setText("");
		  ac_status_fan.setText("");
		  ac_status_power.setText("");
		  ac_status_swing.setText("");
		  ac_status_temp.setText("");
		  
	  }
	  else {
		  currentStatus = airkey.Copy();
			
		  updateStatus();
	  }
	  
  }
  /**
   * Sets only the controls, not currentStatus or the status texts; power is always shown checked,
   * whatever the model holds.
   */
  public void setControlPanelStatus(AirCondictionKey airkey) {
	  if ( airkey != null) {
		  ac_mode.setImageByTag(airkey.ModeStatus.toString());
		  ac_fan.setImageByTag( airkey.FanStatus.toString());
		  ac_power.setChecked(true);
		  ac_swing.setChecked(airkey.Swing);
		  ac_temp.setText(String.valueOf(airkey.Temperature));
	  }
  }
  /**
   * Reads the state back from the controls rather than the model. Temperature is parsed from
   * ac_temp's text and power comes from the button's checked state.
   */
  public AirCondictionKey getControlPanelStatus() {
	  AirCondictionKey pReturn = new AirCondictionKey();
	  pReturn.FanStatus = AirCondictionKey.AIRFAN.valueOf(ac_fan.currentTag);
	  pReturn.ModeStatus = AirCondictionKey.AIRMODE.valueOf(ac_mode.currentTag);
	  pReturn.Temperature = Integer.valueOf(ac_temp.getText().toString());
	  pReturn.Power = ac_power.isChecked(); 
	  pReturn.Swing = ac_swing.isChecked();
	  
	  return pReturn;
  }
  
  /**
   * The null check lets this run before onCreateView, for example from setCurrentStatus. All five
   * status views are bound together, so checking one is enough.
   */
  private void updateStatus() {
	  if ( ac_status_mode != null) {
		  ac_status_mode.setText(currentStatus.ModeStatus.toString());
		  ac_status_fan.setText(currentStatus.FanStatus.toString());
		  ac_status_temp.setText(String.valueOf(currentStatus.Temperature));
		  ac_status_power.setText((currentStatus.Power)?"ON":"OFF");
		  ac_status_swing.setText((currentStatus.Swing)?"ON":"OFF");
	  }
	  
  }
  
  
  
  /**
   * Opens the picker at the temperature now shown. With iTempMax -1 and iTempMin 16, the range
   * becomes 16 to 31.
   */
  private View.OnClickListener onClickListener_SelectTemperature = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		int temper = Integer.valueOf( ac_temp.getText().toString() );
		
		int max = (iTempMax == -1)? 31 : iTempMax;
		int min = (iTempMin == -1)? 0  : iTempMin;
		
		final TemperPickerDialogFragment tpDialogFragment = TemperPickerDialogFragment.newInstance("Select AC Temperature",max,min,temper);
		tpDialogFragment.currenContext = getActivity();
		tpDialogFragment.updateTemperClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// On OK, the picked value goes to both the label and the model. onSendKey
					// receives ac_temp as the view, not the OK button.
					ac_temp.setText(String.valueOf(tpDialogFragment.num.getValue()));
				
					currentStatus.Temperature = tpDialogFragment.num.getValue();
					
					updateStatus();
					
					if ( onSendKey != null) 
						onSendKey.onClick(ac_temp);
			}
			
		};
		tpDialogFragment.show(getFragmentManager(), "dialog");
	}
  };
  
  /**
   * Static nested class; its title and limits travel in the arguments Bundle, while the listener
   * and context are plain fields set by the caller after newInstance.
   */
  public static class TemperPickerDialogFragment extends DialogFragment {

      public NumberPicker num;
      public Context currenContext;
      public android.view.View.OnClickListener updateTemperClickListener;
      
      public static TemperPickerDialogFragment newInstance(String title,int TempMax,int TempMin,int currentTemp) {
          TemperPickerDialogFragment frag = new TemperPickerDialogFragment();
          Bundle args = new Bundle();
          args.putString("title", title);
          
          args.putInt("TempMax", TempMax);
          args.putInt("TempMin", TempMin);
          args.putInt("CurrentTemp", currentTemp);
          frag.setArguments(args);
          return frag;
      }

      
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         
         String title = getArguments().getString("title");
         int TempMax = getArguments().getInt("TempMax");
         int TempMin = getArguments().getInt("TempMin");
         int currentTemp = getArguments().getInt("CurrentTemp");
         
          final Dialog dialog = new Dialog(getActivity());
          dialog.setTitle(title);
          dialog.setContentView(R.layout.temper_picker);
          
          num = (NumberPicker)dialog.findViewById(R.id.temper_numpicker);
          // The range is set first and then the starting value within it.
          num.setMaxValue(TempMax);
          num.setMinValue(TempMin);
          num.setValue(currentTemp);
          
          Button btn_ok = (Button)dialog.findViewById(R.id.dialog_ok);
          Button btn_cancel = (Button)dialog.findViewById(R.id.dialog_cancel);
          btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it can still read num's value.
				if ( updateTemperClickListener != null)  {
					updateTemperClickListener.onClick(v);
				}
				dialog.dismiss();
				
			}
		});
          btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without the callback, so neither the model nor the
				// label changes.
				dialog.dismiss();
			}
		});
          return dialog;
      }
      

  }
}
