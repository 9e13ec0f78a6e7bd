/*
 * Supplies a remote screen built on Fragment_Device_RemoteUI. newInstance stores a Remote in the
 * arguments, and onCreateView copies it into currentRemote before handing off to the superclass.
 * The two numpad methods return Bundles for the buttons at the left and right of the bottom numpad
 * row: four paddings, normal and pressed image resource IDs, and a tag string. getMainLayout gives
 * the layout to inflate.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_dvd_remote extends Fragment_Device_RemoteUI {
	
    public static Fragment_ir_dvd_remote newInstance(Remote getRemote) {
    	Fragment_ir_dvd_remote fragment = new Fragment_ir_dvd_remote();
        Bundle args = new Bundle();
        args.putSerializable("remote", getRemote);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// Assigned before the superclass call, so currentRemote already holds this fragment's
    	// Remote when that call runs.
    	currentRemote = (Remote)getArguments().getSerializable("remote");
    	//LeftButton is SUBTITLE
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public Bundle	getNumpadLeftButtomButton(){
      Bundle btn = new Bundle();

      btn.putInt("leftpadding", 100);
      btn.putInt("toppadding", 10);
      btn.putInt("rightpadding", 100);
      btn.putInt("buttompadding", 10);

      btn.putInt("onImageResId", R.drawable.ic_rc_subtitle_normal);
      // The normal and pressed images are the same drawable, so this button does not change look
      // when pressed.
      btn.putInt("onPressImageResId", R.drawable.ic_rc_subtitle_normal);
      btn.putString("tag", "34");
      return btn;
    }

    @Override
    public Bundle	getNumpadRightButtomButton(){
      Bundle btn = new Bundle();

      btn.putInt("leftpadding", 80);
      btn.putInt("toppadding", 0);
      btn.putInt("rightpadding",      0);
      btn.putInt("buttompadding", 0);

      btn.putInt("onImageResId", R.drawable.ic_action_about_normal);
      // Unlike the left button, the normal and pressed images differ here.
      btn.putInt("onPressImageResId", R.drawable.ic_action_about);
      btn.putString("tag", "33");
      return btn;
    }
    
    @Override
    public int getMainLayout(){
    	return R.layout.fragment_ir_dvd_remote;
    }

}
