/*
 * Set-top-box remote screen built on Fragment_Device_RemoteUI. It loads its remote from the
 * arguments in onCreateView before delegating, and returns its own layout id. It also returns two
 * corner-button Bundles that use the keys Fragment_ir_remote_numpad reads: OK on the left and the
 * "33" about button on the right.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_stb_remote extends Fragment_Device_RemoteUI{

    public static Fragment_ir_stb_remote newInstance(Remote getRemote) {
    	Fragment_ir_stb_remote fragment = new Fragment_ir_stb_remote();
        Bundle args = new Bundle();
        args.putSerializable("remote", getRemote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	// Assigned before delegating, so currentRemote already holds the argument's remote while
    	// super.onCreateView runs.
    	currentRemote = (Remote)this.getArguments().getSerializable("remote");

    	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getMainLayout(){
    	return R.layout.fragment_ir_stb_remote;
    }
    
    @Override
    public Bundle getNumpadLeftButtomButton() {
    	
    	// Left corner is OK artwork with tag "45" and 100px horizontal padding.
    	Bundle btn = new Bundle();
    	
    	btn.putInt("leftpadding", 100);
		btn.putInt("toppadding", 0);
		btn.putInt("rightpadding", 100);
		btn.putInt("buttompadding", 0);
		
		btn.putInt("onImageResId", R.drawable.ir_pad_ok_normal);
		btn.putInt("onPressImageResId", R.drawable.ir_pad_ok_pressed);
		btn.putString("tag", "45");
    	
		return btn;
    }
    
    @Override
    public Bundle getNumpadRightButtomButton() {
    	// Right corner is the about artwork with tag "33" and 80px horizontal padding.
    	Bundle btn = new Bundle();

    	btn.putInt("leftpadding", 80);
		btn.putInt("toppadding", 0);
		btn.putInt("rightpadding", 80);
		btn.putInt("buttompadding", 0);
    	
		btn.putInt("onImageResId", R.drawable.ic_action_about_normal);
		btn.putInt("onPressImageResId", R.drawable.ic_action_about);
		btn.putString("tag", "33");
    	
    	return btn;
    }
}
