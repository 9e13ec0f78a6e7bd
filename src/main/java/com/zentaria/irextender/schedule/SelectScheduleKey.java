/*
 * Shows the remote carried by the intent in its own control fragment, chosen by DeviceID, and
 * turns a key press into a scheduling request. Every fragment gets OnClickListener_selectkey,
 * which finds the pressed key's IR data and starts ScheduleSet for result with the key name, IR
 * data, MAC and remote name. Air conditioners work differently: a press sets the fragment's shown
 * state to the closest stored key, picked by selectProperIRData, and the fragment's schedule
 * button then starts ScheduleSet with that key. Without a Remote extra no layout is set.
 */
package com.zentaria.irextender.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.AirCondictionKey;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;
import com.zentaria.irextender.fragment.Fragment_Device_RemoteUI;
import com.zentaria.irextender.fragment.Fragment_ir_ac_control;
import com.zentaria.irextender.fragment.Fragment_ir_ac_userdefine;
import com.zentaria.irextender.fragment.Fragment_ir_av_userdefine;
import com.zentaria.irextender.fragment.Fragment_ir_dvd_remote;
import com.zentaria.irextender.fragment.Fragment_ir_proj_remote;
import com.zentaria.irextender.fragment.Fragment_ir_stb_remote;
import com.zentaria.irextender.fragment.Fragment_ir_stream_remote;
import com.zentaria.irextender.fragment.Fragment_ir_tv_remote;
import com.zentaria.irextender.fragment.Fragment_ir_vcr_remote;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectScheduleKey extends Activity{
	

	Fragment_Device_RemoteUI fragment_av_device_control;
	Fragment_ir_av_userdefine fragment_av_userdefine;
	Fragment_ir_ac_control fragment_ac_control;
	Fragment_ir_ac_userdefine fragment_ac_userdefine;
	Remote currentRemote;//紀錄目前使用之Remote
	/**
	 * MAC and index_remoteName come from the launching intent and are only passed on to
	 * ScheduleSet.
	 */
	String MAC,index_remoteName;
	/**
	 * The fragment that was added, set in every branch that adds one.
	 */
	Fragment fragment_main_control;
	FragmentTransaction fragmentTransaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
			// The remote's fragments are made anew from the intent, with the key listeners, on each
			// create; saved copies would come back under them without listeners, so none is restored.
			super.onCreate(null);
			Intent i = getIntent();
			MAC = i.getStringExtra("MAC");
			index_remoteName = i.getStringExtra("index_remoteName");
			currentRemote =(Remote)getIntent().getSerializableExtra(GlobalVariable.INTENT_PARAM_REMOTEDATA);
			// Without the Remote extra neither the layout nor a fragment is set, so the window
			// stays empty.
			if(currentRemote!=null){
				InitialFragment();
			}
			
	}
	
	public void InitialFragment(){
			
		   setContentView(R.layout.ir_remote_ui_root);
		   // Each branch adds one fragment into layout_remote_root and wires that fragment's
		   // listener field to the same handler; the field's name differs per fragment class.
		   if(currentRemote!=null){
				//設定fragment		
				if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_USER_AV)){
					//自訂義電器
					fragment_av_userdefine = Fragment_ir_av_userdefine.newInstance(currentRemote.avkeyList);
					fragment_av_userdefine.imgBarVisibility = false;
					fragment_av_userdefine.onSendkeyClickListener = OnClickListener_selectkey;
					
					fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.layout_remote_root, fragment_av_userdefine);
					fragmentTransaction.commit();
					
					fragment_main_control = fragment_av_userdefine;
				}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_AIR)){
					//AC Control
					String codenum = String.valueOf(currentRemote.CodeNum);
					String brandname = String.valueOf(currentRemote.BrandName);
					fragment_ac_control = new Fragment_ir_ac_control(codenum,brandname,true);
					fragment_ac_control.onSendKey = OnClickListener_selectkey;
					
					fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.layout_remote_root, fragment_ac_control);
					fragmentTransaction.commit();
					
					fragment_main_control = fragment_ac_control;
				}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_USER_AC)){
					//自訂義冷氣
					fragment_ac_userdefine = new Fragment_ir_ac_userdefine(currentRemote.ackeyList);
					fragment_ac_userdefine.sendScenarioClickListener = OnClickListener_selectkey;
					fragment_ac_userdefine.setTitle(currentRemote.Name);
					
					fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.layout_remote_root, fragment_ac_userdefine);
					fragmentTransaction.commit();
					
					fragment_main_control = fragment_ac_userdefine;
				}else{
					///////AbsFragment/////////
					if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_TV)){
						fragment_av_device_control = Fragment_ir_tv_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_VCR)){
						fragment_av_device_control = Fragment_ir_vcr_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_DVD)){
						fragment_av_device_control = Fragment_ir_dvd_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_AUDIO)){
						fragment_av_device_control = Fragment_ir_vcr_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_CD)){
						fragment_av_device_control = Fragment_ir_vcr_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_STREAMING)){
						fragment_av_device_control = Fragment_ir_stream_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_SAT)){
						fragment_av_device_control = Fragment_ir_stb_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_PROJ)){
						fragment_av_device_control = Fragment_ir_proj_remote.newInstance(currentRemote);
					}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_OTHER)){
						fragment_av_device_control = Fragment_ir_proj_remote.newInstance(currentRemote);
					}
					
					if(fragment_av_device_control!=null){
						fragment_av_device_control.onSendKeyClickListener = OnClickListener_selectkey;

						fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.add(R.id.layout_remote_root, fragment_av_device_control);
						fragmentTransaction.commit();
						
						fragment_main_control = fragment_av_device_control;
					}
					
				}
			}
	}
	
	/**
	 * Request code 100 and "IR_List" 1 are the same on every path; only KEY_NAME and IRDATA differ
	 * by remote type.
	 */
	View.OnClickListener OnClickListener_selectkey = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			final Intent in = new Intent(getApplicationContext(), ScheduleSet.class);
			// The press only moves the fragment to the nearest stored state; ScheduleSet starts
			// when the schedule button is pressed. That button's listener is replaced on every
			// press, so it carries the key from the latest press. A null match leaves both the
			// state and the button unchanged.
			if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_AIR)){
				// fragment_ir_ac_control 按鈕事件(開關,溫度)
					AirCondictionKey aKey = selectProperIRData();
					if(aKey!=null){
						fragment_ac_control.setCurrentStatus(aKey);
						fragment_ac_control.btn_ScheduleSetting.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								in.putExtra(GlobalVariable.KEY_NAME, "AirCondictionKey");
								in.putExtra(GlobalVariable.IRDATA, aKey.IRData);
								in.putExtra("IR_List", 1);
								in.putExtra("MAC", MAC);
								in.putExtra("index_remoteName",index_remoteName);
								startActivityForResult(in,100);
							}
						});
					}
			}else if(currentRemote.DeviceID==Integer.valueOf(GlobalVariable.DEVICE_USER_AC)){
				//fragment_ir_ac_userdefine Button Event
				String strKeyName = (String)v.getTag();
				if(strKeyName!=null&&!strKeyName.equals("")){
					for(AirCondictionKey akey:currentRemote.ackeyList){
						if(akey.KeyName.equals(strKeyName)){
							in.putExtra(GlobalVariable.KEY_NAME, "AirCondictionKey");
							in.putExtra(GlobalVariable.IRDATA, akey.IRData);
							Log.e("IRDATA",akey.IRData);
							in.putExtra("IR_List", 1);
							in.putExtra("MAC", MAC);
							in.putExtra("index_remoteName",index_remoteName);
							startActivityForResult(in,100);
						}
					}
				}
			}else{
				//一般設定
				ArrayList keylist;
				// A remote with any AC keys is searched through those, otherwise through its AV
				// keys; either list is read as RemoteKey.
				if(currentRemote.ackeyList.size()>0){
					keylist = currentRemote.ackeyList;
				}else{
					keylist = currentRemote.avkeyList;
				}
				Log.e("Keylist",String.valueOf(keylist.size()));
				// The tag must be non-null here. User AV keys are matched by KeyUUID and the rest
				// by KeyID. The KEY_NAME extra carries the key's name.
				String keyid = v.getTag().toString();
				Log.e("keyid",keyid);
				for(int i = 0;i<keylist.size();i++){
					RemoteKey key = (RemoteKey) keylist.get(i);
					Log.e("key.KeyID",key.KeyID);
					if(currentRemote.DeviceID!=Integer.valueOf(GlobalVariable.DEVICE_USER_AV)){
						if(key.KeyID.equals(keyid)){
							in.putExtra(GlobalVariable.KEY_NAME, key.KeyName);
							in.putExtra(GlobalVariable.IRDATA, key.IRData);
							in.putExtra("IR_List", 1);
							in.putExtra("MAC", MAC);
							in.putExtra("index_remoteName",index_remoteName);
							Log.i("KEY_NAME",key.KeyName);
							Log.i("IRDATA",key.IRData);
							startActivityForResult(in,100);
						}
					}else{
						Log.e("key.KeyUUID",key.KeyUUID);
						if(key.KeyUUID.equals(keyid)){
							in.putExtra(GlobalVariable.KEY_NAME, key.KeyName);
							in.putExtra(GlobalVariable.IRDATA, key.IRData);
							in.putExtra("IR_List", 1);
							in.putExtra("MAC", MAC);
							in.putExtra("index_remoteName",index_remoteName);
							Log.i("KEY_NAME",key.KeyName);
							Log.i("IRDATA",key.IRData);
							startActivityForResult(in,100);
						}
					}
				}
			}
		}
	};
	
	/**
	 * 回傳適合的IRData(同溫度)
	 */
	public AirCondictionKey selectProperIRData(){
		AirCondictionKey key = null;
		// The state the fragment currently shows; stored keys are matched against it.
		AirCondictionKey currentStatus = fragment_ac_control.getCurrentStatus();
		ArrayList<AirCondictionKey> pool = new ArrayList<AirCondictionKey>();
		ArrayList<AirCondictionKey> pickup = currentRemote.ackeyList;
		
		// Power off: the first stored key with power off is returned; if there is none, a message
		// is shown and null is returned.
		if(!currentStatus.Power){	//輪循pickup找出第一把off之key
			for(AirCondictionKey k:currentRemote.ackeyList){
				if(!k.Power) return k;
			}
			fragment_ac_control.showMessage(getApplicationContext().getResources().getString(R.string.no_power_off_setting));
		}else{
			// Power on: only powered keys at the current temperature are kept; if none match, a
			// message is shown and null is returned. The pool is then narrowed by swing, mode and
			// fan in turn, and each step is kept only if it leaves something. Example: keys A(24,
			// swing on, cool, auto) and B(24, swing off, cool, high) with state 24, swing off,
			// cool, auto. Temperature keeps A and B, swing keeps B, mode keeps B, fan matches
			// none, so pickup.get(0) gives B.
			for(int i=0;i<pickup.size();i++){
				AirCondictionKey current = pickup.get(i);
				if(current.Power && current.Temperature == currentStatus.Temperature){
					pool.add(current);
				}
			}
			
			if(pool.size()>0){
				pickup=pool;
				// A new list is needed because pickup now refers to the old pool.
				pool=new ArrayList<AirCondictionKey>();
				
				for(int i=0;i<pickup.size();i++){
					AirCondictionKey current = pickup.get(i);
					if(current.Power && current.Swing == currentStatus.Swing){
						pool.add(current);
					}
				}
				
				if(pool.size()>0){
					pickup=pool;
					pool=new ArrayList<AirCondictionKey>();
				}
				
				for(int i=0;i<pickup.size();i++){
					AirCondictionKey current = pickup.get(i);
					if(current.Power && current.ModeStatus == currentStatus.ModeStatus){
						pool.add(current);
					}
				}
				
				if(pool.size()>0){
					pickup=pool;
					pool=new ArrayList<AirCondictionKey>();
				}
				
				for(int i=0;i<pickup.size();i++){
					AirCondictionKey current = pickup.get(i);
					if(current.Power && current.FanStatus == currentStatus.FanStatus){
						pool.add(current);
					}
				}
				
				// The fan step is the last one, so if no key matches the fan, the first key left
				// after the mode step is used.
				if(pool.size()>0){
					key = pool.get(0);
				}else{
					key=pickup.get(0);
				}
			}else{
				fragment_ac_control.showMessage(getApplicationContext().getResources().getString(R.string.no_tem_setting));
			}
		}
		return key;
	}
	
}
