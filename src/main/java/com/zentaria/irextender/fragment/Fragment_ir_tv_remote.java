/*
 * TV remote screen built on Fragment_Device_RemoteUI. It loads its remote from the arguments in
 * onCreateView before delegating, and returns the TV layout id. Its corner Bundles match the
 * numpad defaults, last channel "27" on the left and OK "45" on the right, but add padding.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_tv_remote extends Fragment_Device_RemoteUI{
		
    public static Fragment_ir_tv_remote newInstance(Remote getRemote) {
    	Fragment_ir_tv_remote fragment = new Fragment_ir_tv_remote();
        Bundle args = new Bundle();
        
        args.putSerializable("remote", getRemote);
        
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only delegates to the superclass. The remote is read later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	// Assigned before delegating, so currentRemote is set when super.onCreateView runs.
    	currentRemote = (Remote)this.getArguments().getSerializable("remote");

    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public int getMainLayout(){
    	return R.layout.fragment_ir_tv_remote;
    }

    @Override
    public Bundle getNumpadLeftButtomButton() {
    	
    	Bundle btn = new Bundle();
    	
    	// Left corner is last-channel artwork with tag "27", 100px horizontal and 10px vertical
    	// padding.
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
    public Bundle getNumpadRightButtomButton() {
    	Bundle btn = new Bundle();

    	// Right corner is OK artwork with tag "45" and 100px horizontal padding.
    	btn.putInt("leftpadding", 100);
		btn.putInt("toppadding", 0);
		btn.putInt("rightpadding", 100);
		btn.putInt("buttompadding", 0);
    	
		btn.putInt("onImageResId", R.drawable.ir_pad_ok_normal);
		btn.putInt("onPressImageResId", R.drawable.ir_pad_ok_pressed);
		btn.putString("tag", "45");
    	
    	return btn;
    }
}
