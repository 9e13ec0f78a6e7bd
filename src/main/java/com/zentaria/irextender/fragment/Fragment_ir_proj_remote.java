/*
 * Supplies a projector remote screen on Fragment_Device_RemoteUI with the main layout shared with
 * the DVD remote. newInstance stores a Remote in the arguments, and onCreateView sets
 * currentRemote from it before calling the superclass. The left numpad button is an image button,
 * while the right one has both image IDs set to 0 and instead gives a text label with a size. Each
 * is described by a Bundle of paddings, resources and a tag.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_proj_remote extends Fragment_Device_RemoteUI {
	

    public static Fragment_ir_proj_remote newInstance(Remote getRemote) {
    	Fragment_ir_proj_remote fragment = new Fragment_ir_proj_remote();
        Bundle args = new Bundle();
        args.putSerializable("remote", getRemote);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// Must be set before super.onCreateView so the superclass works with this fragment's
    	// Remote.
    	currentRemote = (Remote)getArguments().getSerializable("remote");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    @Override
    public Bundle	getNumpadLeftButtomButton(){
      Bundle btn = new Bundle();

      btn.putInt("leftpadding", 100);
      btn.putInt("toppadding", 0);
      btn.putInt("rightpadding", 100);
      btn.putInt("buttompadding", 0);

      // Same images and tag "45" that Fragment_ir_other_remote uses for its right numpad button.
      btn.putInt("onImageResId", R.drawable.ir_pad_ok_normal);
      btn.putInt("onPressImageResId", R.drawable.ir_pad_ok_pressed);
      btn.putString("tag", "45");
      return btn;
    }

    @Override
    public Bundle	getNumpadRightButtomButton(){
      Bundle btn = new Bundle();

      btn.putInt("leftpadding", 100);
      btn.putInt("toppadding", 0);
      btn.putInt("rightpadding",      100);
      btn.putInt("buttompadding", 0);

      // Both image IDs are 0 and the "text" and "textSize" entries are added, so this button is
      // given a label instead of a picture.
      btn.putInt("onImageResId", 0);
      btn.putInt("onPressImageResId", 0);
      btn.putString("text", "EXIT");
      btn.putInt("textSize", 30);
      btn.putString("tag", "33");
      return btn;
    }
    
    @Override
    public int getMainLayout(){
    	return R.layout.fragment_ir_dvd_remote;
    }



}
