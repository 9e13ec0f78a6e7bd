/*
 * Streaming-box remote screen built on Fragment_Device_RemoteUI. It loads its remote from the
 * arguments in onCreateView before delegating. Its layout is picked by the remote's brand, falling
 * back to the set-top-box layout. The two corner-button Bundles use the keys
 * Fragment_ir_remote_numpad reads: OK on the left and the "33" about button on the right.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_stream_remote extends Fragment_Device_RemoteUI {

	public static Fragment_ir_stream_remote newInstance(Remote getRemote) {
    	Fragment_ir_stream_remote fragment = new Fragment_ir_stream_remote();
        Bundle args = new Bundle();
        args.putSerializable("remote", getRemote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	// Assigned before delegating, so currentRemote is set whenever getMainLayout reads
    	// BrandID.
    	currentRemote = (Remote)this.getArguments().getSerializable("remote");

    	return super.onCreateView(inflater, container, savedInstanceState);
    }
	
    @Override
    public int getMainLayout(){
    	// The Apple TV brand gets the Apple layout and the MI brand gets the MI layout. Any other
    	// BrandID reuses fragment_ir_stb_remote. currentRemote must be non-null here.
    	return (currentRemote.BrandID==GlobalVariable.BRAND_ID_APPLE_TV)
				? R.layout.fragment_ir_stream_apple_remote
				: (currentRemote.BrandID==GlobalVariable.BRAND_ID_MI) ? R.layout.fragment_ir_stream_mi_remote
						: R.layout.fragment_ir_stb_remote;		
    }

    @Override
    public Bundle getNumpadLeftButtomButton() {
    	
    	Bundle btn = new Bundle();
    	
    	// Left corner is OK artwork with tag "45" and 100px horizontal padding.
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
    	Bundle btn = new Bundle();

    	// Right corner is the about artwork with tag "33". Only its left side is padded, by 50px.
    	btn.putInt("leftpadding", 50);
		btn.putInt("toppadding", 0);
		btn.putInt("rightpadding", 0);
		btn.putInt("buttompadding", 0);
    	
		btn.putInt("onImageResId", R.drawable.ic_action_about_normal);
		btn.putInt("onPressImageResId", R.drawable.ic_action_about);
		btn.putString("tag", "33");
    	
    	return btn;
    }    
}
