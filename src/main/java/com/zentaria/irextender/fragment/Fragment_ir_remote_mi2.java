/*
 * Shows a five-button directional dial for the remote passed in the fragment arguments and
 * forwards presses to listeners supplied from outside. onCreate reads the remote, and onCreateView
 * wires the buttons. The up, down, left and right buttons swap the dial image while held. Each
 * button is enabled only if the remote has a key whose KeyID matches the button's tag. Taps and
 * long presses are relayed to two listener fields; while those fields are null, presses do
 * nothing.
 */
package com.zentaria.irextender.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;

import java.util.ArrayList;

public class Fragment_ir_remote_mi2 extends Fragment {

	/**
	 * Set in onCreate from the "remote" argument. If it is null, the enable loop is skipped and
	 * every dial button stays disabled.
	 */
	Remote currentRemote;
	
	Button dial_center, dial_up, dial_down, dial_left, dial_right;
	
	ImageView remote_dial;

	/**
	 * Targets for relayed taps and long presses. Nothing in this class assigns them, so they stay
	 * null until other code in the package sets them.
	 */
	View.OnClickListener onSendKeyClickListener;
	View.OnLongClickListener onEditKeyLongClickListener;
	
    /**
     * The remote is stored under "remote", which is the same key onCreate reads back. Renaming one
     * key without the other leaves currentRemote null.
     */
    public static Fragment_ir_remote_mi2 newInstance(Remote getremote) {

    	Fragment_ir_remote_mi2 fragment = new Fragment_ir_remote_mi2();
        Bundle args = new Bundle();
        args.putSerializable("remote", getremote);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// getArguments is null for a fragment not built through newInstance, so this line needs
    	// the arguments set beforehand.
    	currentRemote = (Remote)this.getArguments().getSerializable("remote");

        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir_remote_mi2, container, false);  
        
        // Collects the five dial buttons so the enable check and listener wiring below run once
        // per button.
        ArrayList<Button> pList = new ArrayList<Button>();
		
		//dial pad 
		remote_dial = (ImageView)view.findViewById(R.id.remote_dial);
		
		dial_up = (Button)view.findViewById(R.id.button_up);
		dial_down = (Button)view.findViewById(R.id.button_down);
		dial_left = (Button)view.findViewById(R.id.button_left);
		dial_right = (Button)view.findViewById(R.id.button_right);
		dial_center = (Button)view.findViewById(R.id.button_center);
		
		pList.add(dial_up);
		pList.add(dial_down);
		pList.add(dial_left);
		pList.add(dial_right);
		pList.add(dial_center);
		
		// ACTION_DOWN shows the pressed "up" artwork and ACTION_UP restores ic_keypad01. Returning
		// false leaves the event unconsumed, so the button's own click and long-click handling
		// still runs.
		dial_up.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					remote_dial.setImageResource(R.drawable.ic_keypad_up_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					remote_dial.setImageResource(R.drawable.ic_keypad01);
				}
				return false;
			}
		});
		
		dial_down.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					remote_dial.setImageResource(R.drawable.ic_keypad_down_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					remote_dial.setImageResource(R.drawable.ic_keypad01);
				}
				return false;
			}
		});
		
		dial_left.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					remote_dial.setImageResource(R.drawable.ic_keypad_left_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					remote_dial.setImageResource(R.drawable.ic_keypad01);
				}
				return false;
			}
		});
		
		dial_right.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					remote_dial.setImageResource(R.drawable.ic_keypad_right_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					remote_dial.setImageResource(R.drawable.ic_keypad01);
				}
				return false;
			}
		});
		
		// dial_center has no touch listener, so the dial image does not change when it is pressed.
		// All five buttons still go through this loop.
		for(Button btn : pList){
			
			// Each button starts disabled and is enabled only on a matching KeyID. For example, a
			// layout tag "45" is enabled only if avkeyList holds a key with KeyID "45". The tag
			// comes from the layout and must be non-null for toString.
			btn.setEnabled(false);
			
			if(currentRemote!=null)
			for(RemoteKey key : currentRemote.avkeyList){
				if( key.KeyID.equals( btn.getTag().toString())){
					btn.setEnabled(true);
				}
			}
			
			// The pressed view itself is passed on, so the receiver can read its tag to tell which
			// key was sent.
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					if(onSendKeyClickListener!=null)
						onSendKeyClickListener.onClick(v);
				}
			});
			
	        btn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(onEditKeyLongClickListener!=null)
				    	onEditKeyLongClickListener.onLongClick(v);
										
					// Returning true consumes the long press, so a normal click is not delivered
					// after it.
					return true;
				}
			});
	        
		}

        return view;
    }
}
