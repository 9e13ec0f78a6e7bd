/*
 * Supplies a remote screen on Fragment_Device_RemoteUI that uses the same main layout as
 * Fragment_ir_dvd_remote. newInstance stores a Remote in the arguments, and onCreateView puts it
 * into currentRemote before calling the superclass. The numpad methods return Bundles describing
 * the two bottom-row buttons by padding, normal and pressed image resource IDs, and tag.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_other_remote extends Fragment_Device_RemoteUI {
	
    public static Fragment_ir_other_remote newInstance(Remote getRemote) {
    	Fragment_ir_other_remote fragment = new Fragment_ir_other_remote();
        Bundle args = new Bundle();
        args.putSerializable("remote", getRemote);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// Set before super.onCreateView so the superclass sees this fragment's Remote.
    	currentRemote = (Remote)getArguments().getSerializable("remote");
    	
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public Bundle	getNumpadLeftButtomButton(){
      Bundle btn = new Bundle();
      btn.putInt("leftpadding", 100);
      btn.putInt("toppadding", 10);
      btn.putInt("rightpadding", 100);
      btn.putInt("buttompadding", 10);

      btn.putInt("onImageResId", R.drawable.ir_pad_lastch_normal);
      btn.putInt("onPressImageResId", R.drawable.ir_pad_lastch_pressed);
      btn.putString("tag", "27");
      return btn;
    }

    @Override
    public Bundle	getNumpadRightButtomButton(){
      Bundle btn = new Bundle();

      // Uses the same tag "45" and images as the left numpad button of Fragment_ir_proj_remote.
      btn.putInt("leftpadding", 100);
      btn.putInt("toppadding", 0);
      btn.putInt("rightpadding",      100);
      btn.putInt("buttompadding", 0);

      btn.putInt("onImageResId", R.drawable.ir_pad_ok_normal);
      btn.putInt("onPressImageResId", R.drawable.ir_pad_ok_pressed);
      btn.putString("tag", "45");
      return btn;
    }
    
    @Override
    public int getMainLayout(){
    	// The layout named for the DVD remote is reused; only the two numpad buttons differ from
    	// Fragment_ir_dvd_remote.
    	return R.layout.fragment_ir_dvd_remote;
    }



}
